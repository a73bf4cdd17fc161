/*
 * Fills the rows of a list of scanned access points from an APData list, and marks with a check
 * icon the row that matches the stored connected access point. setList swaps in a new list and
 * refreshes the view at once. setCurrentAP only stores the connected item, so the check mark moves
 * on the next redraw. getView resets each recycled row, then sets the name, the lock icon and one
 * of four signal images chosen by calculateSignalLevel.
 */
package jp.belviren.ministationair2.internet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.APData;
import jp.belviren.ministationair2.data.model.ConnectedAPData;

public class InternetConnectionAdapter extends BaseAdapter {
    private Context mct_Context;
    /**
     * Starts as an empty list; setList may replace it with null, which getCount treats as zero
     * rows.
     */
    private ArrayList<APData> mal_SearchAPList = new ArrayList<APData>();
    /**
     * Starts as an empty ConnectedAPData so that getView has an object to compare against before
     * setCurrentAP is called.
     */
    private ConnectedAPData mci_ConnectedAPItem = new ConnectedAPData();

    public InternetConnectionAdapter(Context context) {
        mct_Context = context;
    }
    
    public void setList(ArrayList<APData> al_List) {
        mal_SearchAPList = al_List;
        notifyDataSetChanged();
    }

    public ArrayList<APData> getList() {
        return mal_SearchAPList;
    }

    public void setCurrentAP(ConnectedAPData ci_Item) {
        // There is no notifyDataSetChanged here, so the check mark changes only when the list next
        // redraws, for example after setList.
        mci_ConnectedAPItem = ci_Item;
    }

    public ConnectedAPData getCurrentAP() {
        return mci_ConnectedAPItem;
    }
    
    @Override
    public int getCount() {
        int i_AllCount = 0;
        if (mal_SearchAPList != null) {
            i_AllCount = mal_SearchAPList.size();
        }
        return i_AllCount;
    }

    @Override
    public Object getItem(int i_Position) {
        // Returns the boxed position itself, not the APData; the entries are reached through
        // getList.
        return i_Position;
    }

    @Override
    public long getItemId(int i_Position) {
        return i_Position;
    }

    /**
     * Holds one row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        ImageView internetCheck;
        TextView internetName;
        ImageView internetLock;
        ImageView internetWiFi;
    }

    @Override
    public View getView(int i_Position, View convertView, ViewGroup viewGroup) {
        View internetConnectionView = null;
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mct_Context);
            internetConnectionView = inflater.inflate(R.layout.list_item_internet, null);
            viewHolder.internetCheck = (ImageView)internetConnectionView.findViewById(R.id.img_InternetCheck);
            viewHolder.internetName = (TextView)internetConnectionView.findViewById(R.id.txt_InternetName);
            viewHolder.internetLock = (ImageView)internetConnectionView.findViewById(R.id.img_InternetLock);
            viewHolder.internetWiFi = (ImageView)internetConnectionView.findViewById(R.id.img_InternetWiFi);
            internetConnectionView.setTag(viewHolder);
        } else {
            internetConnectionView = convertView;
            viewHolder = (ViewHolder) internetConnectionView.getTag();
        }

        // A recycled row keeps the previous row's state, so every field is reset before binding; a
        // null entry therefore shows the unknown text with all icons hidden.
        viewHolder.internetCheck.setVisibility(View.INVISIBLE);
        viewHolder.internetName.setText(R.string.default_unknown);
        viewHolder.internetLock.setVisibility(View.INVISIBLE);
        viewHolder.internetWiFi.setVisibility(View.INVISIBLE);

        APData ci_Item = mal_SearchAPList.get(i_Position);

        if (ci_Item != null) {
            // The check mark appears only when both BSSID and SSID equal those of the connected
            // item.
            if (ci_Item.getBSSID().equals(mci_ConnectedAPItem.getBSSID()) &&
                ci_Item.getSSID().equals(mci_ConnectedAPItem.getSSID())) {
                viewHolder.internetCheck.setVisibility(View.VISIBLE);
            }

            viewHolder.internetName.setText(ci_Item.getSSID());

            // Locale.US keeps the lower-casing independent of the device locale; any value other
            // than none, in any letter case, shows the lock.
            if (ci_Item.getSecurity().toLowerCase(Locale.US).equals("none")) {
                viewHolder.internetLock.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.internetLock.setVisibility(View.VISIBLE);
            }

            // Level 0, from a weak, missing or unparsable signal, falls to the default branch and
            // hides the icon.
            int i_Level = calculateSignalLevel(ci_Item.getSignal());
            switch (i_Level) {
                default:
                    viewHolder.internetWiFi.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    viewHolder.internetWiFi.setVisibility(View.VISIBLE);
                    viewHolder.internetWiFi.setImageResource(R.drawable.ic_wifi_signal_1);
                    break;

                case 2:
                    viewHolder.internetWiFi.setVisibility(View.VISIBLE);
                    viewHolder.internetWiFi.setImageResource(R.drawable.ic_wifi_signal_2);
                    break;

                case 3:
                    viewHolder.internetWiFi.setVisibility(View.VISIBLE);
                    viewHolder.internetWiFi.setImageResource(R.drawable.ic_wifi_signal_3);
                    break;

                case 4:
                    viewHolder.internetWiFi.setVisibility(View.VISIBLE);
                    viewHolder.internetWiFi.setImageResource(R.drawable.ic_wifi_signal_4);
                    break;
            }
        }

        return internetConnectionView;
    }

    /**
     * Maps signal text to a bar count: above 75 gives 4, 51 to 75 gives 3, 26 to 50 gives 2, 1 to
     * 25 gives 1, and zero or below gives 0; for example "60" gives 3. Null or empty text gives 0,
     * and so does text that is not an integer, after the parse exception is printed.
     */
    private int calculateSignalLevel(String s_Level) {
        int i_Signal = 0;

        if (s_Level == null || s_Level.equals("")) {
            return i_Signal;
        }

        try {
            int i_Level = Integer.parseInt(s_Level);
            if (i_Level > 75) {
                i_Signal = 4;
            } else if (i_Level > 50 && i_Level <= 75) {
                i_Signal = 3;
            } else if (i_Level > 25 && i_Level <= 50) {
                i_Signal = 2;
            } else if (i_Level > 0 && i_Level <= 25) {
                i_Signal = 1;
            } else {
                i_Signal = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i_Signal;
    }
}
