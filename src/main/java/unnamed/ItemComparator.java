package unnamed;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders the video items by the number stored under one key, such as "timestamp" (seconds).
 * The order "dsc" puts the largest first; any other order puts the smallest first.
 */
public class ItemComparator implements Comparator<HashMap<String, String>> {

    public final String key;
    public final String order;

    public ItemComparator(String key, String order) {
        this.key = key;
        this.order = order;
    }

    @Override
    public int compare(HashMap<String, String> first, HashMap<String, String> second) {
        int result = Long.compare(Long.parseLong(first.get(key)), Long.parseLong(second.get(key)));
        return "dsc".equals(order) ? -result : result;
    }
}
