package dot.sound;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxEntries mappings. It is kept in access order, so a get also counts
 * as a use, and the least recently used mapping is dropped once a put goes past the limit.
 * Not synchronized; the players wrap it in Collections.synchronizedMap.
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1978258473468537863L;

    private final int maxEntries;

    public LRUCache(int maxEntries) {
        super(16, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries;
    }
}
