package jp.belviren.ministationair2.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the dialog builders. A subclass puts its own values into prepareArguments; show adds the
 * request code, creates the dialog class with those arguments and shows it.
 */
public abstract class QSDialogBuilder<T extends QSDialogBuilder<T>> {

    /**
     * Argument key of the request code. ListDialogFragment and ProgressDialogFragment read it
     * under this name.
     */
    public final static String ARG_REQUEST_CODE = "request_code";

    protected final Context mContext;
    protected final FragmentManager mFragmentManager;
    protected final Class<? extends QSBaseDialogFragment> mClass;

    private String mTag;
    private int mRequestCode = 0;
    private boolean mCancelable = true;

    public QSDialogBuilder(Context context, FragmentManager fragmentManager,
            Class<? extends QSBaseDialogFragment> clazz) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = clazz;
    }

    /**
     * Returns this as the subclass type, so the shared setters chain with the subclass's own
     * setters without a cast.
     */
    protected abstract T self();

    protected abstract Bundle prepareArguments();

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    public T setTag(String tag) {
        mTag = tag;
        return self();
    }

    /**
     * The fragment is committed asynchronously, so its dialog exists only after the fragment
     * manager has run the transaction.
     */
    public DialogFragment show() {
        // The request code goes in after the subclass's values, so it always replaces a subclass
        // key of the same name. prepareArguments must return a new, non-null Bundle.
        Bundle args = prepareArguments();
        args.putInt(ARG_REQUEST_CODE, mRequestCode);

        QSBaseDialogFragment fragment = (QSBaseDialogFragment) Fragment.instantiate(mContext,
                mClass.getName(), args);
        // Set on the fragment before show, so the dialog is created with it.
        fragment.setCancelable(mCancelable);
        fragment.show(mFragmentManager, mTag);
        return fragment;
    }
}
