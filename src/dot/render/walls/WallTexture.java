/*
 * Holds a wall texture's key and byte id, its lists of top and front sprites, a front translation,
 * and an unexplored-hiding flag that starts true.
 */
package dot.render.walls;

import dot.data.walls.WallFrontTranslation;

import java.util.ArrayList;

public class WallTexture
{
    public String key;
    public byte id;

    public ArrayList<WallTop> wallTops = new ArrayList<>();
    public ArrayList<WallFront> wallFronts = new ArrayList<>();
    public WallFrontTranslation wallFrontTranslation;

    public boolean hideUnexplored = true;
}
