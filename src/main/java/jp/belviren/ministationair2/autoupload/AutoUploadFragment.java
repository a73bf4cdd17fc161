/*
 * Shows a single toggle that turns automatic upload on or off, backed by the shared flag
 * GlobalVariables.mbAutoUploadEnable, which is saved in SharedPreferences. When the view is built,
 * the layout is inflated, listeners are wired, the saved flag is loaded into the global, and the
 * toggle is set from it. When the fragment pauses, the global is written back. Turning the toggle
 * on sets the flag and sends a start request; turning it off clears the flag, sends a stop request
 * and resets the start time. If the host activity supplies its own title bar, that bar is used in
 * place of the one in the layout.
 */
package jp.belviren.ministationair2.autoupload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;

public class AutoUploadFragment extends OtherFragment {
    private final String TAG = AutoUploadFragment.class.getSimpleName();
    private final boolean DEBUG = true;

    private FileTopBar com_TitleBar;
    private ToggleButton tbn_Advance;

    /**
     * One listener serves both the home menu icon and the toggle, and it branches on the view id.
     * A home click is forwarded to the host through mCallback, which the base class sets in
     * onAttach, so this fragment must be attached before it is clicked.
     */
    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_HomeMenu:
                mCallback.onHomeMenuClick();
                break;
            case R.id.tbn_Advance:
                runToggleBtnClick();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onAttach()");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onCreate()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onCreateView()");
        }
        // Order matters here. findView assigns mContext and the view fields that the next three
        // calls use. restorePreferences must run before initialize, or the toggle would show
        // whatever the global held before the saved value was loaded.
        View convertView = findView(inflater, container);
        setListener();
        restorePreferences();
        initialize();
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onActivityCreated()");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onStart()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onPause()");
        }
        // Saving on every pause keeps the stored flag in step with toggle clicks. It relies on
        // mContext, which findView set, so it assumes onCreateView has run.
        storePreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onStop()");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onDestroyView()");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onDestroy()");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onDetach()");
        }
    }

    private View findView(LayoutInflater inflater, ViewGroup container) {
        // mContext is first assigned here rather than in onAttach, so the preference methods and
        // the base class error handler only have a context once the view has been created.
        mContext = getActivity();
        View convertView = inflater.inflate(R.layout.fragment_autoupload, container, false);

        com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
        // When the host provides a bar, the inflated one is hidden and the field is repointed.
        // After that, setListener and setTopBarTitle configure the host's bar, not the one in this
        // layout.
        if (mCallback.getActionTitleBar() != null) {
            com_TitleBar.setVisibility(View.GONE);
            com_TitleBar = mCallback.getActionTitleBar();
        }

        tbn_Advance = (ToggleButton) convertView.findViewById(R.id.tbn_Advance);

        return convertView;
    }

    private void setListener() {
        com_TitleBar.img_HomeMenu.setOnClickListener(img_OnClickListener);
        tbn_Advance.setOnClickListener(img_OnClickListener);
    }

    private void initialize() {
        setTopBarTitle();
        // At this point the global holds the value restorePreferences has just read, so the toggle
        // matches the stored setting.
        tbn_Advance.setChecked(GlobalVariables.mbAutoUploadEnable);
    }

    private void restorePreferences() {
        // The file name and key must match storePreferences exactly. If nothing has been stored
        // yet, the flag defaults to false and auto upload starts out off.
        SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Context.MODE_PRIVATE);
        GlobalVariables.mbAutoUploadEnable = settings.getBoolean("save_now_auto_upload_enable", false);
    }

    private void storePreferences() {
        SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.putBoolean("save_now_auto_upload_enable", GlobalVariables.mbAutoUploadEnable).commit();
    }

    private void runToggleBtnClick() {
        // A ToggleButton flips its checked state before the click listener runs, so isChecked
        // reports the new state. A click that turns the toggle on takes this branch.
        if (tbn_Advance.isChecked()) {
            GlobalVariables.mbAutoUploadEnable = true;
            GlobalVariables.sendAutoUploadStart(mContext);
        } else {
            GlobalVariables.mbAutoUploadEnable = false;
            GlobalVariables.sendAutoUploadStop(mContext);
            // Only the stop path resets the start time, and it does so after the stop request has
            // been sent.
            GlobalVariables.mlAutoUploadStartTime = 0;
        }
    }

    @Override
    public void setTopBarTitle() {
        // On a large layout the home menu icon is hidden and it is shown otherwise; the back,
        // search, edit and option icons are always hidden. This overrides whatever FileTopBar set
        // up from its XML attributes.
        if (GlobalVariables.mbIsLargeLayout) {
            com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
        } else {
            com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
        }
        com_TitleBar.img_Back.setVisibility(View.GONE);
        com_TitleBar.txt_TitleName.setText(R.string.title_autoupload);
        com_TitleBar.img_Search.setVisibility(View.GONE);
        com_TitleBar.img_Edit.setVisibility(View.GONE);
        com_TitleBar.img_Option.setVisibility(View.GONE);
    }
}
