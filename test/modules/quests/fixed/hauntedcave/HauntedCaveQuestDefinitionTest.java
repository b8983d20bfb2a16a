/*
 * Checks that HauntedCaveQuestDefinition.create returns a quest and adds exactly one room, a
 * HauntedCaveEntryRoomDecorator, to the chosen dungeon's quest rooms. The service gets
 * localization and quest services. The test registers a "t1_weapon" item list holding one named
 * sword and a "gold" item. The town is a city with one adventurer NPC slot named through
 * LocalizableText.
 */
package modules.quests.fixed.hauntedcave;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemType;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dalrovel.localization.LocalizableText;
import dalrovel.localization.LocalizationService;
import modules.quests.fixed.hauntedcave.decorators.HauntedCaveEntryRoomDecorator;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HauntedCaveQuestDefinitionTest {

	@Test
	void theChosenDungeonGetsTheEntryRoomWithTheStairsDown() {
		// The static service locator is saved so the finally block can put it back once this
		// test's service has been created.
		GameContextService previousService = GameContextService.serviceLocator;
		GameContextService service = new GameContextService();
		service.localizationService = new LocalizationService(service);
		service.questService = new QuestService(service);
		ItemList weapons = new ItemList();
		ItemData sword = new ItemData();
		sword.itemType = new ItemType();
		sword.itemType.nameText = LocalizableText.T("Sword");
		weapons.items.add(sword);
		// The previous list may be null, and the finally block then removes the key instead of
		// storing null.
		ItemList previous = ItemListBank.instance.getSafe("t1_weapon");
		ItemListBank.instance.put("t1_weapon", weapons);
		ItemData previousGold = ItemBank.instance.getSafe("gold");
		ItemBank.instance.put("gold", new ItemData());
		try {
			OverworldLocation town = new OverworldLocation(new Entity(), OverworldLocationType.CitySettlement);
			NpcSlot adventurer = new NpcSlot(NpcType.Adventurer);
			adventurer.nameText = LocalizableText.T("Halmar");
			town.npcReferences.add(adventurer);
			OverworldLocation dungeon = new OverworldLocation(new Entity(), OverworldLocationType.Dungeon);

			assertNotNull(new HauntedCaveQuestDefinition().create(service, town, dungeon));

			// Exactly one quest room, so the entry room is added once and nothing else joins it.
			assertEquals(1, dungeon.questRooms.size());
			assertInstanceOf(HauntedCaveEntryRoomDecorator.class, dungeon.questRooms.get(0));
		} finally {
			if (previous == null) ItemListBank.instance.remove("t1_weapon");
			else ItemListBank.instance.put("t1_weapon", previous);
			if (previousGold == null) ItemBank.instance.remove("gold");
			else ItemBank.instance.put("gold", previousGold);
			GameContextService.serviceLocator = previousService;
		}
	}
}
