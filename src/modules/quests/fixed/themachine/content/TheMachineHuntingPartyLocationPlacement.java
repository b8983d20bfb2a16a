/*
 * Places the hunting party scene on an overworld location's map. It finds a 3x3 spawn spot near
 * the map centre, scatters large bones and blood splatters around it, and puts two named
 * adventurer NPCs there, each with its own dialog key. Features and monsters are gathered into
 * lists first and handed to the entity creation service together at the end.
 */
package modules.quests.fixed.themachine.content;

import static dalrovel.localization.LocalizableText.T;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.FloorBloodService;
import dot.data.MapZone;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.SimpleLocationPlacement;
import dot.deployment.localization.JavaScanner;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class TheMachineHuntingPartyLocationPlacement extends SimpleLocationPlacement
{

	private static final long	serialVersionUID	= -3827414293146666752L;

	public TheMachineHuntingPartyLocationPlacement()
	{
		super("the_machine_hunting_party");
	}

	@Override
	public void addToMap(GameContextService gc, OverworldLocation location, MapZone mapZone)
	{
		TileMap map = mapZone.map;
		TileSelectionService tss = gc.tileSelectionService;
		FloorBloodService bs = gc.floorBloodService;
		EntityCreationService ms = gc.entityCreationService;

		MapSize platformSize = new MapSize(3, 3);

		// First try a 25x25 area around the centre of the map so the scene sits near the middle.
		MapArea search = map.getArea().getCenterArea(25, 25);
		MapPosition pos = tss.selectSpawnTile(map, search, platformSize);
		if (pos == null)
		{
			// Couldn't find a proper spot, try smaller padding?
			search = map.getArea().shrink(7);
			pos = tss.selectSpawnTile(map, search, platformSize);
		}
		if (pos == null)
		{
			// With no spot in either area, the location gets no scene at all.
			Logger.warning("Failed to select a Lamassu destruction spot");
			return;
		}
		// A 7x7 area starting two tiles up and left of the spot; for pos (40, 30) it spans x 38 to
		// 44 and y 28 to 34.
		MapArea area = new MapArea(pos.x - 2, pos.y - 2, 7, 7);

		ArrayList<PlacedItem> features = new ArrayList<>();
		ArrayList<PlacedMonster> monsters = new ArrayList<>();

		MapArea subArea = area.expand(3);
		Feature bones = Feature.get("bones_large");
		// Six large bone features, each at a spawn tile picked within the expanded area.
		for (int ix = 0; ix < 6; ix++)
		{
			MapPosition spot = tss.selectSpawnTile(map, subArea);
			PlaceableFeature placeable = new PlaceableFeature(bones);
			PlacedItem f = new PlacedItem(placeable, spot.x, spot.y);
			features.add(f);
		}

		subArea = area.expand(3);
		for (int ix = 0; ix < 12; ix++)
		{
			MapPosition spot = tss.selectSpawnTile(map, subArea);
			// Each of the twelve splatters picks a random blood level from 1 to 5 to choose its
			// blood feature.
			int level = Utils.randInt(1, 5);
			Feature blood = bs.getBloodFeature(level);
			PlaceableFeature placeable = new PlaceableFeature(blood);
			PlacedItem f = new PlacedItem(placeable, spot.x, spot.y);
			features.add(f);
		}


		// Both adventurers share this template and differ only in dialog key and name.
		Monster m = MonsterBank.instance.get("adventurer_tough");
		PlacedMonster pm;

		// Both NPCs use the same spawn spot pos and the expanded area from the blood loop.
		pm = new PlacedMonster(m, null, subArea, pos, true);
		pm.dialogKey = "the_machine_adventurer1_dialog";
		pm.npcType = NpcType.Adventurer;

		// The name is marked for localization with a translator note; entityName keeps the raw
		// string and entityNameText the localizable form.
		String name = JavaScanner.M("Phod", GameContextService.LocalizationDescription.__description__("Proper personal name of an adventurer NPC encountered during Behemoth Hunting Party\nquest.\n"));
		pm.entityName = name;
		pm.entityNameText = T(name);

		monsters.add(pm);

		pm = new PlacedMonster(m, null, subArea, pos, true);
		pm.dialogKey = "the_machine_adventurer2_dialog";
		pm.npcType = NpcType.Adventurer;

		name = JavaScanner.M("Greog", GameContextService.LocalizationDescription.__description__("Proper personal name of an adventurer NPC encountered during Behemoth Hunting Party\nquest.\n"));
		pm.entityName = name;
		pm.entityNameText = T(name);

		monsters.add(pm);

		ms.addFeatures2(mapZone, features);
		ms.addMonsters(mapZone, monsters);
	}
}
