/*
 * Creates each dialog as a plain Dialog in the QSI_Dialog style, whose whole content is one view
 * built by the Builder. onCreateDialog hands a fresh Builder to the subclass's build, calls create
 * on what build returns, and sets that view as the dialog's content. The Builder's setters only
 * record values until create runs. create first reads the colours from the theme. It then stacks
 * only the parts that were set: title with divider, message, list, custom view, and a button
 * panel.
 */
package jp.belviren.ministationair2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.belviren.ministationair2.R;

/**
 * Base of the app's dialogs. A subclass fills a Builder in build; the dialog is then put together
 * from the dialog_part_* layouts in the order title, message, list, custom view, buttons, coloured
 * by the DialogStyle attributes.
 */
public abstract class QSBaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Builder is made from the dialog's context, so inflation and theme lookups follow the
        // dialog's style rather than the activity's.
        Dialog dialog = new Dialog(getActivity(), R.style.QSI_Dialog);
        Builder builder = new Builder(dialog.getContext(),
                LayoutInflater.from(dialog.getContext()));
        // create runs on whatever Builder build returns, so build must return one, usually the
        // Builder it was given.
        dialog.setContentView(build(builder).create());
        return dialog;
    }

    /**
     * Subclasses set the parts they want here and return the builder. Parts left unset are left
     * out of the dialog.
     */
    protected abstract Builder build(Builder builder);

    /**
     * Collects the parts of one dialog. Only the parts that were set are shown.
     */
    protected static class Builder {

        private final Context mContext;
        private final LayoutInflater mInflater;

        private String mTitle;
        private String mMessage;
        private View mView;
        private ListAdapter mListAdapter;
        /**
         * Row the list scrolls to. It stays 0 when setItems is never called, and in that case the
         * list is left out anyway.
         */
        private int mListCheckedItemIdx;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private String mPositiveButtonText;
        private View.OnClickListener mPositiveButtonListener;
        private String mNegativeButtonText;
        private View.OnClickListener mNegativeButtonListener;

        public Builder(Context context, LayoutInflater inflater) {
            mContext = context;
            mInflater = inflater;
        }

        public LayoutInflater getLayoutInflater() {
            return mInflater;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * The list scrolls to the checked item when it is shown.
         */
        public Builder setItems(ListAdapter listAdapter, int checkedItemIdx,
                AdapterView.OnItemClickListener listener) {
            mListAdapter = listAdapter;
            mListCheckedItemIdx = checkedItemIdx;
            mOnItemClickListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Colours come from the style named by the theme attribute QSDialogStyle, or from
         * DialogStyleLight when the theme names none.
         */
        public View create() {
            TypedArray a = mContext.getTheme().obtainStyledAttributes(null,
                    R.styleable.DialogStyle, R.attr.QSDialogStyle, R.style.DialogStyleLight);
            Drawable dialogBackground = a.getDrawable(R.styleable.DialogStyle_dialogBackground);
            // A colour missing from the resolved style comes back as 0, which is fully
            // transparent.
            int titleTextColor = a.getColor(R.styleable.DialogStyle_titleTextColor, 0);
            int titleSeparatorColor = a.getColor(R.styleable.DialogStyle_titleSeparatorColor, 0);
            int messageTextColor = a.getColor(R.styleable.DialogStyle_messageTextColor, 0);
            int buttonTextColor = a.getColor(R.styleable.DialogStyle_buttonTextColor, 0);
            int buttonSeparatorColor = a.getColor(R.styleable.DialogStyle_buttonSeparatorColor, 0);
            // The TypedArray is recycled only after the last value has been read from it.
            a.recycle();

            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundDrawable(dialogBackground);

            if (mTitle != null) {
                // Each part is inflated against content to get its layout params, but it is
                // attached only by the addView that follows.
                View titlePart = mInflater.inflate(R.layout.dialog_part_title, content, false);
                TextView tvTitle = (TextView) titlePart.findViewById(R.id.qsidialog_title);
                tvTitle.setText(mTitle);
                tvTitle.setTextColor(titleTextColor);
                titlePart.findViewById(R.id.qsidialog_titleDivider).setBackgroundColor(
                        titleSeparatorColor);
                content.addView(titlePart);
            }

            if (mMessage != null) {
                View messagePart = mInflater.inflate(R.layout.dialog_part_message, content, false);
                TextView tvMessage = (TextView) messagePart.findViewById(R.id.qsidialog_message);
                tvMessage.setText(mMessage);
                tvMessage.setTextColor(messageTextColor);
                content.addView(messagePart);
            }

            if (mListAdapter != null) {
                ListView listView = (ListView) mInflater.inflate(R.layout.dialog_part_list,
                        content, false);
                listView.setAdapter(mListAdapter);
                // Item clicks go straight to the caller's listener. Nothing here closes the dialog
                // after a pick.
                listView.setOnItemClickListener(mOnItemClickListener);
                listView.setSelection(mListCheckedItemIdx);
                content.addView(listView);
            }

            if (mView != null) {
                View customPart = mInflater.inflate(R.layout.dialog_part_custom, content, false);
                FrameLayout custom = (FrameLayout) customPart.findViewById(R.id.qsidialog_custom);
                // addView throws if mView already has a parent, so each create call needs a view
                // that is not attached elsewhere.
                custom.addView(mView);
                content.addView(customPart);
            }

            // The panel and its top separator appear only when at least one button text is set.
            if (mNegativeButtonText != null || mPositiveButtonText != null) {
                View buttonPanel = mInflater.inflate(R.layout.dialog_part_button_panel, content,
                        false);
                buttonPanel.findViewById(R.id.dialog_horizontal_separator).setBackgroundColor(
                        buttonSeparatorColor);
                ViewGroup buttons = (ViewGroup) buttonPanel.findViewById(R.id.dialog_button_panel);
                // Negative on the left, positive on the right, a separator between the two.
                if (mNegativeButtonText != null) {
                    addButton(buttons, R.id.qsidialog_negative_button, mNegativeButtonText,
                            mNegativeButtonListener, buttonTextColor);
                }
                // The middle separator is added only when both buttons are present, so a single
                // button stands alone.
                if (mNegativeButtonText != null && mPositiveButtonText != null) {
                    View separator = mInflater.inflate(R.layout.dialog_part_button_separator,
                            buttons, false);
                    separator.setBackgroundColor(buttonSeparatorColor);
                    buttons.addView(separator);
                }
                if (mPositiveButtonText != null) {
                    addButton(buttons, R.id.qsidialog_positive_button, mPositiveButtonText,
                            mPositiveButtonListener, buttonTextColor);
                }
                content.addView(buttonPanel);
            }

            return content;
        }

        private void addButton(ViewGroup buttons, int id, String text,
                View.OnClickListener listener, int textColor) {
            Button button = (Button) mInflater.inflate(R.layout.dialog_part_button, buttons,
                    false);
            // Fixed ids give each button the same id in every dialog, so findViewById can reach it
            // on the dialog's content.
            button.setId(id);
            button.setText(text);
            button.setTextColor(textColor);
            // The button only calls this listener. Dismissing the dialog is up to the listener,
            // and a null listener leaves the tap with no action here.
            button.setOnClickListener(listener);
            buttons.addView(button);
        }
    }
}
