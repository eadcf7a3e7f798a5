package unnamed;

import android.content.Context;

import java.util.HashMap;

public class MediaUtils {

    /** Converts density-independent pixels to pixels by the display density. */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** One video item of a grid: each given value under its own name. */
    public static HashMap<String, String> createItem(String album, String path, String timestamp, String time, String size) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("album", album);
        item.put("path", path);
        item.put("timestamp", timestamp);
        item.put("time", time);
        item.put("size", size);
        return item;
    }
}
