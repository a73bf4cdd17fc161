/*
 * Shows one rename dialog. The field starts with the playlist's old name, or with the text saved
 * before the activity was recreated. Confirming a non-empty name with the OK button or the
 * keyboard's Done/Enter action passes the old and new names to the application's PlaylistProvider,
 * sets RESULT_OK and finishes. While the user types, a text watcher keeps the OK button in step:
 * it is disabled for blank input and relabelled to overwrite when the text names another existing
 * playlist. Cancel, Back or cancelling the dialog finish without setting a result.
 */
package jp.belviren.ministationair2.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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

/**
 * Dialog-only activity that renames the playlist named by the "rename" extra and finishes with
 * RESULT_OK once it is renamed.
 */
public class RenamePlaylist extends Activity {

	/**
	 * Looked up once from the application object in onCreate, and used for both the overwrite
	 * check and the rename.
	 */
	private PlaylistProvider mPlaylistProvider = null;
	private Context mct_Context;

	private AlertDialog mdg_Rename;

	private EditText edt_Rename;
	/**
	 * Name from the intent. Typed text equal to it is not counted as clashing with another
	 * playlist.
	 */
	private String ms_OldName = "";
	/**
	 * Text put into the field when the dialog is built.
	 */
	private String ms_DefaultName = "";
	private Button saveButton;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// While this screen shows, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mct_Context = this;
		mPlaylistProvider = ((GlobalVariables) mct_Context.getApplicationContext()).mPlaylistProvider;
		
		ms_OldName = getIntent().getStringExtra("rename");
		// After recreation the name typed so far is restored instead of the old name.
		ms_DefaultName = (icicle != null) ? icicle.getString("defaultname") : ms_OldName;
		// Without a "rename" extra there is nothing to rename, so the activity ends before any
		// dialog is built.
		if (ms_OldName == null || ms_DefaultName == null) {
			finish();
		} else {
			showRenameDialog();
		}
	}
	
	public void onSaveInstanceState(Bundle outcicle) {
		super.onSaveInstanceState(outcicle);
		// edt_Rename is assigned when the dialog is built. The text saved here returns as
		// ms_DefaultName in the next onCreate.
		outcicle.putString("defaultname", edt_Rename.getText().toString());
	}
	
	public void onResume() {
		super.onResume();
	}

	public void onBackPressed() {
		finish();
	}

	private void showRenameDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mct_Context);
		View view = LayoutInflater.from(mct_Context).inflate(R.layout.dialog_rename, null);

		edt_Rename = (EditText) view.findViewById(R.id.edt_Rename);
		edt_Rename.setText(ms_DefaultName);
		edt_Rename.requestFocus();
		edt_Rename.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the soft keyboard, or Enter on a hardware keyboard (reported as
				// IME_NULL), hides the keyboard and tries the rename.
				if ((actionId == EditorInfo.IME_ACTION_DONE)|| (actionId == EditorInfo.IME_NULL)) {
					InputMethodManager imm = (InputMethodManager)mct_Context.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_Rename.getWindowToken(), 0);
					renamePlaylist();
					// renamePlaylist does nothing for empty text, so in that case the dialog stays
					// open.
					if (edt_Rename.getText().length() > 0) {
						mdg_Rename.dismiss();
					}
				}
				// Returning false lets the editor's default handling of the action go on.
				return false;
			}
		});
		// This watcher is added after setText above, so filling in the start text does not reach
		// it before saveButton is assigned at the end of this method.
		edt_Rename.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = edt_Rename.getText().toString();
				// Blank or whitespace-only names disable saving; the name of another existing
				// playlist relabels the button to overwrite.
				if (newText.trim().length() == 0) {
					saveButton.setEnabled(false);
				} else {
					saveButton.setEnabled(true);
					// idForplaylist gives a negative number for an unknown name. For example,
					// renaming "A" to "B" while "B" exists gives an id of 0 or more, which shows
					// the overwrite label.
					if (!newText.equals(ms_OldName) && mPlaylistProvider.idForplaylist(mct_Context, newText) >= 0) {
						saveButton.setText(R.string.create_playlist_overwrite_text);
					} else {
						saveButton.setText(R.string.default_btn_ok);
					}
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		dialog.setTitle(R.string.dialog_title_rename);
		dialog.setMessage(R.string.dialog_msg_input_playlist_name);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		// The cancel label sits on the positive slot and the OK label on the negative one, so
		// saveButton below is fetched as BUTTON_NEGATIVE.
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});			
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				renamePlaylist();
				dialog.dismiss();
			}
		});
		mdg_Rename = dialog.show();
		// The dialog's buttons exist only after show, so this line has to follow it.
		saveButton = mdg_Rename.getButton(DialogInterface.BUTTON_NEGATIVE);
	}

    private void renamePlaylist() {
        String name = edt_Rename.getText().toString();
        if (name != null && name.length() > 0) {
            // An existing playlist with the new name is replaced by the renamed one.
            mPlaylistProvider.renamePlaylist(this, ms_OldName, name);
            // RESULT_OK is set only after a non-empty name has been passed to the provider.
            setResult(RESULT_OK);
            finish();
        }
    }

}
