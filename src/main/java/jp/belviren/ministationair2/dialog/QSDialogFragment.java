/*
 * Shows a dialog whose title, message and button texts come from fragment arguments.
 * QSDialogFragmentBuilder resolves resource ids into those strings, and QSDialogBuilder.show adds
 * the request code and instantiates this class. onActivityCreated rejects a fragment without
 * arguments and fixes the request code. build turns the arguments into the dialog, and button
 * clicks and cancelling report that code to a listener found on the target fragment or, when there
 * is none, on the activity.
 */
package jp.belviren.ministationair2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

/**
 * Dialog with a title, a message and up to two buttons. The buttons report to a QSDialogListener
 * and close the dialog; cancelling reports to a QSDialogCancelListener.
 */
public class QSDialogFragment extends QSBaseDialogFragment {

    protected static final String MESSAGE = "message";
    protected static final String TITLE = "title";
    protected static final String POSITIVE_BUTTON = "positive_button";
    protected static final String NEGATIVE_BUTTON = "negative_button";

    /**
     * Set in onActivityCreated and passed unchanged to every listener callback; it is the only
     * value those callbacks receive.
     */
    protected int mRequestCode;

    public static class QSDialogFragmentBuilder extends
            QSDialogBuilder<QSDialogFragmentBuilder> {
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;

        /**
         * Protected, so code outside the package reaches it through createBuilder.
         */
        protected QSDialogFragmentBuilder(Context context,
                FragmentManager fragmentManager) {
            super(context, fragmentManager, QSDialogFragment.class);
        }

        @Override
        protected QSDialogFragmentBuilder self() {
            return this;
        }

        /**
         * Each setter resolves the resource id at once with the builder's context, so the
         * arguments carry plain strings.
         */
        public QSDialogFragmentBuilder setTitle(int titleResourceId) {
            mTitle = mContext.getString(titleResourceId);
            return this;
        }

        public QSDialogFragmentBuilder setMessage(int messageResourceId) {
            mMessage = mContext.getString(messageResourceId);
            return this;
        }

        public QSDialogFragmentBuilder setPositiveButtonText(int textResourceId) {
            mPositiveButtonText = mContext.getString(textResourceId);
            return this;
        }

        public QSDialogFragmentBuilder setNegativeButtonText(int textResourceId) {
            mNegativeButtonText = mContext.getString(textResourceId);
            return this;
        }

        /**
         * A text that was never set stays null in the bundle; build treats null like "", so that
         * button is left out.
         */
        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(TITLE, mTitle);
            args.putString(MESSAGE, mMessage);
            args.putString(POSITIVE_BUTTON, mPositiveButtonText);
            args.putString(NEGATIVE_BUTTON, mNegativeButtonText);
            return args;
        }
    }

    public static QSDialogFragmentBuilder createBuilder(Context context,
            FragmentManager fragmentManager) {
        return new QSDialogFragmentBuilder(context, fragmentManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments exist only when the fragment was given them, as the builder's show does; an
        // instance made without setArguments fails here.
        if (getArguments() == null) {
            throw new IllegalArgumentException(
                    "use QSDialogFragmentBuilder to construct this dialog");
        }

        // A target fragment's request code wins. Without a target, the code comes from the
        // "request_code" argument, the key QSDialogBuilder.ARG_REQUEST_CODE names, and defaults to
        // 0; for example, setRequestCode(3) with no target yields 3.
        Fragment targetFragment = getTargetFragment();
        mRequestCode =
                targetFragment != null ? getTargetRequestCode() : getArguments()
                        .getInt("request_code", 0);
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setTitle(getArguments().getString(TITLE));
        builder.setMessage(getArguments().getString(MESSAGE));

        // The callers label the positive button Cancel and the negative button OK; each button
        // reports its own side unchanged.
        String positiveText = getArguments().getString(POSITIVE_BUTTON);
        // TextUtils.isEmpty covers both null and "", so a dialog built without button texts shows
        // no buttons.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QSDialogListener dialoglistener = getDialogListener();
                    if (dialoglistener != null) {
                        dialoglistener.onPositiveButtonClicked(mRequestCode);
                    }
                    // The dialog closes after the callback even when no listener was found.
                    QSDialogFragment.this.dismiss();
                }
            });
        }

        String negativeText = getArguments().getString(NEGATIVE_BUTTON);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QSDialogListener dialoglistener = getDialogListener();
                    if (dialoglistener != null) {
                        dialoglistener.onNegativeButtonClicked(mRequestCode);
                    }
                    QSDialogFragment.this.dismiss();
                }
            });
        }

        return builder;
    }

    /**
     * Button handlers close with dismiss, which does not cancel, so a click is never also reported
     * as onCancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        QSDialogCancelListener cancelListener = getCancelListener();
        if (cancelListener != null) {
            cancelListener.onCancelled(mRequestCode);
        }
    }

    /**
     * With a target fragment set, only that fragment is checked; if it does not implement the
     * listener, the result is null and the activity is not asked.
     */
    protected QSDialogListener getDialogListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof QSDialogListener) {
                return (QSDialogListener) targetFragment;
            }
        } else {
            if (getActivity() instanceof QSDialogListener) {
                return (QSDialogListener) getActivity();
            }
        }
        return null;
    }

    /**
     * Same lookup as getDialogListener, for the cancel callback.
     */
    protected QSDialogCancelListener getCancelListener() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof QSDialogCancelListener) {
                return (QSDialogCancelListener) targetFragment;
            }
        } else {
            if (getActivity() instanceof QSDialogCancelListener) {
                return (QSDialogCancelListener) getActivity();
            }
        }
        return null;
    }

}
