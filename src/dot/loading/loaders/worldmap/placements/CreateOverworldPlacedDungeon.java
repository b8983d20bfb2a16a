/*
 * A dungeon placement carrying an icon, a display name, an optional faction influence and a flag
 * for hiding the name. Only the position, key and icon are set in the constructor; the other
 * fields stay null or false until assigned. A placeholder is an ordinary instance whose dungeonKey
 * is "placeholder", and isPlaceHolder tests only that key, so any dungeon given that exact key
 * also counts as one.
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class CreateOverworldPlacedDungeon extends CreateOverworldPlacement {

    public String icon;
    public LocalizableText name;
    public CreateOverworldPlacedDungeonInfluence factionInfluence;
    public boolean hideName;

    public CreateOverworldPlacedDungeon(MapPosition position, String dungeonKey, String icon) {
        super(position, dungeonKey);
        this.icon = icon;
    }

    public static CreateOverworldPlacedDungeon placeholder(MapPosition position) {
        return new CreateOverworldPlacedDungeon(position, "placeholder", null);
    }

    public boolean isPlaceHolder() {
        return StringUtils.isEqual(this.dungeonKey, "placeholder");
    }
}
