package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.Placeable;
import dot.mapgen3.PlacedItem;

import dalrovel.Utils;

import java.util.ArrayList;

/**
 * A fixed-size group of items placed at offsets inside width x height.
 */
public abstract class PlaceableFeaturePattern extends Placeable implements Cloneable{

    public ArrayList<PlacedItem> features = new ArrayList<>();

    public PlaceableFeaturePattern(int width, int height, String key) {
        super(width, height, key);
    }

    protected void safeAdd(String featureKey, int x, int y) {
        Feature feature = FeatureBank.instance.getSafeWithWarning(featureKey);
        // A null lootKey means no loot table is attached.
        safeAdd(feature, null, x, y);
    }

    /**
     * Used to add a feature, looked up by key, to the pattern with a loot table.
     * @param featureKey key
     * @param lootKey key
     * @param x x
     * @param y y
     */
    protected void safeAdd(String featureKey, String lootKey, int x, int y) {
        Feature feature = FeatureBank.instance.getSafeWithWarning(featureKey);
        safeAdd(feature, lootKey, x, y);
    }

    protected void safeAdd(Feature feature, int x, int y) {
        safeAdd(feature, null, x, y);
    }

    /**
     * Used to add {@code Feature} objects to the {@code PlaceableFeaturePattern} with item drops.
     * @param feature feature
     * @param lootKey loot table key
     * @param x x
     * @param y y
     */
    protected void safeAdd(Feature feature, String lootKey, int x, int y) {
        // A failed lookup adds nothing and returns without error.
        if (feature == null) {
            return;
        }
        var placeableFeature = new PlaceableFeature(feature);
        if (lootKey != null) {
            // Set only when a key is given; the table is whatever the lookup returns, possibly
            // null.
            placeableFeature.lootTable = LootTableBank.instance.getSafeWithWarning(lootKey);
        }
        var placedItem = new PlacedItem(placeableFeature, x, y);
        features.add(placedItem);
    }

    @Override
    public PlaceableFeaturePattern mirrorHorizontally() {
        PlaceableFeaturePattern fp;
        try {
            // super.clone is shallow, so fp shares the features list until it is replaced below;
            // without Cloneable this would throw.
            fp = (PlaceableFeaturePattern) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A new list of mirrored items replaces the shared one, each flipped against this
        // pattern's width, so the original pattern is unchanged.
        fp.features = features.stream().map(f -> f.mirrorHorizontally(this.width)).collect(Utils.toArrayList());
        return fp;
    }

}
