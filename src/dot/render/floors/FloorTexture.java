/*
 * Describes one floor texture: its key and byte id, tile lists for fill, edge and transition
 * drawing, a fill color, a default edge tile and footstep sounds. All three lists start empty
 * rather than null.
 */
package dot.render.floors;

import java.awt.Color;
import java.util.ArrayList;

public class FloorTexture {
    public String key;
    public byte id;
    public ArrayList<FloorTextureTile> fillTiles;
    public ArrayList<FloorTextureTile> edgeTiles = new ArrayList<>();
    public ArrayList<FloorTextureTile> transitionTiles;
    public Color fillColor;
    public int defaultEdgeTile;
    public boolean hasTransitionTiles;
    public FloorFootSteps footSteps;

    public FloorTexture() {
        fillTiles = new ArrayList<>();
        transitionTiles = new ArrayList<>();

        defaultEdgeTile = 0;
        hasTransitionTiles = false;
    }
}
