/*
 * Wraps android.util.Log with five level methods, each forwarding its tag and message only when
 * its level flag is true. Every level flag is ANDed with mShowAllMessage, so setting that one to
 * false silences all output, while each level can also be switched off alone. ACTIVITY_EVENT
 * supplies lifecycle-callback names for use as message text.
 */
package jp.belviren.ministationair2.debug;

import android.util.Log;

public class DebugMessage {

    /**
     * The flags are static final compile-time constants, so a false flag lets the compiler drop
     * the guarded Log call entirely; changing them takes a rebuild, as there is no runtime switch.
     */
    private static final boolean mShowAllMessage = true;
    private static final boolean mShowVerboseMessage = mShowAllMessage && true;
    private static final boolean mShowDebugMessage = mShowAllMessage && true;
    private static final boolean mShowInfoMessage = mShowAllMessage && true;
    private static final boolean mShowWarningMessage = mShowAllMessage && true;
    private static final boolean mShowErrorMessage = mShowAllMessage && true;

    public static void v(String strTag, String strMsg) {
        if (mShowVerboseMessage) {
            Log.v(strTag, strMsg);
        }
    }

    public static void d(String strTag, String strMsg) {
        if (mShowDebugMessage) {
            Log.d(strTag, strMsg);
        }
    }

    public static void i(String strTag, String strMsg) {
        if (mShowInfoMessage) {
            Log.i(strTag, strMsg);
        }
    }

    public static void w(String strTag, String strMsg) {
        if (mShowWarningMessage) {
            Log.w(strTag, strMsg);
        }
    }

    public static void e(String strTag, String strMsg) {
        if (mShowErrorMessage) {
            Log.e(strTag, strMsg);
        }
    }

    /**
     * Declared as a non-static inner class, but its members are compile-time constant strings, so
     * they are read as DebugMessage.ACTIVITY_EVENT.ON_CREATE without any instance.
     */
    public class ACTIVITY_EVENT {
        public static final String ON_CREATE = "onCreate()";
        public static final String ON_START = "onStart()";
        public static final String ON_RESUME = "onResume()";
        public static final String ON_PAUSE = "onPause()";
        public static final String ON_STOP = "onStop()";
        public static final String ON_RESTART = "onRestart()";
        public static final String ON_DESTROY = "onDestroy()";
        public static final String ON_CONFIGURATIONCHANGED = "onConfigurationChanged()";
        public static final String ON_LOWMEMORY = "onLowMemory()";
        public static final String ON_BACKPRESSED = "onBackPressed()";
        public static final String ON_RESULT = "onActivityResult()";
        public static final String ON_STORE = "onStoreInstance()";
        public static final String ON_RESTORE = "onRestoreInstance()";

        public static final String ON_ATTACH = "onAttach()";
        public static final String ON_ATTACH_FRAGMENT = "onAttachFragment()";
        public static final String ON_CREATED = "onActivityCreated()";
        public static final String ON_CREATEVIEW = "onCreateView()";
        public static final String ON_DESTROYVIEW = "onDestroyView()";
        public static final String ON_DETACH = "onDetach()";
        public static final String ON_SCROLL = "onScroll()";
    }

}
