/*
 * Definition of a placeable map feature: size, display text, sprites, blocking and interaction
 * flags, tags and optional components for life, stats, death, loot, line of sight, hover, traps
 * and triggers. Definitions are kept by key in FeatureBank, and the static helpers just forward to
 * that bank. The key is what the matching helpers test, and mirrorHorizontally swaps a _west or
 * _east suffix to fetch the opposite variant.
 */
package dot.mapgen3;

import dot.Logger;
import dot.data.monsters.BehaviorDefinition;

import dalrovel.graphics.Animation;
import dalrovel.graphics.SpriteImage;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Feature {

    public boolean hideSprite;
    public String dialogKey;
    /**
     * Optional components; no constructor sets them, so they start null.
     */
    public FeatureLifeComponent lifeComponent;
    public FeatureStatsComponent statsComponent;
    public FeatureDeathComponent deathComponent;
    public FeatureLootComponent lootComponent;
    public FeatureLineOfSightComponent lineOfSightComponent;
    public FeatureMouseHoverComponent mouseHoverComponent;
    public boolean isWallMount;

    public final int width;
    public final int height;

    public String name;
    public LocalizableText nameText;
    public String description;
    public LocalizableText descriptionText;
    public SpriteImage spriteImage;
    public Animation animation;

    public SpriteImage openStateImage;
    public SpriteImage emptyStateImage;
    public String emptyFeatureKey;

    public String key;
    public boolean blockTiles;
    public boolean clearWalls;
    public boolean blockVision;
    public boolean playerInteraction;
    /**
     * The constructor sets an empty list, but the field is public, so hasTag still guards against
     * null.
     */
    public ArrayList<String> tags;
    public FeatureInteraction interaction;
    public int zIndex;
    public FeatureTrapDetails trapDetails;
    public FeatureTriggerDetails triggerDetails;
    public BehaviorDefinition behavior;

    /**
     * Every feature starts blocking tiles, clearing walls and at zIndex 1; the other flags start
     * false.
     */
    public Feature(String name, LocalizableText nameText, String key, int width, int height) {
        this.width = width;
        this.height = height;
        this.name = name;
        this.nameText = nameText;
        this.key = key;
        this.blockTiles = true;
        this.clearWalls = true;
        this.zIndex = 1;
        this.tags = new ArrayList<>();
    }

    /**
     * Derives the key by lower-casing the name and dropping spaces, e.g. "Shop Shelf" gives
     * "shopshelf".
     */
    public Feature(String name, LocalizableText nameText, int width, int height) {
        this(name, nameText, name.toLowerCase().replace(" ", ""), width, height);
    }

    /**
     * Same derived key, with the name text built from the name through LocalizableText.T.
     */
    public Feature(String name, int width, int height) {
        this(name, LocalizableText.T(name), name.toLowerCase().replace(" ", ""), width, height);
    }

    /**
     * Case-sensitive key tests; a null key would throw NullPointerException.
     */
    public boolean startsWith(String value) {
        return this.key.startsWith(value);
    }

    public boolean contains(String value) {
        return this.key.contains(value);
    }

    public boolean is(String value) {
        return this.key.equals(value);
    }

    /**
     * Static forwarders to FeatureBank.instance, adding no behavior of their own.
     */
    @Deprecated
    public static Feature getSafe(String value) {
        return FeatureBank.instance.getSafe(value);
    }

    @Deprecated
    public static Feature get(String value) {
        return FeatureBank.instance.get(value);
    }

    @Deprecated
    public static void put(String key, Feature value) {
        FeatureBank.instance.put(key, value);
    }

    @Deprecated
    public static void checkRequirement(String value) {
        FeatureBank.instance.checkRequirement(value);
    }

    public boolean hasTag(String tag) {
        if (this.tags == null) {
            return false;
        }

        return this.tags.contains(tag);
    }

    public String getName() {
        return this.name;
    }
    
    public LocalizableText getNameText() {
        return this.nameText;
    }

    public MapSize getMapSize() {
        return new MapSize(this.width, this.height);
    }
    
    /**
     * Both suffixes are 5 characters, so e.g. "door_west" becomes "door_east". Keys without either
     * suffix, or whose variant is missing from the bank, return this feature itself. A size
     * mismatch is only logged, and the variant is still returned.
     */
    public Feature mirrorHorizontally() {
        String mirroredKey;
        if(key.endsWith("_west")) {
            mirroredKey = key.substring(0, key.length()-5) + "_east";
        }
        else if(key.endsWith("_east")) {
            mirroredKey = key.substring(0, key.length()-5) + "_west";
        }
        else {
            return this;
        }
        
        Feature feature = FeatureBank.instance.getSafeWithWarning(mirroredKey);
        if(feature==null) {
            return this;
        }
        
        if(feature.width != width || feature.height != height) {
            Logger.warning("Mirrored feature variant '" + mirroredKey + "' has different size.");
        }

        return feature;
    }
}
