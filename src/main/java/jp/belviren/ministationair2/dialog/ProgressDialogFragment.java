/*
 * Shows a progress dialog with a message, an optional title and an optional button labelled with
 * the cancel string. ProgressDialogBuilder writes the message, title and, after
 * showCancelButton(true), the button label into the argument Bundle; build reads them back,
 * inflates the progress layout and adds the button only when a label is present. onActivityCreated
 * sets the request code that both the button handler and onCancel pass on. Their listeners come
 * from the target fragment when one is set and otherwise from the hosting activity.
 */
package jp.belviren.ministationair2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jp.belviren.ministationair2.R;

public class ProgressDialogFragment extends QSBaseDialogFragment {

    /**
     * Bundle keys written by prepareArguments and read back in build and getPositiveButtonText.
     */
    protected static final String MESSAGE = "message";
    protected static final String TITLE = "title";
    protected static final String POSITIVE_BUTTON = "positive_button";

    protected int mRequestCode;

    public static class ProgressDialogBuilder extends
            QSDialogBuilder<ProgressDialogBuilder> {
        private String mMessage;
        private String mTitle;
        /**
         * Defaults to false, so no button key is written and the dialog has no button unless
         * showCancelButton(true) is called.
         */
        private boolean mShowCancelButton = false;

        protected ProgressDialogBuilder(Context context,
                FragmentManager fragmentManager) {
            super(context, fragmentManager, ProgressDialogFragment.class);
        }

        @Override
        protected ProgressDialogBuilder self() {
            return this;
        }

        public ProgressDialogBuilder setTitle(int titleResourceId) {
            mTitle = mContext.getString(titleResourceId);
            return this;
        }

        public ProgressDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public ProgressDialogBuilder setMessage(int messageResourceId) {
            mMessage = mContext.getString(messageResourceId);
            return this;
        }

        public ProgressDialogBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public ProgressDialogBuilder showCancelButton(boolean show) {
            mShowCancelButton = show;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(MESSAGE, mMessage);
            args.putString(TITLE, mTitle);
            if (mShowCancelButton) {
                // The label is resolved here from the builder's context; when the flag is false,
                // the key is left out of the Bundle entirely.
                args.putString(POSITIVE_BUTTON, mContext.getString(R.string.QSDialog_cancel));
            }
            return args;
        }

    }

    public static ProgressDialogBuilder createBuilder(Context context,
            FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        int messagetextcolor_int = getResources().getColor(R.color.qsidialog_message_text_dark);
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(null,
                R.styleable.DialogStyle, R.attr.QSDialogStyle, 0);
        // Takes the message colour from the theme's DialogStyle attributes, falling back to the
        // qsidialog_message_text_dark resource colour when the theme does not set it.
        int messagetextcolor = a.getColor(3, messagetextcolor_int);
        a.recycle();
        // Inflated with no parent and not attached, so the builder places the view itself; the
        // message TextView inside gets the argument text and the theme colour.
        View contentView =
                builder.getLayoutInflater().inflate(
                        R.layout.dialog_part_progress, null, false);
        TextView tvMessage =
                ((TextView) contentView.findViewById(R.id.qsidialog_message));
        tvMessage.setText(getArguments().getString(MESSAGE));
        tvMessage.setTextColor(messagetextcolor);
        builder.setView(contentView);

        builder.setTitle(getArguments().getString(TITLE));

        String positiveText = getPositiveButtonText();
        // getString returns null for the missing key and TextUtils.isEmpty treats null as empty,
        // so without showCancelButton(true) no button is added.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Although labelled with the cancel string, this button reports
                    // onPositiveButtonClicked, not onCancelled, and dismisses even when no
                    // listener is found.
                    QSDialogListener dialoglistener = getDialogListener();
                    if (dialoglistener != null) {
                        dialoglistener.onPositiveButtonClicked(mRequestCode);
                    }
                    ProgressDialogFragment.this.dismiss();
                }
            });
        }

        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() == null) {
            throw new IllegalArgumentException(
                    "use ProgressDialogBuilder to construct this dialog");
        }

        Fragment targetFragment = getTargetFragment();
        // The target fragment's request code when one is set, otherwise the request_code argument
        // with 0 as default.
        mRequestCode =
                targetFragment != null ? getTargetRequestCode() : getArguments()
                        .getInt("request_code", 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        QSDialogCancelListener cancelListener = getCancelListener();
        if (cancelListener != null) {
            cancelListener.onCancelled(mRequestCode);
        }
    }

    protected String getPositiveButtonText() {
        return getArguments().getString(POSITIVE_BUTTON);
    }

    /**
     * With a target fragment set, only that fragment is checked, so a target that does not
     * implement QSDialogListener yields null even if the activity implements it.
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
     * Same lookup rule as getDialogListener, for the cancel callback raised from onCancel.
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
