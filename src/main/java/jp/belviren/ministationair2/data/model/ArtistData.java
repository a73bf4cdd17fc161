/*
 * Represents an artist category with its type fixed to ARTIST. It adds a display title that falls
 * back to a localized label, and a thumbnail path that the media provider looks up by the artist's
 * ID.
 */
package jp.belviren.ministationair2.data.model;

import android.content.Context;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;

public class ArtistData extends CategoryData {
    public ArtistData(boolean isDrive, int id, String name, int count) {
        super(isDrive, GlobalVariables.Category.ARTIST, id, name, count);
    }

    /**
     * Returns the localized unknown label when the stored name is empty, otherwise the name
     * itself.
     */
    public String getTitle(Context context) {
        String sTitle;
        if (mTitle.equals("")) {
            sTitle = context.getString(R.string.default_unknown);
        } else {
            sTitle = mTitle;
        }
        return sTitle;
    }

    public String getThumbPath() {
        return mediaContentProviderUtil.getArtistThumbPathById(mID);
    }
}
