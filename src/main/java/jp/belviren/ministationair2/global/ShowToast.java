package jp.belviren.ministationair2.global;

import android.content.Context;
import android.widget.Toast;

/**
 * Thin wrappers around Toast that show immediately.
 */
public class ShowToast {
    /**
     * show short toast
     *
     * @param oContext input now Activity
     * @param sMSG     Tip
     */
    public static void Short(Context oContext, String sMSG) {
        Toast oToast = Toast.makeText(oContext, sMSG, Toast.LENGTH_SHORT);
        oToast.show();
    }

    /**
     * Long-duration counterpart of Short.
     */
    public static void Long(Context oContext, String sMSG) {
        Toast oToast = Toast.makeText(oContext, sMSG, Toast.LENGTH_LONG);
        oToast.show();
    }
}
