/*
 * Shows a titled single-choice list dialog and reports the picked entry. ListDialogBuilder
 * collects the title and items and packs them into the argument Bundle under the title and items
 * keys; build reads them back into an ArrayAdapter. onActivityCreated resolves the selection
 * listener, the request code and the position id, which the click handler and onCancel later pass
 * on. Listeners are looked up on the target fragment and on the hosting activity.
 */
package jp.belviren.ministationair2.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

import jp.belviren.ministationair2.R;

public class ListDialogFragment extends QSBaseDialogFragment {

    public static String TAG = "list";
    private static String TITLE = "title";
    private static String ITEMS = "items";

    QSDialogListListener mListener;
    protected int mRequestCode;
    /**
     * Echoed back unchanged in onListItemSelected; read from the position_id argument, and 0 when
     * that key is absent.
     */
    protected long mPositionId;

    public static class ListDialogBuilder extends
            QSDialogBuilder<ListDialogBuilder> {
        private String mTitle;
        private String[] mItems;

        protected ListDialogBuilder(Context context,
                FragmentManager fragmentManager) {
            super(context, fragmentManager, ListDialogFragment.class);
        }

        @Override
        protected ListDialogBuilder self() {
            return this;
        }

        public ListDialogBuilder setTitle(int titleResourceId) {
            mTitle = mContext.getString(titleResourceId);
            return this;
        }

        public ListDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Resolves each string resource id in order, so two ids become a two-element array of
         * their texts; an empty id array gives an empty item list.
         */
        public ListDialogBuilder setItems(int[] itemsResourceId) {
            ArrayList<String> items = new ArrayList<String>();
            for (int i = 0; i < itemsResourceId.length; i++) {
                items.add(mContext.getString(itemsResourceId[i]));
            }
            String[] totalItems = new String[items.size()];
            String[] totalItemsArray = items.toArray(totalItems);
            mItems = totalItemsArray;
            return this;
        }

        public ListDialogBuilder setItems(String[] items) {
            mItems = items;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putString(TITLE, mTitle);
            args.putStringArray(ITEMS, mItems);
            return args;
        }
    }

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ListDialogBuilder(context, fragmentManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() == null) {
            throw new IllegalArgumentException(
                    "use ListDialogBuilder to construct this dialog");
        }

        // Unlike getCancelListener, this falls back to the activity when a target fragment exists
        // but does not implement QSDialogListListener; if neither implements it, mListener stays
        // null and item clicks do nothing.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null
                && targetFragment instanceof QSDialogListListener) {
            mListener = (QSDialogListListener) targetFragment;
        } else if (getActivity() instanceof QSDialogListListener) {
            mListener = (QSDialogListListener) getActivity();
        }
        // With a target fragment, the code is that fragment's target request code; otherwise it is
        // the request_code argument, defaulting to 0.
        mRequestCode =
                targetFragment != null ? getTargetRequestCode() : getArguments()
                        .getInt("request_code", 0);
        mPositionId = getArguments()
                .getLong("position_id", 0);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        QSDialogCancelListener cancelListener = getCancelListener();
        if (cancelListener != null) {
            cancelListener.onCancelled(mRequestCode);
        }
    }

    /**
     * A target fragment that does not implement QSDialogCancelListener yields null here; the
     * activity is checked only when no target fragment is set.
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

    @Override
    protected Builder build(Builder builder) {
        int listitemstextcolor_int = getResources().getColor(R.color.qsidialog_message_text_dark);
        // Reads the theme's DialogStyle attributes with the resource colour as fallback, then
        // recycles the TypedArray so it goes back to the shared pool.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(null,
                R.styleable.DialogStyle, R.attr.QSDialogStyle, 0);
        a.getColor(3, listitemstextcolor_int);
        a.recycle();
        builder.setTitle(getArguments().getString(TITLE));
        ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.dialog_item_list,
                R.id.dialog_list_item_text, getItems());
        // A click reports the stored request code and position id with the chosen row's text and
        // index, then dismisses; without a listener the click is ignored and the dialog stays
        // open.
        builder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onListItemSelected(mRequestCode, mPositionId,
                            getItems()[position], position);
                    dismiss();
                }
            }
        });
        return builder;
    }

    /**
     * Reads the array from the arguments on each call, so the click handler indexes the same items
     * the adapter was built from.
     */
    private String[] getItems() {
        return getArguments().getStringArray(ITEMS);
    }

}
