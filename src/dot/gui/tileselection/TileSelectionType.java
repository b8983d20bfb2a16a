package dot.gui.tileselection;

/**
 * Per-tile byte codes stored in TileMap.selectionMode. Clear (0) means unhighlighted, and keyboard
 * free movement only steps onto non-Clear tiles. These are distinct codes, not combinable bits:
 * 0x3 equals 0x1 | 0x2.
 */
public class TileSelectionType {


    /**
     * Nothing, tile is clear.
     */
    public static final byte Clear = 0;

    /**
     * Player is targeting this tile.
     */
    public static final byte TargetedTile = 0x1;

    /**
     * Targeted an Entity at this tile.
     */
    public static final byte TargetedTileWithTarget = 0x8;

    /**
     * Invalid tile, still part of AoE
     */
    public static final byte TargetedTileInvalid = 0x2;

    /**
     * One of the tiles - used to highlight area when shooting.
     */
    public static final byte TargetedArea = 0x3;

    /**
     * Player is targeting this tile (without possibility of actually hitting some target, but still getting a damage).
     */
    public static final byte TargetMovementOnly = 0x4;

    /**
     * Potentially valid selection (can go there and target someone
     */
    public static final byte PossibleSelection = 0x5;

    /**
     * Ingoring actual targets, it's an area surrounding projectile.
     */
    public static final byte MovementHighlight = 0x6;

    /**
     * In this area, you will also probably get damaged if you don't do anything.
     */
    public static final byte DamageHighlight = 0x7;
}
