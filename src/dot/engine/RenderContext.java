/*
 * Holds a Graphics2D drawing target together with the player's map position.
 */
package dot.engine;

import dalrovel.map.MapPosition;

import java.awt.Graphics2D;

public class RenderContext {
    public Graphics2D g;
    public MapPosition playerPos;
}
