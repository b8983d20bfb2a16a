/*
 * Pairs an integer id with the sprite image for one wall top.
 */
package dot.render.walls;

import dalrovel.graphics.SpriteImage;

public class WallTop
{
    public int id;
    public SpriteImage image;
}
