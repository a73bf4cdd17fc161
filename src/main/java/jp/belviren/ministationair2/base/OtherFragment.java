/*
 * Base class for fragments that talk to their host activity through OnCallbackListener. onAttach
 * casts the activity to that interface and fails at once if it does not implement it. onCreate
 * builds a DriveAPI around a protocol handler that ignores success and passes error codes to
 * driveAPI.errorCodeProcess along with mContext. Subclasses must provide setTopBarTitle, and they
 * must assign mContext themselves, because nothing here sets it.
 */
package jp.belviren.ministationair2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.DiscoveryAPI;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;

public abstract class OtherFragment extends Fragment {
    private final String TAG = OtherFragment.class.getSimpleName();
    private final boolean DEBUG = true;

    /**
     * This is null until onAttach runs, so subclasses can call host callbacks only once the
     * fragment is attached.
     */
    protected OnCallbackListener mCallback;
    protected Context mContext;
    protected DriveAPI driveAPI;
    /**
     * These helper objects are created when the fragment is constructed, once per instance, and
     * are not tied to any lifecycle callback.
     */
    protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();
    protected LocalAPI localAPI = new LocalAPI();
    protected DiscoveryAPI discoveryAPI = new DiscoveryAPI();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onAttach()");
        }

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCallbackListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            DebugMessage.i(TAG, ":: onCreate()");
        }
        // The protocol field is set by its initializer during construction, so it is non-null
        // here. driveAPI, however, stays null until this line runs.
        driveAPI = new DriveAPI(protocol);
    }

    public abstract void setTopBarTitle();

    /**
     * Field initializers run before any lifecycle method, so this handler exists before onCreate
     * passes it to DriveAPI. errorCallback reads driveAPI and mContext only at the moment it is
     * called, not at construction.
     */
    private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {

        @Override
        public void successCallback(int RequestID) {
        }

        @Override
        public void errorCallback(int ErrorCode) {
            driveAPI.errorCodeProcess(mContext, ErrorCode);
        }
    };

    /* The container Activity must implement this interface so the fragment can deliver messages */
    public interface OnCallbackListener {

        /** Purpose: top bar */
        public FileTopBar getActionTitleBar();

        /** Purpose: common */
        public void onHomeMenuClick();

        /** Purpose: common */
        public void onLockSideMenu(boolean bLock);

        public void onCategorySelected(GlobalVariables.Category category, Object object);

        public void onUpdateTransferList();
    }
}
