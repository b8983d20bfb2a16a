/*
 * Wraps a map Feature as a placeable item whose footprint and key come from that feature, and
 * carries per-instance loot, effects, sub-zone data and flags. Every constructor starts lootItems,
 * immediateEffects, onDeathEffects and flags as empty containers, then adds at most one loot item,
 * loot table or effect. copy rebuilds an instance around a possibly different Feature, and
 * mirrorHorizontally uses it to swap in the feature's mirrored form.
 */
package dot.mapgen3.patterns;

import dot.data.dungeons.Dungeon;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTable;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.Feature;
import dot.mapgen3.Placeable;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaceableFeature extends Placeable {

    /**
     * This feature supplies the width, height and key passed to Placeable, and copy(Feature) can
     * swap it for another.
     */
    public Feature feature;
    public LootTable lootTable;
    /**
     * Holds fixed loot items, kept apart from lootTable. The ItemStack constructor puts one item
     * here.
     */
    public ArrayList<ItemStack> lootItems;
    public ArrayList<ImmediateEffectReference> immediateEffects;
    public ArrayList<ImmediateEffectReference> onDeathEffects;
    public Dungeon subZone;
    public ArrayList<RoomDecorator> subZoneQuestRooms;
    public String subZoneConditionKey;
    public Params subZoneConditionParams; //goes with the key
    public boolean subZoneIsLocked;
    public boolean showFull;
    public boolean isRevealed;
    public int lootRefreshHours;
    public boolean isLootLocked;
    public HashMap<String, String> flags;

    /**
     * lootItems, immediateEffects, onDeathEffects and flags are copied into new containers, so
     * adding to the copy's lists leaves this instance's lists unchanged. Their elements,
     * lootTable, subZone and the condition params stay shared by reference. These four fields must
     * be non-null here, as every constructor leaves them.
     */
    public PlaceableFeature copy(Feature feature) {
        PlaceableFeature pf = new PlaceableFeature(feature);
        pf.lootItems = new ArrayList<>(this.lootItems);
        pf.lootTable = this.lootTable;
        pf.immediateEffects = new ArrayList<>(this.immediateEffects);
        pf.onDeathEffects = new ArrayList<>(this.onDeathEffects);

        pf.subZone = this.subZone;
        pf.subZoneQuestRooms = Utils.arrayListCopy(this.subZoneQuestRooms);
        pf.subZoneConditionKey = this.subZoneConditionKey;
        pf.subZoneConditionParams = this.subZoneConditionParams;
        pf.subZoneIsLocked = this.subZoneIsLocked;

        pf.showFull = this.showFull;
        pf.isRevealed = this.isRevealed;
        pf.lootRefreshHours = this.lootRefreshHours;
        pf.isLootLocked = this.isLootLocked;
        pf.flags = new HashMap<>(this.flags);
        return pf;
    }

    /**
     * Makes a copy with the same Feature, and so the same size and key.
     */
    public PlaceableFeature copy() {
        return copy(this.feature);
    }

    /**
     * Starts lootItems with the single given item and leaves lootTable null.
     */
    public PlaceableFeature(Feature feature, ItemStack item) {
        super(feature.width, feature.height, feature.key);
        lootItems = new ArrayList<>();
        immediateEffects = new ArrayList<>();
        onDeathEffects = new ArrayList<>();
        flags = new HashMap<>();
        this.feature = feature;
        lootItems.add(item);
    }

    public PlaceableFeature(Feature feature) {
        // The feature must be non-null, because its width, height and key are read first.
        // PlaceableFeaturePattern.safeAdd returns early on null before reaching this.
        super(feature.width, feature.height, feature.key);
        lootItems = new ArrayList<>();
        immediateEffects = new ArrayList<>();
        onDeathEffects = new ArrayList<>();
        flags = new HashMap<>();
        this.feature = feature;
    }

    public PlaceableFeature(Feature feature, LootTable lootTable) {
        super(feature.width, feature.height, feature.key);
        this.feature = feature;
        lootItems = new ArrayList<>();
        immediateEffects = new ArrayList<>();
        onDeathEffects = new ArrayList<>();
        flags = new HashMap<>();
        this.lootTable = lootTable;
    }

    /**
     * Wraps the effect and its params in one ImmediateEffectReference and leaves the loot empty.
     */
    public PlaceableFeature(Feature feature, ImmediateEffect ie, Params params) {
        super(feature.width, feature.height, feature.key);
        this.feature = feature;
        lootItems = new ArrayList<>();
        immediateEffects = new ArrayList<>();
        onDeathEffects = new ArrayList<>();
        flags = new HashMap<>();
        immediateEffects.add(new ImmediateEffectReference(ie, params));
    }

    public PlaceableFeature(Feature feature, ImmediateEffect ie) {
        super(feature.width, feature.height, feature.key);
        this.feature = feature;
        lootItems = new ArrayList<>();
        immediateEffects = new ArrayList<>();
        onDeathEffects = new ArrayList<>();
        flags = new HashMap<>();
        immediateEffects.add(new ImmediateEffectReference(ie));
    }

    /**
     * Sets both a loot table and one effect without params.
     */
    public PlaceableFeature(Feature feature, LootTable lootTable, ImmediateEffect ie) {
        super(feature.width, feature.height, feature.key);
        this.feature = feature;
        lootItems = new ArrayList<>();
        immediateEffects = new ArrayList<>();
        onDeathEffects = new ArrayList<>();
        flags = new HashMap<>();
        immediateEffects.add(new ImmediateEffectReference(ie));
        this.lootTable = lootTable;
    }

    /**
     * If the feature's mirror is the same object, this instance is returned as is, so the caller
     * shares it. Otherwise a copy is built around the flipped feature and takes its width, height
     * and key.
     */
    @Override
    public PlaceableFeature mirrorHorizontally() {
        Feature flippedFeature = feature.mirrorHorizontally();
        if (flippedFeature == feature)
            return this;
        return this.copy(flippedFeature);
    }

}
