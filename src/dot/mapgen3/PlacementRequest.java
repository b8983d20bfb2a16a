/*
 * Builds and carries out one request to place a feature, pattern or monster into a room's byte
 * reservation grid. Static factories build a request from bank keys or ready placeables, and the
 * fluent setters then change its location, padding, count, chance, mirroring and attached effects
 * before applyTo runs it. applyTo takes one of three paths: an exact position, tiling along a row
 * or column, or repeated FeaturePlacement.tryPlace calls. Horizontal mirroring is applied when
 * values are read (location, buffer, restrict area, x offsets and the prepared placeable), so the
 * stored fields stay unmirrored. When a getter supplies placeables, effects and the loot lock are
 * held on the request and added to each prepared placeable.
 */
package dot.mapgen3;

import dot.Logger;
import dot.data.dungeons.Dungeon;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.patterns.PlaceableFeaturePattern;
import dot.mapgen3.patterns.PlaceableMonster;
import dot.mapgen4.FeaturePositionFinder;
import dot.mapgen4.FeatureSpaceReserver;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * One request holds either a fixed placeable or a getter that yields a new one per attempt or
 * tile, and it records what was placed in result.
 */
public class PlacementRequest {
    public PlacementLocation location;
    public PlacementBuffer buffer;
    public int edgeAlignment;
    private boolean tileVertically;
    private int tileStartX;
    private int tileStartY;
    /**
     * Read only on the Exact path, relative to the restrict area; the atLocation overloads set it.
     */
    private MapPosition position;
    /**
     * Number of tryPlace attempts on the default path; the constructor sets 1.
     */
    private int placeMany;
    private double chanceToPlace;
    private Placeable placeable;
    /**
     * When set, placeable is replaced on every nextPlaceable call; when null, the single placeable
     * is reused for every attempt.
     */
    private IPlaceableGetter placeableGetter;
    private boolean tileHorizontally;
    /**
     * Stays null until an applyTo call gets past the chance roll; each such call replaces it.
     */
    public PlacementRequestResult result;
    /**
     * Null means the whole room; getRestrictArea stores the first room's area here, and later
     * calls reuse it.
     */
    private MapArea restrictArea;
    public int preferredAdjacency;
    private boolean forceReservationCheck;
    private boolean againstWallOnly;
    /**
     * Stored inverted by withTileReservation; it is read by both tiling loops and passed to
     * FeaturePlacement on the exact path.
     */
    private boolean skipTileReservation;
    /**
     * Cache of placeable after mirroring and after the request's effects have been added; cleared
     * only when the getter draws a new placeable.
     */
    private Placeable placeablePrepared;
    // effects and loot lock applied to placeables produced by the getter
    private final ArrayList<ImmediateEffectReference> immediateEffects = new ArrayList<>();
    private final ArrayList<ImmediateEffectReference> onDeathEffects = new ArrayList<>();
    private boolean lootLock;
    private boolean mirrorHorizontally;

    /**
     * Draws a fresh placeable only when a getter exists; without one, the same prepared placeable
     * comes back, so repeated placement reuses one object.
     */
    public Placeable nextPlaceable() {
        if (placeableGetter != null) {
            placeable = placeableGetter.get();
            placeablePrepared = null;
        }
        return currentPlaceable();
    }

    /**
     * Builds the prepared placeable once and caches it, so effects and the loot lock are added to
     * a given instance only once, however often this is called.
     */
    public Placeable currentPlaceable() {
        if (placeablePrepared != null) {
            return placeablePrepared;
        }
        // A getter-based request starts with a null placeable, so the first call here draws one
        // through nextPlaceable, which then calls back into this method.
        if (placeable == null && placeableGetter != null) {
            return nextPlaceable();
        }
        if (placeable == null) {
            Logger.warning("No placeable to place.");
            return null;
        }
        // Without mirroring, the prepared placeable is the same object as placeable, so the
        // effects added below change that object itself.
        placeablePrepared = placeable;
        if (mirrorHorizontally) {
            placeablePrepared = placeablePrepared.mirrorHorizontally();
        }
        if (placeablePrepared instanceof PlaceableFeature) {
            PlaceableFeature pf = (PlaceableFeature)placeablePrepared;
            // These lists are only filled on getter-based requests; the fluent setters add to
            // fixed features directly.
            pf.immediateEffects.addAll(immediateEffects);
            pf.onDeathEffects.addAll(onDeathEffects);
            if (lootLock) {
                pf.isLootLocked = true;
            }
        }
        return placeablePrepared;
    }

    /**
     * The padding setters write into buffer's fields, so the passed buffer goes through copy() and
     * is not shared with constants such as PlacementBuffer.None.
     */
    public PlacementRequest(Placeable feature, PlacementLocation location, PlacementBuffer piecePaddingBuffor) {
        this.placeable = feature;
        this.location = location;
        buffer = piecePaddingBuffor.copy();
        this.edgeAlignment = 0;
        this.placeMany = 1;
        this.tileVertically = false;
        this.chanceToPlace = 1.0;
    }

    /**
     * Returns the CreaturePlacementRequest subtype with only the monster key filled in; unlike
     * placeMonster, no MonsterBank lookup happens here.
     */
    public static CreaturePlacementRequest placeCreature(String creatureKey) {
        CreaturePlacementRequest req = new CreaturePlacementRequest();
        req.monsterKey = creatureKey;
        return req;
    }

    /**
     * Looks the key up in FeatureBank and wraps it as a single PlaceableFeature, centred with no
     * padding.
     */
    public static PlacementRequest placePattern(String patternKey) {
        Feature p = FeatureBank.instance.getSafe(patternKey);
        PlaceableFeature pf = new PlaceableFeature(p);
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    public static PlacementRequest placePattern(Placeable placeable) {
        return new PlacementRequest(placeable, PlacementLocation.Center, PlacementBuffer.None);
    }
    /**
     * Sets showFull on the passed placeable, and on every feature nested inside it, before
     * wrapping.
     */
    public static PlacementRequest placePatternFull(Placeable placeable) {
        markFull(placeable);
        return new PlacementRequest(placeable, PlacementLocation.Center, PlacementBuffer.None);
    }

    /**
     * Walks down through patterns: each placed item of a pattern gives its features, and each of
     * those is marked in turn, so nesting of any depth is covered.
     */
    private static void markFull(Placeable placeable) {
        if (placeable instanceof PlaceableFeature) {
            ((PlaceableFeature)placeable).showFull = true;
        }
        if (placeable instanceof PlaceableFeaturePattern) {
            for (PlacedItem item : ((PlaceableFeaturePattern)placeable).features) {
                ArrayList<PlaceableFeature> features = item.getFeatures();
                for (PlaceableFeature pf: features) {
                    markFull(pf);
                }
            }
        }
    }

    public static PlacementRequest placeInteractableFeature(String featureKey, String interactionKey, Params params) {
        Feature p = FeatureBank.instance.getSafe(featureKey);
        ImmediateEffect iae = ImmediateEffectBank.instance.get(interactionKey);
        PlaceableFeature pf = new PlaceableFeature(p, iae, params);
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    public static PlacementRequest placeInteractableFeature(String featureKey, String interactionKey) {
        Feature p = FeatureBank.instance.getSafe(featureKey);
        ImmediateEffect iae = ImmediateEffectBank.instance.get(interactionKey);
        PlaceableFeature pf = new PlaceableFeature(p, iae);
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    /**
     * Changes the caller's placeable object rather than a copy.
     */
    public static PlacementRequest placeFeatureFull(PlaceableFeature placeable) {
        placeable.showFull = true;
        return new PlacementRequest(placeable, PlacementLocation.Center, PlacementBuffer.None);
    }
    public static PlacementRequest placeFeatureFull(Feature feature) {
        PlaceableFeature pf = new PlaceableFeature(feature);
        pf.showFull = true;
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }
    public static PlacementRequest placeFeatureFull(String featureKey) {
        Feature p = FeatureBank.instance.getSafe(featureKey);
        PlaceableFeature pf = new PlaceableFeature(p);
        pf.showFull = true;
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }
    public static PlacementRequest placeFeature(PlaceableFeature placeable) {
        return new PlacementRequest(placeable, PlacementLocation.Center, PlacementBuffer.None);
    }
    /**
     * The request starts with a null placeable; the first one is drawn lazily by currentPlaceable,
     * and later ones by each attempt or tile step.
     */
    public static PlacementRequest placeFeature(IPlaceableGetter feature) {
        PlacementRequest prq = new PlacementRequest(null, PlacementLocation.Center, PlacementBuffer.None);
        prq.placeableGetter = feature;
        return prq;
    }

    public static PlacementRequest placeFeature(String featureKey, Dungeon subzone) {
        Feature p = FeatureBank.instance.getSafe(featureKey);
        PlaceableFeature pf = new PlaceableFeature(p);
        pf.subZone = subzone;
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    public static PlacementRequest placeFeature(String featureKey, Dungeon subZone, String conditionKey) {
        Feature p = FeatureBank.instance.getSafe(featureKey);
        PlaceableFeature pf = new PlaceableFeature(p);
        pf.subZone = subZone;
        pf.subZoneConditionKey = conditionKey;
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    public static PlacementRequest placeFeature(Feature feature) {
        PlaceableFeature pf = new PlaceableFeature(feature);
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }
    /**
     * Unlike the other key-based factories, this one looks up with getSafeWithWarning.
     */
    public static PlacementRequest placeFeature(String featureKey) {
        Feature feature = FeatureBank.instance.getSafeWithWarning(featureKey);
        PlaceableFeature pf = new PlaceableFeature(feature);
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    public static PlacementRequest placeMonster(String monsterKey) {
        PlaceableMonster pm = new PlaceableMonster(MonsterBank.instance.get(monsterKey));
        return new PlacementRequest(pm, PlacementLocation.Center, PlacementBuffer.None);
    }

    /**
     * The loot table is assigned after construction, so it sits alongside the interaction effect
     * on the same feature.
     */
    public static PlacementRequest placeInteractableFeature(String featureKey, String lootTableKey, String interactionKey) {
        LootTable lt = LootTableBank.instance.get(lootTableKey);
        ImmediateEffect iae = ImmediateEffectBank.instance.get(interactionKey);
        Feature p = FeatureBank.instance.getSafe(featureKey);
        PlaceableFeature pf = new PlaceableFeature(p, iae);
        pf.lootTable = lt;
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    /**
     * Getter-based requests keep the effect on the request for each later prepared placeable;
     * fixed features get it at once; any other placeable kind is ignored. A key that resolves to
     * null adds nothing.
     */
    public PlacementRequest withEffect(String interactionKey) {
        if (placeableGetter != null) {
            ImmediateEffect iae = ImmediateEffectBank.instance.getSafeWithWarning(interactionKey);
            if (iae != null) {
                immediateEffects.add(new ImmediateEffectReference(iae));
            }
            return this;
        }
        if (placeable instanceof PlaceableFeature) {
            PlaceableFeature pf = (PlaceableFeature)placeable;
            ImmediateEffect iae = ImmediateEffectBank.instance.getSafeWithWarning(interactionKey);
            if (iae != null) {
                pf.immediateEffects.add(new ImmediateEffectReference(iae));
            }
            return this;
        }
        return this;
    }

    /**
     * Same routing as the key overload, but the reference is added as given, with no null check.
     */
    public PlacementRequest withEffect(ImmediateEffectReference effect) {
        if (placeableGetter != null) {
            immediateEffects.add(effect);
            return this;
        }
        if (placeable instanceof PlaceableFeature) {
            PlaceableFeature pf = (PlaceableFeature)placeable;
            pf.immediateEffects.add(effect);
        }
        return this;
    }

    /**
     * Routes death effects the same way withEffect routes immediate effects: onto the request for
     * getters, onto the feature for fixed features, otherwise ignored.
     */
    public PlacementRequest withDeathEffect(String interactionKey) {
        if (placeableGetter != null) {
            ImmediateEffect iae = ImmediateEffectBank.instance.getSafeWithWarning(interactionKey);
            if (iae != null) {
                onDeathEffects.add(new ImmediateEffectReference(iae));
            }
            return this;
        }
        if (placeable instanceof PlaceableFeature) {
            PlaceableFeature pf = (PlaceableFeature)placeable;
            ImmediateEffect iae = ImmediateEffectBank.instance.getSafeWithWarning(interactionKey);
            if (iae != null) {
                pf.onDeathEffects.add(new ImmediateEffectReference(iae));
            }
            return this;
        }
        return this;
    }

    /**
     * With a getter, the flag is kept and set on each prepared feature; a fixed feature is locked
     * at once.
     */
    public PlacementRequest withLootLock() {
        if (placeableGetter != null) {
            lootLock = true;
            return this;
        }
        if (placeable instanceof PlaceableFeature) {
            PlaceableFeature pf = (PlaceableFeature)placeable;
            pf.isLootLocked = true;
            return this;
        }
        return this;
    }

    /**
     * A null loot table key falls back to a plain feature with no table.
     */
    public static PlacementRequest placeLootableFeature(Feature instance, String lootTableKey) {
        if (lootTableKey == null) {
            return placeFeature(instance);
        }
        PlaceableFeature pf = new PlaceableFeature(instance, LootTableBank.instance.get(lootTableKey));
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }
    /**
     * The bank lookup happens before the null check, so the feature is resolved even when no loot
     * table is given.
     */
    public static PlacementRequest placeLootableFeature(String featureKey, String lootTableKey) {
        Feature p = FeatureBank.instance.getSafe(featureKey);
        if (lootTableKey == null) {
            return placeFeature(p);
        }
        PlaceableFeature pf = new PlaceableFeature(p, LootTableBank.instance.get(lootTableKey));
        return new PlacementRequest(pf, PlacementLocation.Center, PlacementBuffer.None);
    }

    /**
     * Switches the request to the Exact path, which skips placeMany and tiling; the flag chooses
     * placeExactWithReservationCheck over placeExact.
     */
    public PlacementRequest atLocation(int x, int y, boolean forceCheckReservation) {
        position = new MapPosition(x,y);
        location = PlacementLocation.Exact;
        this.forceReservationCheck = forceCheckReservation;
        return this;
    }
    /**
     * Leaves forceReservationCheck as it was.
     */
    public PlacementRequest atLocation(int x, int y) {
        position = new MapPosition(x,y);
        location = PlacementLocation.Exact;
        return this;
    }

    public PlacementRequest atLocation(MapPosition position) {
        this.position = position;
        location = PlacementLocation.Exact;
        return this;
    }

    /**
     * Choosing Exact here without setting a position through another overload leaves position null
     * for _applyToExact.
     */
    public PlacementRequest atLocation(PlacementLocation location) {
        this.location = location;
        return this;
    }

    /**
     * Needs a fixed PlaceableFeature: getter-based requests have a null placeable and throw here,
     * and so do monsters and patterns.
     */
    public PlacementRequest withLoot(String lootTableKey, int refreshDeltaTime) {
        if (placeable == null) {
            throw new RuntimeException("Attempt to add loottable without a feature specified");
        }
        if (!(placeable instanceof PlaceableFeature)) {
            throw new RuntimeException("Attempt to add loottable to a placeable item that is not a feature");
        }
        PlaceableFeature pf = (PlaceableFeature)placeable;
        pf.lootTable =  LootTableBank.instance.get(lootTableKey);
        pf.lootRefreshHours = refreshDeltaTime;
        return this;
    }

    /**
     * A null key returns at once, before the feature checks, so it never throws.
     */
    public PlacementRequest withLoot(String lootTableKey) {
        if (lootTableKey == null) return this;
        if (placeable == null) {
            throw new RuntimeException("Attempt to add loottable without a feature specified");
        }
        if (!(placeable instanceof PlaceableFeature)) {
            throw new RuntimeException("Attempt to add loottable to a placeable item that is not a feature");
        }
        PlaceableFeature pf = (PlaceableFeature)placeable;
        pf.lootTable =  LootTableBank.instance.get(lootTableKey);
        return this;
    }

    public PlacementRequest tileVertically() {
        tileVertically = true;
        return this;
    }

    public PlacementRequest tileHorizontally() {
        tileHorizontally = true;
        return this;
    }

    /**
     * Sets all four sides of this request's own buffer copy, overwriting whatever the factory's
     * buffer held.
     */
    public PlacementRequest withPadding(int pad) {
        buffer.north = pad;
        buffer.east = pad;
        buffer.south = pad;
        buffer.west = pad;
        return this;
    }

    public PlacementRequest withEdgeAlignment(int edgePlacementRequirement) {
        edgeAlignment = edgePlacementRequirement;
        return this;
    }

    public PlacementRequest withSouthPadding(int pad) {
        buffer.south = pad;
        return this;
    }

    public PlacementRequest withNorthPadding(int pad) {
        buffer.north = pad;
        return this;
    }

    public PlacementRequest withEastPadding(int pad) {
        buffer.east = pad;
        return this;
    }

    public PlacementRequest withWestPadding(int pad) {
        buffer.west = pad;
        return this;
    }

    /**
     * The count is rolled once here, not on each applyTo, so reusing the request repeats the same
     * count.
     */
    public PlacementRequest placeMany(int min, int max) {
        placeMany = Utils.randInt(min, max);
        return this;
    }

    public PlacementRequest withChanceToPlace(double chanceToPlace) {
        this.chanceToPlace = chanceToPlace;
        return this;
    }

    /**
     * A false filter sets the chance to zero, so applyTo goes through Utils.roll with 0.0; a true
     * filter keeps any chance set earlier.
     */
    public PlacementRequest placeIf(boolean filter) {
        if (!filter) {
            chanceToPlace = 0.0;
        }
        return this;
    }

    /**
     * Used only on the default path; the Exact and tiling paths ignore it.
     */
    public PlacementRequest placeMany(int amount) {
        placeMany = amount;
        return this;
    }

    /** Generates instructions to place a piece on the north and south walls. */
    public static ArrayList<PlacementRequest> northSouth(Placeable feature_horizontal) {
        // Each wall piece gets one tile of padding on its side facing into the room.
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature_horizontal, PlacementLocation.NorthEdge, PlacementBuffer.South1));
        placements.add(new PlacementRequest(feature_horizontal, PlacementLocation.SouthEdge, PlacementBuffer.North1));
        return placements;
    }

    /**
     * The buffer named east goes with the west-edge piece and the one named west with the
     * east-edge piece, matching the East1/West1 pairing in the overload below.
     */
    public static ArrayList<PlacementRequest> northEastWest(Placeable feature_north, Placeable feature_west, Placeable feature_east, int padding) {
        PlacementBuffer east = new PlacementBuffer(padding, 1, 0, 0);
        PlacementBuffer west = new PlacementBuffer(padding, 0, 0, 1);
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature_north, PlacementLocation.NorthEdge, PlacementBuffer.South1));
        placements.add(new PlacementRequest(feature_west, PlacementLocation.WestEdge, east));
        placements.add(new PlacementRequest(feature_east, PlacementLocation.EastEdge, west));
        return placements;
    }


    public static ArrayList<PlacementRequest> northEastWest(Placeable feature_horizontal, Placeable feature_vertical) {
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature_horizontal, PlacementLocation.NorthEdge, PlacementBuffer.South1));
        placements.add(new PlacementRequest(feature_vertical, PlacementLocation.WestEdge, PlacementBuffer.East1));
        placements.add(new PlacementRequest(feature_vertical, PlacementLocation.EastEdge, PlacementBuffer.West1));
        return placements;
    }

    public static ArrayList<PlacementRequest> northEastWestSouth(Placeable feature) {
        // Passes the same placeable for both orientations, so all four requests hold one object.
        return northEastWestSouth(feature, feature);
    }

    public static ArrayList<PlacementRequest> northEastWestSouth(Placeable feature_horizontal, Placeable feature_vertical) {
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature_horizontal, PlacementLocation.NorthEdge, PlacementBuffer.South1));
        placements.add(new PlacementRequest(feature_vertical, PlacementLocation.WestEdge, PlacementBuffer.East1));
        placements.add(new PlacementRequest(feature_vertical, PlacementLocation.EastEdge, PlacementBuffer.West1));
        placements.add(new PlacementRequest(feature_horizontal, PlacementLocation.SouthEdge, PlacementBuffer.North1));
        return placements;
    }

    /**
     * Uses ExactCenter with no buffer, unlike center, which uses Center with Perim1.
     */
    public static ArrayList<PlacementRequest> exactcenter(Placeable feature) {
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature, PlacementLocation.ExactCenter, PlacementBuffer.None));
        return placements;
    }

    /**
     * Places pieces that prefer to be placed in the center
     */
    public static ArrayList<PlacementRequest> center(Placeable feature) {
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature, PlacementLocation.Center, PlacementBuffer.Perim1));
        return placements;
    }

    public static ArrayList<PlacementRequest> center(Placeable feature, PlacementBuffer buffer) {
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature, PlacementLocation.Center, buffer));
        return placements;
    }

    public static ArrayList<PlacementRequest> north(Placeable feature) {
        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature, PlacementLocation.NorthEdge, PlacementBuffer.South1));
        return placements;
    }

    /**
     * Replaces the fixed South1 buffer of the overload above with one built from the padding
     * argument.
     */
    public static ArrayList<PlacementRequest> north(Placeable feature, int padding) {
        PlacementBuffer buffer = new PlacementBuffer(0, padding, 1, padding);

        ArrayList<PlacementRequest> placements = new ArrayList<>();
        placements.add(new PlacementRequest(feature, PlacementLocation.NorthEdge, buffer));
        return placements;
    }

    /**
     * Places the feature within the given area and adds the results to the room. Returns false if placement failed.
     */
    public boolean applyTo(byte[][] reservation, MapRoom room, MapArea area) {
        // The temporary room has this area's position and size, so an unset restrict area becomes
        // this area. Its features reach the real room only on success; a skip by the chance roll
        // also returns true but adds nothing.
        MapRoom fakeRoom = new MapRoom();
        fakeRoom.position = area.position.toVector();
        fakeRoom.size = area.size;
        boolean result = applyTo(reservation, fakeRoom);
        if (result) {
            room.features.addAll(fakeRoom.features);
            room.monsters.addAll(fakeRoom.monsters);
        }
        return result;
    }

    /**
     * Gives the first placed item's absolute position and its offset from the owner room; for
     * example, an item at (12,7) in a room positioned at (10,5) gives a localPosition of (2,2).
     */
    public PlacementRequestSimpleResult applyToWithResult(byte[][] reservation, MapRoom ownerRoom) {
        boolean isSuccess = applyTo(reservation, ownerRoom);
        PlacementRequestSimpleResult data = new PlacementRequestSimpleResult();
        data.isSuccess = isSuccess;
        // result stays unset when the chance roll skipped placement
        data.placedItem = result != null ? result.getFirst() : null;
        if (data.placedItem == null) {
            return data;
        }
        data.position = data.placedItem.position;
        // The room position is cast to int, so any fractional part of the room vector is dropped.
        data.localPosition = data.position.shift(-(int)ownerRoom.position.x, -(int)ownerRoom.position.y);
        return data;
    }

    public PlacementRequest withAreaRestriction(MapRoom room) {
        restrictArea = room.mapArea();
        return this;
    }

    public PlacementRequest withAreaRestriction(MapArea area) {
        restrictArea = area;
        return this;
    }

    public boolean applyTo(byte[][] reservation, MapRoom room) {
        // A failed roll counts as success: true is returned with no placement, and result is left
        // from any earlier call.
        if (chanceToPlace < 1.0) {
            if (!Utils.roll(chanceToPlace)) {
                return true;
            }
        }

        result = new PlacementRequestResult();

        // Exact is checked before tiling, so an exact request ignores tileVertically,
        // tileHorizontally and placeMany.
        if (location == PlacementLocation.Exact) {
            return _applyToExact(reservation, room);
        }

        // The tiling paths always report success, even if no tile fitted; callers can check
        // anyPlacements instead.
        if (tileVertically) {
            _applyToTileVertically(reservation, room);
            return true;
        }
        if (tileHorizontally) {
            _applyToTileHorizontally(reservation, room);
            return true;
        }

        MapArea restrictAreaFinal = this.getRestrictArea(room);

        boolean success = false;
        // The request succeeds if any single attempt succeeds. A new placeable is drawn between
        // attempts but not after the last, so placeMany=3 draws twice more, after attempts 0 and
        // 1.
        for (int i = 0; i < placeMany; i++) {
            boolean currentSuccess = FeaturePlacement.tryPlace(reservation, false,  result, restrictAreaFinal,this, 1);
            if (currentSuccess) {
                success = true;
            }
            if (i + 1 < placeMany) {
                nextPlaceable();
            }
        }

        // Only the default path adds items here; the exact and tiling paths add their own items to
        // the room.
        room.features.addAll(result.placedItems);

        if (success == false) {
            return false;
        }

        return true;
    }

    /**
     * With mirroring, x is reflected within the width using the current placeable's width, so the
     * piece's far edge lands where its near edge was; without mirroring, x is returned unchanged.
     */
    public int getLocalX(int width, int x) {
        if (mirrorHorizontally) {
            Placeable item = currentPlaceable();
            return MapArea.mirrorHorizontally(0, width, x, item.width);
        }
        return x;
    }

    public int getLocalX(MapArea area, int x) {
        return getLocalX(area.size.width, x);
    }

    public int getLocalX(MapRoom room, int x) {
        int width = room.getWidth();
        return getLocalX(width, x);
    }

    /**
     * An explicit restriction is mirrored within the room's area; the default whole-room area is
     * stored and returned as is.
     */
    public MapArea getRestrictArea(MapRoom room) {
        if (restrictArea == null) {
            restrictArea = room.mapArea();
            return restrictArea;
        }
        if (mirrorHorizontally) {
            MapArea controlArea = room.mapArea();
            return controlArea.mirrorHorizontally(restrictArea);
        }
        return restrictArea;
    }

    /**
     * Returns a mirrored buffer, leaving the stored buffer as it is.
     */
    public PlacementBuffer getBuffer() {
        if (mirrorHorizontally) {
            return buffer.mirrorHorizontally();
        }
        return buffer;
    }

    public PlacementLocation getLocation() {
        if (mirrorHorizontally) {
            return PlacementLocation.mirrorHorizontally(location);
        }
        return location;
    }

    /**
     * Runs the wall check first and returns false before any placement if it fails. Only x is
     * mirrored, relative to the restrict area's width; y is passed as given.
     */
    private boolean _applyToExact(byte[][] reservation, MapRoom room) {
        MapArea restrictAreaFinal = getRestrictArea(room);

        PlacementBuffer bufferFinal = getBuffer();

        if (againstWallOnly) {
            boolean againstWallSuccess = againstWallCheck(reservation, restrictAreaFinal);
            if (!againstWallSuccess) {
                return false;
            }
        }

        int position_relative_x = getLocalX(restrictAreaFinal, position.x);

        if (forceReservationCheck) {
            boolean success = FeaturePlacement.placeExactWithReservationCheck(reservation, skipTileReservation, result, this, restrictAreaFinal, bufferFinal, position_relative_x, position.y);
            room.features.addAll(result.placedItems);
            return success;
        }

        boolean success = FeaturePlacement.placeExact(reservation, skipTileReservation, result, this, restrictAreaFinal, bufferFinal, position_relative_x, position.y);

        room.features.addAll(result.placedItems);
        return success;
    }

    /**
     * Checks the reservation row just above the piece's top edge, across the piece's width, with
     * the grid indexed [x][y]. For an area at x1=4, y1=2, position (3,1) and width 2 without
     * mirroring: touchPointY=2+1-1=2, touchPointX=4+3=7, so cells [7][2] and [8][2] are tested.
     * Points outside the grid return false.
     */
    private boolean againstWallCheck(byte[][] reservation, MapArea area) {
        Placeable placeAble = currentPlaceable();
        int reservationWidth = reservation.length;
        int reservationHeight = reservation[0].length;
        int touchPointY = area.y1() + position.y - 1;
        if (touchPointY >= reservationHeight || touchPointY < 0) {
            return false;
        }
        int touchPointX = area.x1() + getLocalX(area , position.x);
        int width = placeAble.width;
        if (touchPointX + width > reservationWidth || touchPointX < 0) {
            return false;
        }
        // every tile along the row just above must hold reservation value 3
        for (int x = 0; x < width; x++) {
            int xOff = touchPointX + x;
            if (reservation[xOff][touchPointY] != 3) {
                return false;
            }
        }
        return true;
    }

    private void _applyToTileHorizontally(byte[][] reservation, MapRoom room) {
        // maxX comes from the first placeable's width and stays fixed, even if later placeables
        // drawn by the getter differ in size.
        Placeable f = currentPlaceable();
        PlacementBuffer buffer = getBuffer();
        // The larger of the west and east padding is used as the gap between tiles.
        int padBetween = Math.max(buffer.west, buffer.east);

        boolean isFirstPlaced = false;
        // The row is fixed at the room's top plus tileStartY; only x moves, and only x is
        // mirrored.
        int _y = room.getY() + tileStartY;

        int _x = tileStartX;
        int maxX = room.size.width - f.width;

        while (_x < maxX) {
            int _x_addition = getLocalX(room, _x);
            int hx = room.getX() + _x_addition;
            // FeaturePositionFinder only checks the spot; the space is reserved separately below
            // unless tile reservation is off.
            boolean canPlace = FeaturePositionFinder.tryPlace(reservation, f, hx, _y, buffer);
            if (canPlace) {
                isFirstPlaced = true;
                PlacedItem continuousFeature = new PlacedItem(f, hx, _y);
                room.features.add(continuousFeature);
                result.placedItems.add(continuousFeature);
                if (!skipTileReservation) {
                    FeatureSpaceReserver.reserveSpace(reservation, continuousFeature, buffer);
                }
            }

            // move forward
            if (!isFirstPlaced) {
                _x++;
            } else {
                _x += f.width + padBetween;
            }

            // A new placeable is drawn only when another iteration will run, so the getter is not
            // asked for a placeable that would go unused.
            if (_x < maxX) {
                f = nextPlaceable();
            }
        }
    }

    private void _applyToTileVertically(byte[][] reservation, MapRoom room) {
        // Mirrors the vertical version of horizontal tiling: the column x is mirrored once from
        // tileStartX, and y advances from tileStartY.
        Placeable f = currentPlaceable();
        PlacementBuffer buffer = getBuffer();
        // The gap between tiles is the larger of the north and south padding; with height 3 and
        // gap 2, each step after the first fit moves y by 5.
        int padBetween = Math.max(buffer.north, buffer.south);

        boolean isFirstPlaced = false;
        int hx = room.getX() + getLocalX(room, tileStartX);
        int maxY = room.size.height - f.height;

        int _y = tileStartY;
        while (_y < maxY) {
            int hy = room.getY() + _y;
            boolean canPlace = FeaturePositionFinder.tryPlace(reservation, f, hx, hy, buffer);
            if (canPlace) {
                isFirstPlaced = true;
                PlacedItem continuousFeature = new PlacedItem(f, hx, hy);
                room.features.add(continuousFeature);
                result.placedItems.add(continuousFeature);
                if (!this.skipTileReservation) {
                    FeatureSpaceReserver.reserveSpace(reservation, continuousFeature, buffer);
                }
            }

            // move forward
            if (!isFirstPlaced) {
                _y++;
            } else {
                _y += f.height + padBetween;
            }

            if (_y < maxY) {
                f = nextPlaceable();
            }
        }
    }

    /**
     * Offsets from the room origin, read only by the two tiling paths.
     */
    public PlacementRequest startingAt(int x, int y) {
        tileStartX = x;
        tileStartY = y;
        return this;
    }

    /**
     * False before any applyTo, after a call the chance roll skipped, and when nothing fitted.
     */
    public boolean anyPlacements() {
        if (result == null) {
            return false;
        }
        if (result.placedItems.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Only a fixed PlaceableFeature gets the flag; getter-based and non-feature requests ignore
     * it.
     */
    public PlacementRequest withFlag(String key, String value) {
        if (placeable instanceof PlaceableFeature) {
            PlaceableFeature pf = (PlaceableFeature)placeable;
            pf.flags.put(key, value);
        }
        return this;
    }

    public PlacementRequest setLootAsOwned() {
        withFlag("is_owned", "true");
        return this;
    }

    /**
     * Logs a warning and changes nothing unless the fixed placeable is a PlaceableFeature, so
     * getter-based requests are skipped too.
     */
    public PlacementRequest withZoneChange(Dungeon zone, boolean isLocked, String conditionKey, Params params) {
        if (placeable instanceof PlaceableFeature == false) {
            Logger.warning("Attempt to set subzone on non-placeable feature");
            return this;
        }
        PlaceableFeature pf = (PlaceableFeature)placeable;
        pf.subZone = zone;
        pf.subZoneConditionKey = conditionKey;
        pf.subZoneConditionParams = params;
        pf.subZoneIsLocked = isLocked;
        return this;
    }

    public PlacementRequest withPreferredAdjacency(int preferredAdjacency) {
        this.preferredAdjacency =  preferredAdjacency;
        return this;
    }

    /**
     * Checked only on the Exact path, inside _applyToExact.
     */
    public PlacementRequest againstWallOnly() {
        this.againstWallOnly = true;
        return this;
    }

    /**
     * Passing false keeps placed tiles out of the reservation grid, so later requests may overlap
     * them.
     */
    public PlacementRequest withTileReservation(boolean on) {
        skipTileReservation = !on;
        return this;
    }

    /**
     * Set this before the first currentPlaceable call: the prepared placeable is cached, and
     * changing this flag later does not rebuild it.
     */
    public PlacementRequest mirrorHorizontally(boolean on) {
        mirrorHorizontally = on;
        return this;
    }
}
