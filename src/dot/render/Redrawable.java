package dot.render;

/**
 * Redrawing a tile sprite is something that this interface makes possible.  This can be used with
 * dynamic sprites like tiles.
 *
 *
 */
public interface Redrawable {

    /**
     * Called once for each queued entry when RedrawQueue.draw_queued_items runs.
     */
    void redraw();
}
