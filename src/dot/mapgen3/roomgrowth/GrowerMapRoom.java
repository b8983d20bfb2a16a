/*
 * Models a room that grows from a seed. Four flags record which sides may still expand, and
 * queueRemove and isFinished mark its fate during a growth pass. Energy is carried for spawning
 * later rooms. The main constructor picks a target size from the given size class and a random dim
 * colour.
 */
package dot.mapgen3.roomgrowth;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;

import java.awt.Color;

public class GrowerMapRoom
    extends MapRoom
{
    private static final long serialVersionUID = -7678652509295893149L;

    public boolean growWest;

    public boolean growEast;

    public boolean growNorth;

    public boolean growSouth;

    public boolean queueRemove;

    public Color color;

    public boolean isFinished;

    public int desiredWidth;

    public int desiredHeight;

    public int minimumWidth;

    public int minimumHeight;

    public int energy;

    /**
     * Starts with every side open to growth and the room not queued for removal.
     */
    public GrowerMapRoom(
        int energy,
        DesiredRoomSize desiredRoomSize)
    {
        this.growWest = true;
        this.growEast = true;
        this.growNorth = true;
        this.growSouth = true;
        this.queueRemove = false;

        this.desiredRoomSize = desiredRoomSize;

        this.energy = energy;

        // The minimum of 6 by 6 is the same for every size class. It is independent of the chosen
        // desired size.
        this.minimumHeight = 6;
        this.minimumWidth = 6;

        // The preset is matched by identity. Any other DesiredRoomSize leaves desiredWidth and
        // desiredHeight at zero.
        if (desiredRoomSize == DesiredRoomSize.Small)
        {
            this.desiredWidth = Utils.randInt(6, 7);
            this.desiredHeight = Utils.randInt(5, 6);
        }
        else if (desiredRoomSize == DesiredRoomSize.Medium)
        {
            this.desiredWidth = Utils.randInt(8, 12);
            this.desiredHeight = Utils.randInt(7, 10);
            // Keeps Medium rooms no taller than they are wide.
            if (this.desiredHeight > this.desiredWidth)
            {
                this.desiredHeight = this.desiredWidth;
            }
        }
        else if (desiredRoomSize == DesiredRoomSize.Large)
        {
            this.desiredWidth = Utils.randInt(12, 17);
            this.desiredHeight = Utils.randInt(8, 14);
            // Swaps rather than clamps. For example, a roll of 12 wide by 14 high becomes 14 wide
            // by 12 high.
            if (this.desiredHeight > this.desiredWidth)
            {
                int temp = this.desiredWidth;
                this.desiredWidth = this.desiredHeight;
                this.desiredHeight = temp;
            }
        }

        // Red is scaled by 0.2, while green and blue get a 0.05 offset plus 0.35 times the random
        // value. This gives a dark colour leaning toward green and blue.
        float red = Utils.randFloat() * 0.2f;
        float green = 0.05f + Utils.randFloat() * 0.35f;
        float blue = 0.05f + Utils.randFloat() * 0.35f;

        this.color = new Color(red, green, blue, 1);
    }

    /**
     * Adopts the given room's size and position objects. Grow flags stay false, and energy and
     * desired sizes stay zero, so every grow attempt on it fails at once.
     */
    public GrowerMapRoom(MapRoom x)
    {
        this.size = x.size;
        this.position = x.position;
    }
}
