/*
 * Fills one desert island with two beetle kinds from MonsterBank: first a rolled number of
 * "sandshell_titan" monsters, then a rolled number of "sandshell_prowler" monsters. execute takes
 * the island's bounding area and passes it to spawnCreatures. spawnCreatures builds a position
 * validator over the island's tiles and asks the tile selection service for one spawn tile per
 * monster. A kind stops early when no tile comes back.
 */
package modules.dungeon.mapEvents.desert.creatures;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapIsland;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator4;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import modules.dungeon.mapEvents.desert.DesertIslandDecorator;

public class DesertIslandDecoratorBeetles implements DesertIslandDecorator {

    @Override
    public void execute(MapIsland island, MapGenContext context) {
        MapArea boundingArea = MapUtil.getBoundingArea(island.tiles);
        // Add creatures
        spawnCreatures(island, context, boundingArea);
    }

    private void spawnCreatures(MapIsland island, MapGenContext context, MapArea boundingArea) {
        TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
        // Validate position
        boolean[][] validTiles = new boolean[context.width][context.height];
        // Only the island's own tiles are marked true in a grid the size of the whole map, and the
        // validator is built from that grid.
        MapUtil.set(validTiles, island.tiles, true);
        SpawnMapPositionValidator4 positionValidator = new SpawnMapPositionValidator4(context, validTiles);

        // Titans
        int minTitan = 0, maxTitan = 0;
        boolean hasTitans = Utils.roll(0.3);
        if (hasTitans) {
            minTitan++;
            maxTitan += 2;
        }
        // Without titans both bounds stay 0, so titans is 0. With titans the range is 1 to 2.
        int titans = Utils.randInt(minTitan, maxTitan);
        
        // Prowlers
        int minProwler = 2, maxProwler = 5;
        // Usually fewer prowlers when titans are present
        if (hasTitans && Utils.roll(0.65)) {
            minProwler--;
            maxProwler -= 2;
        }
        boolean isExtraInfested = Utils.roll(0.3);
        if(isExtraInfested) {
            maxProwler += 2;
            minProwler += 2;
        }
        // Worked ranges: 2–5 by default, 1–3 after the titan reduction, 4–7 when only the extra
        // infestation applies, and 3–5 when both apply.
        int prowlers = Utils.randInt(minProwler, maxProwler);

        Monster titanType = MonsterBank.instance.get("sandshell_titan");
        // Titans are placed before prowlers, so they pick from the tiles first. Both loops share
        // the one validator and bounding area.
        for (int x = 0 ; x < titans ; x++) {
            MapPosition selectedTile = tileSelectionService.selectSpawnTile(context, boundingArea, positionValidator);
            // A null tile ends titan placement early. The prowler loop still runs.
            if (selectedTile == null) break;

            // The same bounding area serves for tile selection and as the third PlacedMonster
            // argument.
            PlacedMonster placedMonster = new PlacedMonster(titanType, null, boundingArea, selectedTile, true);
            context.addMonster(placedMonster);
        }
        
        Monster prowlerType = MonsterBank.instance.get("sandshell_prowler");
        for (int x = 0 ; x < prowlers ; x++) {
            MapPosition selectedTile = tileSelectionService.selectSpawnTile(context, boundingArea, positionValidator);
            // Fewer prowlers than rolled appear if the selector runs out of tiles.
            if (selectedTile == null) break;

            PlacedMonster placedMonster = new PlacedMonster(prowlerType, null, boundingArea, selectedTile, true);
            context.addMonster(placedMonster);
        }
    }

}
