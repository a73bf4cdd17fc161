/*
 * An activity with no window title that shows only a dialog asking for a playlist name, then
 * returns that name to its caller. The default name comes from the saved state, or else from
 * PlaylistProvider.makePlaylistName; a null default finishes the activity at once. While the user
 * types, the save button is disabled for blank text and reads overwrite when a playlist with that
 * name already exists. Confirming clears any existing playlist with the same name and finishes
 * with RESULT_OK and the name in "bundle_playlist_name".
 */
package jp.belviren.ministationair2.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.PlaylistProvider;
import jp.belviren.ministationair2.global.GlobalVariables;

public class CreatePlaylist extends Activity {

	private PlaylistProvider mPlaylistProvider = null;
	private Context mct_Context;

	private AlertDialog mdg_CreateFolder;

	private String ms_Title = "";

	private EditText edt_CreateFolder;
	private String ms_DefaultName = "";
	private Button saveButton;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// The hardware volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mct_Context = this;
		mPlaylistProvider = ((GlobalVariables) mct_Context.getApplicationContext()).mPlaylistProvider;
		
		// On recreation, the text saved by onSaveInstanceState is reused instead of a freshly made
		// default.
		ms_DefaultName = (icicle != null) ? icicle.getString("defaultname") 
				: mPlaylistProvider.makePlaylistName(mct_Context);
		if (ms_DefaultName == null) {
			finish();
		} else {
			String promptformat = getString(R.string.create_playlist_create_text_prompt);
			ms_Title = String.format(promptformat, ms_DefaultName);
			showCreateFolderDialog();
		}
	}
	
	public void onSaveInstanceState(Bundle outcicle) {
		outcicle.putString("defaultname", edt_CreateFolder.getText().toString());
	}
	
	public void onResume() {
		super.onResume();
	}

	public void onBackPressed() {
		finish();
	}

	private void showCreateFolderDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mct_Context);
		View view = LayoutInflater.from(mct_Context).inflate(R.layout.dialog_create_folder, null);

		edt_CreateFolder = (EditText) view.findViewById(R.id.edt_CreateFolder);
		edt_CreateFolder.setText(ms_DefaultName);
		edt_CreateFolder.requestFocus();
		edt_CreateFolder.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key or Enter (IME_NULL) acts like OK only while saveButton is enabled,
				// that is, while the name is not blank. The soft keyboard is hidden first.
				if (((actionId == EditorInfo.IME_ACTION_DONE)|| (actionId == EditorInfo.IME_NULL))
						&& saveButton.isEnabled()) {
					InputMethodManager imm = (InputMethodManager)mct_Context.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_CreateFolder.getWindowToken(), 0);
					createNewPlaylist();
					mdg_CreateFolder.dismiss();
				}
				return false;
			}
		});
		edt_CreateFolder.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = edt_CreateFolder.getText().toString();
				// Whitespace-only text counts as blank, so "   " disables the button.
				if (newText.trim().length() == 0) {
					saveButton.setEnabled(false);
				} else {
					saveButton.setEnabled(true);
					// An id of 0 or more means a playlist with this name exists. The lookup runs
					// on every text change.
					if (mPlaylistProvider.idForplaylist(mct_Context, newText) >= 0) {
						saveButton.setText(R.string.create_playlist_overwrite_text);
					} else {
						saveButton.setText(R.string.create_playlist_create_text);
					}
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		dialog.setTitle(ms_Title);
		dialog.setMessage(R.string.dialog_msg_input_playlist_name);
		dialog.setIcon(android.R.drawable.ic_menu_add);
		dialog.setView(view);
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		// The positive button carries the cancel label and finishes the activity. The negative
		// button carries the OK label and creates the playlist.
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});			
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				createNewPlaylist();
				dialog.dismiss();
			}
		});
		mdg_CreateFolder = dialog.show();
		// The button exists only after show(), so saveButton is fetched here. The listeners above
		// read saveButton only after this point.
		saveButton = mdg_CreateFolder.getButton(DialogInterface.BUTTON_NEGATIVE);
	}

    private void createNewPlaylist() {
        String name = edt_CreateFolder.getText().toString();
        // An empty name sets no result and leaves the activity open.
        if (name != null && name.length() > 0) {
            int id = mPlaylistProvider.idForplaylist(this, name);
            if (id >= 0) {
            	// A playlist with the same name is emptied instead of adding a second one, and the
            	// caller receives that same name.
            	mPlaylistProvider.clearPlaylist(this, name);
            }
            Intent intent = new Intent();
            intent.putExtra("bundle_playlist_name", name);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
