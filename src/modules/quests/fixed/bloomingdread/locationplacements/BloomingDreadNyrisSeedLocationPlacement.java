/*
 * Builds a small scene around a 2 by 2 spot near the map centre: a nyris_seed monster on the spot,
 * with up to four large bone features, up to six blood puddles of random size and up to two
 * turkeys around it. Placements are first gathered in a features list and a monsters list and only
 * handed to EntityCreationService at the end, features first. Each scatter attempt that finds no
 * tile is skipped, so these counts are maximums.
 */
package modules.quests.fixed.bloomingdread.locationplacements;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.FloorBloodService;
import dot.data.MapZone;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.SimpleLocationPlacement;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class BloomingDreadNyrisSeedLocationPlacement extends SimpleLocationPlacement {

    private static final long serialVersionUID = 1L;

    public BloomingDreadNyrisSeedLocationPlacement() {
        super("blooming_dread_nyris_seed");
    }
    @Override
    public void addToMap(GameContextService service,
                         OverworldLocation location, MapZone zone) {
        TileMap map = zone.map;

        TileSelectionService tileSelectionService = service.tileSelectionService;
        FloorBloodService floorBloodService = service.floorBloodService;
        EntityCreationService entityCreationService = service.entityCreationService;

        MapSize size = new MapSize(2,2);
        MapArea area = map.getArea().getCenterArea(50, 50);
        // Only one search is made, over a 50 by 50 centre area with a 2 by 2 footprint; if it
        // fails, nothing at all is placed.
        MapPosition spawnTile = tileSelectionService.selectSpawnTile(map, area, size);
        if (spawnTile == null) {
            Logger.information("Failed to select a nyris seed growth spot");
            return;
        }

        // Example: a spawn tile at (20, 30) gives a 7 by 7 area starting at (18, 28), which
        // reaches past the spot on every side.
        area = new MapArea(spawnTile.x - 2, spawnTile.y - 2, 7, 7);
        ArrayList<PlacedItem> features = new ArrayList<PlacedItem>();
        ArrayList<PlacedMonster> monsters = new ArrayList<PlacedMonster>();

        // The bone area and the blood area are both this area expanded by 3. The turkeys later
        // reuse bArea.
        MapArea bArea = area.expand(3);
        Feature bonesLarge = Feature.get("bones_large");
        for (int i = 0; i < 4; i++) {
            MapPosition bpos = tileSelectionService.selectSpawnTile(map, bArea);
            // A failed pick skips only this bone; the loop still makes all four tries.
            if (bpos == null) {continue;}
            PlaceableFeature placeableBones = new PlaceableFeature(bonesLarge);
            PlacedItem bitem = new PlacedItem(placeableBones, bpos.x, bpos.y);
            features.add(bitem);
        }

        MapArea bloodArea = area.expand(3);
        for (int i = 0; i < 6; i++) {
            MapPosition bpos = tileSelectionService.selectSpawnTile(map, bloodArea);
            if (bpos == null) {continue;}
            // Each puddle draws its own size from Utils.randInt(1, 5), and FloorBloodService turns
            // that size into a blood feature.
            int bloodPuddleSize = Utils.randInt(1, 5);
            Feature bloodFeature = floorBloodService.getBloodFeature(bloodPuddleSize);
            PlaceableFeature pt = new PlaceableFeature(bloodFeature);
            PlacedItem bitem = new PlacedItem(pt, bpos.x, bpos.y);
            features.add(bitem);
        }

        Monster monster = MonsterBank.instance.get("nyris_seed");
        // The seed gets a null area, unlike the turkeys, and sits on the exact tile found first.
        PlacedMonster pmonster = new PlacedMonster(monster, null, null, spawnTile, true);
        monsters.add(pmonster);

        monster = MonsterBank.instance.get("turkey");
        for (int i = 0; i < 2; i++) {
            // spawnTile is reused here. The seed's PlacedMonster was already built and still
            // refers to the earlier position object. Turkeys use the same 2 by 2 footprint as the
            // seed.
            spawnTile = tileSelectionService.selectSpawnTile(map, bArea, size);
            if (spawnTile == null) {continue;}
            pmonster = new PlacedMonster(monster, null, bArea, spawnTile, true);
            monsters.add(pmonster);
        }

        // When this point is reached, the monsters list always holds the seed, while the bones,
        // blood and turkeys may each be absent.
        entityCreationService.addFeatures2(zone, features);
        entityCreationService.addMonsters(zone, monsters);

    }
}
