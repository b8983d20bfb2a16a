/*
 * Pairs a numeric tile id with its sprite image.
 */
package dot.render.floors;

import dalrovel.graphics.SpriteImage;

public class FloorTextureTile {
    public int id;
    public SpriteImage image;
}
