/*
 * Collects pending redraws in a static concurrent map holding at most one Redrawable per key.
 * draw_queued_items runs each queued Redrawable and then removes its entry.
 */
package dot.render;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedrawQueue {

    public static ConcurrentHashMap<String, Redrawable> queue = new ConcurrentHashMap<>();

    /**
     * The first Redrawable queued for a key wins. Later adds with that key are ignored until the
     * queue is drained.
     */
    public static void add(String key, Redrawable redrawable){

        //only insert if nothing is currently inserted.
        queue.putIfAbsent(key, redrawable);
    }

    public static void draw_queued_items(){

        Iterator<Map.Entry<String,Redrawable>> iter = RedrawQueue.queue.entrySet().iterator();

        while(iter.hasNext()){

            Map.Entry<String,Redrawable> entry = iter.next();

            Redrawable redrawable = entry.getValue();

            if(redrawable == null){

                continue;
            }

            redrawable.redraw();

            // The entry is removed only after redraw returns, so an exception thrown by redraw
            // leaves that entry queued.
            iter.remove();
        }
    }
}
