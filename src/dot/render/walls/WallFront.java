/*
 * Pairs a sprite image with a byte display type for one wall front.
 */
package dot.render.walls;

import dalrovel.graphics.SpriteImage;

public class WallFront
{
    public SpriteImage image;
    public byte displayType;
}
