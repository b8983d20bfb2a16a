/*
 * Defines three shared size classes, each a pair of minimum and maximum room dimensions. Each
 * class can check whether a size meets its minimum and can draw a random size between its bounds.
 */
package dot.mapgen3.roomgrowth;

import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.io.Serializable;

public class DesiredRoomSize
    implements Serializable
{
    private static final long serialVersionUID = -4398939573600072592L;

    public static DesiredRoomSize Small = new DesiredRoomSize(6, 5, 7, 6);

    public static DesiredRoomSize Medium = new DesiredRoomSize(8, 7, 13, 10);

    public static DesiredRoomSize Large = new DesiredRoomSize(14, 8, 18, 14);

    public final int minWidth;

    public final int minHeight;

    public final int maxWidth;

    public final int maxHeight;

    /**
     * Private, so other classes get instances through the three static presets.
     */
    private DesiredRoomSize(int minWidth, int minHeight, int maxWidth, int maxHeight)
    {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Returns false as soon as either width or height falls below its minimum. The maximums are
     * not checked, so an oversized area still passes.
     */
    public boolean isLargeEnough(MapSize size)
    {
        if (size.width < this.minWidth)
        {
            return false;
        }

        if (size.height < this.minHeight)
        {
            return false;
        }

        return true;
    }

    public MapSize randomSize()
    {
        int width = Utils.randInt(this.minWidth, this.maxWidth);
        int height = Utils.randInt(this.minHeight, this.maxHeight);
        return new MapSize(width, height);
    }

}
