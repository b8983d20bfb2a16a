package dot.data.dungeons;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * Display data of a dungeon.
 */
public class DungeonDisplayInfo {

    /**
     * Description of this dungeon.
     */
    public String description;

    /**
     * Based on the description.
     */
    public LocalizableText descriptionText;

    /**
     * The difficulty of this dungeon.
     */
    public Integer difficultyRating;

    /**
     * The size of this dungeon.
     */
    public String size;

    /**
     * Based on size.
     */
    public LocalizableText sizeText;

    /**
     * The faction that resides in this place or otherwise is controlling it.
     */
    public String displayFaction;

    /**
     * Based on displayFaction.
     */
    public LocalizableText displayFactionText;

    /**
     * An array of images used for display purposes.
     */
    public ArrayList<String> images;

}
