/*
 * Puts the stolen staff quest item into the loot of a gremlin hut in a map zone. addToMap gathers
 * the zone's monster entities whose monster is either gremlin hut type and picks one at random.
 * When that pick yields null, it builds a new first-type hut on a walkable spot and adds it to the
 * zone instead. In both cases addLoot adds one staff stack, flagged as a quest item, to the hut's
 * loot. checkRequirements checks both hut monster ids against the monster bank.
 */
package modules.quests.fixed.artifacts.locationplacements;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.SimpleLocationPlacement;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.engine.component.EventReferenceComponent;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.List;
import java.util.stream.Collectors;

public class GremlinsWithStolenStaffLocationPlacement extends SimpleLocationPlacement implements IHasRequirements {

	private static final long serialVersionUID = 1L;

	public GremlinsWithStolenStaffLocationPlacement() {
		super("gremlins_with_stolen_staff");
	}

	@Override
	public void addToMap(GameContextService service, OverworldLocation location, MapZone zone) {

		TileMap map = zone.map;
		EntityCreationService entityCreationService = service.entityCreationService;
		TileSelectionService tileSelectionService = service.tileSelectionService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;

		// do we have any gremlin huts on the map?
		List<Entity> gremlinHuts = zone.entities.stream()
				.filter(x -> x.monsterComponent != null)
				.filter(x -> x.monsterComponent.monster.is("gremlin_hut_1") || x.monsterComponent.monster.is("gremlin_hut_2"))
				.collect(Collectors.toList());

		Entity gremlinHut = Utils.randomItem(gremlinHuts);

		if (gremlinHut == null) {

			Monster monsterData = MonsterBank.instance.getSafe("gremlin_hut_1");
			// Asks for an area one tile larger than the hut on every side, e.g. a 3x3 hut asks for
			// a 5x5 walkable area.
			MapSize size = new MapSize(monsterData.size.width + 2, monsterData.size.height + 2);
			MapPosition selectedTile = tileSelectionService.selectWalkableTile(map, map.getArea(), size, TileSelectionMode.Fast);

			// Together with the padding above, moving one tile along each axis leaves a one-tile
			// border around the hut, when the selected tile is the area's top-left corner.
			selectedTile = selectedTile.shift(1, 1);
			Entity gremlinHutEntity = entityCreationService.monster(monsterData, selectedTile, -1);
			entityPlacerService.addUnloadedEntity(gremlinHutEntity, zone);
			addLoot(gremlinHutEntity);
			// Returning here skips the event-reference cleanup below, which only applies to a hut
			// that was already on the map.
			return;

		}

		// remove event reference if it exists
		EventReferenceComponent reference = gremlinHut.eventReferenceComponent;
		if (reference != null) {
			gremlinHut.eventReferenceComponent.eventReference = null;
			gremlinHut.eventReferenceComponent = null;
		}

		addLoot(gremlinHut);

	}

	private void addLoot(Entity gremlinHut) {

		// The loot component is created only when absent, so any loot the hut already holds is
		// kept and the staff is appended.
		if (gremlinHut.containsLootComponent == null) {
			gremlinHut.containsLootComponent = new ContainsLootComponent(LocalizableText.T("Gremlin Hut"));
		}

		ItemData staff = ItemBank.instance.getSafe("sagohai_staff");
		ItemStack itemStack = new ItemStack(staff, 1);
		itemStack.isQuestItem = true;
		// Each call appends a new stack, so calling addLoot twice on one hut leaves two staffs in
		// its loot.
		gremlinHut.containsLootComponent.items.add(itemStack);

	}

	@Override
	public void checkRequirements() {
		MonsterBank.instance.checkRequirement("gremlin_hut_1");
		MonsterBank.instance.checkRequirement("gremlin_hut_2");
	}

}
