/*
 * Static actions for the dreaming deep quest, all working on one context object read from global
 * data under the key "the_dreaming_deep". Progress runs through the quest service: the Leafborn
 * visit stage is left once the cave is revealed; finishing the root cleaning marks the keepers'
 * villages healed, opens a stairs hole by the player and jumps to the heroes stage; accepting a
 * hero's gift removes the heroes, turns the root pods into trunks, spawns an escape ladder and
 * advances; completing the quest grants rewards. The root counters scan every entity's feature
 * key. Both spawn helpers share a tiered position search, clear loot-free features under the
 * footprint, then place and fade in the new feature.
 */
package modules.quests.fixed.thedreamingdeep;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.localization.LocalizableText.T;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.items.SimpleItemStack;
import dot.data.overworld.OverworldLocation;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.gui.GuiCreationService;
import dot.gui.inventory.ItemButton;
import dot.gui.popup.ConfirmPane;
import dot.interaction.MapInteractionService;
import dot.interaction.enchantments.EnchantingService;
import dot.items.PlayerInventory;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapregion.MapRegionService;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;
import dot.services.data.GlobalDataService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.quests.fixed.thedreamingdeep.stages.TheDreamingDeepStage1_VisitLeafborn;
import modules.quests.fixed.thedreamingdeep.stages.TheDreamingDeepStage3_HeroesOfOld;

public class TheDreamingDeepQuestActions {

	/**
	 * Every action below gets the context through this lookup instead of keeping its own
	 * reference.
	 */
	public static TheDreamingDeepQuestContext getQuestContext() {
		GameContextService services = GameContextService.serviceLocator;
		GlobalDataService globalDataService = services.globalDataService;

		return globalDataService.getData("the_dreaming_deep", TheDreamingDeepQuestContext.class);
	}

	public static void leafbornRevealsCave() {
		GameContextService services = GameContextService.serviceLocator;
		QuestService questService = services.questService;

		TheDreamingDeepQuestContext context = TheDreamingDeepQuestActions.getQuestContext();
		Quest quest = context.quest;
		// Acts only while the quest is still in the visit stage, so a repeated or late call after
		// the advance does nothing.
		if (!(quest.currentStage instanceof TheDreamingDeepStage1_VisitLeafborn)) {
			return;
		}
		questService.nextStage(quest);
	}

	public static int rootsCountAll() {
		// Matches by prefix, which counts corrupted and cleaned roots alike: both
		// "dreamcave_worldroots_type2" and "dreamcave_worldroots_type2_clean" pass the filter.
		return (int)EntityManager.instance.getEntities().stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> x.featureComponent.feature.key.startsWith("dreamcave_worldroots"))
				.count();
	}

	public static int rootsCountClean() {
		// Matches exact keys only, so this count covers cleaned roots alone and can be set against
		// rootsCountAll.
		ArrayList<String> cleanRoots = new ArrayList<>();
		cleanRoots.add("dreamcave_worldroots_type1_clean");
		cleanRoots.add("dreamcave_worldroots_type2_clean");
		cleanRoots.add("dreamcave_worldroots_type3_clean");
		return (int)EntityManager.instance.getEntities().stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> cleanRoots.contains(x.featureComponent.feature.key))
				.count();
	}

	public static boolean doCorruptedRootsRemain() {
		// Matches the three uncleaned keys exactly. anyMatch stops at the first hit and returns
		// false when the map has no roots at all.
		ArrayList<String> uncleanedRoots = new ArrayList<>();
		uncleanedRoots.add("dreamcave_worldroots_type1");
		uncleanedRoots.add("dreamcave_worldroots_type2");
		uncleanedRoots.add("dreamcave_worldroots_type3");
		return EntityManager.instance.getEntities().stream()
				.filter(x -> x.featureComponent != null)
				.anyMatch(x -> uncleanedRoots.contains(x.featureComponent.feature.key));
	}

	public static void finishedCleaningRoots() {
		GameContextService services = GameContextService.serviceLocator;
		QuestService questService = services.questService;
		GlobalDataService globalDataService = services.globalDataService;
		OverworldData overworldData = services.overworldData;

		TheDreamingDeepQuestContext context = TheDreamingDeepQuestActions.getQuestContext();
		Quest quest = context.quest;

		// These changes happen before the null-quest check below, so the tree is marked healed and
		// the stairs appear even when the context holds no quest.
		context.didCleanAllRoots = true;
		globalDataService.setData("leafborn_tree_healed", true);

		// Locations without a dungeon are filtered out first, so the key comparison never reads a
		// null dungeon. Every location whose dungeon key matches gets the healed image, not just
		// the first one.
		List<OverworldLocation> leafbornVillages = overworldData.overworldLocations.stream()
				.filter(x -> x.dungeon != null)
				.filter(x -> StringUtils.isEqual(x.dungeon.key, "keepers_village_dungeon"))
				.collect(Collectors.toList());
		for (OverworldLocation leafbornVillage : leafbornVillages) {
			leafbornVillage.selectedImageKey = "location_keepers_healed";
		}

		spawnStairsHole();

		if (quest == null) {
			return;
		}
		// Jumps to the heroes stage by class rather than to whichever stage comes next in order.
		questService.nextStage(quest, TheDreamingDeepStage3_HeroesOfOld.class);

	}

	/**
	 * Tries four tiers in order and returns the first spot the tile selection service accepts, so
	 * a nearer and larger fit always wins. For a player at (10, 10): tier 1 tries a 3x3 footprint
	 * in areas from createArea of size 4, 6, 8, 10 and 12. Tier 2 tries 2x2 in squares anchored at
	 * (11, 11) growing from 3 to 8. Tier 3 tries 1x1 in squares from 3 to 6. Tier 4 returns (12,
	 * 11) without any check.
	 */
	private static MapPosition spawnStairsHoleSelectPosition(MapPosition playerPosition, TileMap activeMap) {
		GameContextService services = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = services.tileSelectionService;

		// Priority 1:
		// Normal size location next to player.
		MapSize normalSize = new MapSize(3, 3);
		for (int areaSize = 4; areaSize <= 12; areaSize += 2) {
			MapArea spawnArea = playerPosition.createArea(areaSize);
			MapPosition spawnPosition = tileSelectionService.selectSpawnTile(activeMap, spawnArea, normalSize);
			if (spawnPosition != null) {
				return spawnPosition;
			}
		}

		// Priority 2:
		// Smaller location somewhere near the player.
		MapSize smallSize = new MapSize(2, 2);
		for (int areaSize = 3; areaSize <= 8; areaSize += 1) {
			MapArea spawnArea = new MapArea(
					playerPosition.x + 1, playerPosition.y + 1, areaSize, areaSize);
			MapPosition spawnPosition = tileSelectionService.selectSpawnTile(activeMap, spawnArea, smallSize);
			if (spawnPosition != null) {
				return spawnPosition;
			}
		}

		// Priority 3:
		// Tiny location somewhere near the player.
		MapSize tinySize = new MapSize(1, 1);
		for (int areaSize = 3; areaSize <= 6; areaSize += 1) {
			MapArea spawnArea = new MapArea(
					playerPosition.x + 1, playerPosition.y + 1, areaSize, areaSize);
			MapPosition spawnPosition = tileSelectionService.selectSpawnTile(activeMap, spawnArea, tinySize);
			if (spawnPosition != null) {
				return spawnPosition;
			}
		}

		// Priority 4:
		// Fixed spot next to the player, even if it's not valid.
		return new MapPosition(playerPosition.x + 2, playerPosition.y + 1);
	}

	private static void spawnStairsHole() {
		GameContextService services = GameContextService.serviceLocator;
		EntityCreationService entityCreationService = services.entityCreationService;
		EntityPlacerService entityPlacerService = services.entityPlacerService;
		MapRegionService mapRegionService = services.mapRegionService;
		Entity player = services.player;
		TileMap activeMap = services.activeMap;
		MapInteractionService mapInteractionService = services.mapInteractionService;

		//
		// Find spawn spot.
		// ------------------------
		MapPosition playerPosition = player.getMapPosition();
		MapPosition spawnPosition = TheDreamingDeepQuestActions.spawnStairsHoleSelectPosition(playerPosition, activeMap);
		if (spawnPosition == null) {
			Logger.warning("Failed to find spawn position.");
			return;
		}

		//
		// Clear any blocking features without loot at this position.
		// ------------------------
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				ArrayList<Entity> blockingEntities = mapRegionService.getEntitiesAtPosition(
						spawnPosition.x + x, spawnPosition.y + y).stream()
						.filter(t -> t.featureComponent != null)
						.filter(t -> t.containsLootComponent == null)
						.collect(Collectors.toCollection(ArrayList::new));
				for (Entity blockingEntity : blockingEntities) {
					entityPlacerService.removeEntity(blockingEntity);
				}
			}
		}

		//
		// Create stairs hole.
		// ------------------------
		Feature stairsFeature = FeatureBank.instance.get("dreamcave_stairs_hole");
		Entity holeEntity = entityCreationService.feature(stairsFeature, spawnPosition);
		// The hole is linked to the next floor before it is placed on the map and faded in.
		mapInteractionService.connectStairsToNextFloor(holeEntity);
		entityPlacerService.placeSimpleEntity(holeEntity, true);
		entityPlacerService.animateFadeIn(holeEntity);
	}

	/**
	 * Follows the stairs-hole spawn, but first asks for a quick nearby spot within 3 of the
	 * player. The tiered search is used only when that call returns null.
	 */
	private static void spawnLadder() {
		GameContextService services = GameContextService.serviceLocator;
		EntityCreationService entityCreationService = services.entityCreationService;
		EntityPlacerService entityPlacerService = services.entityPlacerService;
		MapRegionService mapRegionService = services.mapRegionService;
		Entity player = services.player;
		TileMap activeMap = services.activeMap;
		MapInteractionService mapInteractionService = services.mapInteractionService;
		TileSelectionService tileSelectionService = services.tileSelectionService;

		//
		// Find spawn spot.
		// ------------------------
		MapPosition playerPosition = player.getMapPosition();
		MapPosition spawnPosition = tileSelectionService.selectNearbySpotFast(
				services.activeMap, playerPosition, 3, (byte)-1);
		if (spawnPosition == null) {
			spawnPosition = TheDreamingDeepQuestActions.spawnStairsHoleSelectPosition(playerPosition, activeMap);
		}
		if (spawnPosition == null) {
			Logger.warning("Failed to find spawn position.");
			return;
		}

		//
		// Clear any blocking features without loot at this position.
		// ------------------------
		for (int x = 0; x < 2; x++) {
			for (int y = 0; y < 2; y++) {
				ArrayList<Entity> blockingEntities = mapRegionService.getEntitiesAtPosition(
						spawnPosition.x + x, spawnPosition.y + y).stream()
						.filter(t -> t.featureComponent != null)
						.filter(t -> t.containsLootComponent == null)
						.collect(Collectors.toCollection(ArrayList::new));
				for (Entity blockingEntity : blockingEntities) {
					entityPlacerService.removeEntity(blockingEntity);
				}
			}
		}

		//
		// Create escape ladder.
		// ------------------------
		Feature ladderFeature = FeatureBank.instance.get("escape_ladder");
		// Unlike the stairs hole, the ladder is not connected to another floor before it is
		// placed.
		Entity ladderEntity = entityCreationService.feature(ladderFeature, spawnPosition);
		entityPlacerService.placeSimpleEntity(ladderEntity, true);
		entityPlacerService.animateFadeIn(ladderEntity);
	}

	/**
	 * Runs from the gift confirmation. The heroes and ladder are handled before the null-quest
	 * check, so they take effect even when the context holds no quest. With a quest, it moves to
	 * the next stage in order.
	 */
	private static void completeDreamCave() {
		GameContextService services = GameContextService.serviceLocator;
		QuestService questService = services.questService;

		TheDreamingDeepQuestContext context = TheDreamingDeepQuestActions.getQuestContext();
		Quest quest = context.quest;

		freezeHeroesOfOld();

		spawnLadder();

		if (quest == null) {
			return;
		}
		questService.nextStage(quest);

	}

	private static void freezeHeroesOfOld() {
		GameContextService services = GameContextService.serviceLocator;
		EntityPlacerService entityPlacerService = services.entityPlacerService;
		EntityCreationService entityCreationService = services.entityCreationService;
		EntityMovementService movementService = services.movementService;

		// Each hero NPC is queued for removal, and removeQueued then processes the queue in one
		// call.
		List<Entity> npcs = EntityManager.instance.getEntities().stream()
				.filter(x -> x.npcComponent != null)
				.filter(x -> x.npcComponent.source == NpcType.HeroOfOld)
				.collect(Collectors.toList());

		for (Entity npc : npcs) {
			entityPlacerService.queueRemoveEntity(npc);
		}
		entityPlacerService.removeQueued();

		// Each filled pod gets its own random pick among the three trunk keys, so several pods may
		// end up with the same trunk.
		List<Entity> treePods = EntityManager.instance.getEntities().stream()
				.filter(x -> x.featureComponent != null)
				.filter(x -> x.featureComponent.feature.key.startsWith("dreamcave_rootpod_full"))
				.collect(Collectors.toList());

		ArrayList<String> fullTreePodKeys = new ArrayList<>();
		fullTreePodKeys.add("dreamcave_rootpod_trunk_1");
		fullTreePodKeys.add("dreamcave_rootpod_trunk_2");
		fullTreePodKeys.add("dreamcave_rootpod_trunk_3");

		for (Entity treePod : treePods) {
			String selectedTreePodKey = Utils.randomItem(fullTreePodKeys);

			entityCreationService.swapFeature(
					treePod,
					selectedTreePodKey);

			Vector2D currentPosition = treePod.mapSpatialComponent.position;
			// Moves the swapped pod one tile up by lowering y by one, so a pod at (7, 9) ends at
			// (7, 8).
			movementService.moveEntity(services.activeMap, treePod, currentPosition.x, currentPosition.y - 1, true);
		}
	}

	/**
	 * Builds the gift item and asks the player to confirm, and nothing is given before
	 * confirmation. An unknown item key or enchantment key logs a warning and shows no dialogue. A
	 * null enchantment key gives an unenchanted item.
	 */
	public static void showItemAcceptDialogue(LocalizableText name, String itemKey, String enchantmentKey) {
		GameContextService services = GameContextService.serviceLocator;
		ItemInteractionService itemInteractionService = services.itemInteractionService;
		GuiCreationService guiCreationService = services.guiCreationService;
		EnchantingService enchantingService = services.enchantingService;
		PlayerInventory playerInventory = services.playerInventory;

		ItemData itemData = ItemBank.instance.getSafe(itemKey);
		if (itemData == null) {
			Logger.warning("Could not find item data for " + itemKey + ".");
			return;
		}
		Enchantment enchantmentData = null;
		if (enchantmentKey != null) {
			enchantmentData = EnchantmentBank.instance.getSafe(enchantmentKey);
			if (enchantmentData == null) {
				Logger.warning("Could not find enchantment data for " + enchantmentKey + ".");
				return;
			}
		}

		// Generate item with proper enchantments.
		ItemStack itemStack = new ItemStack(itemData, 1);
		if (enchantmentData != null) {
			enchantingService.applyEnchantment(itemStack, enchantmentData, true);
		}

		// Create accept dialogue box.
		String title = L("Confirm Gift");
		String text = L(
				"Are you sure you want to accept %1$s's gift?[p]Only one gift can be accepted.\n",
				__description__("%1$s is the name of the hero giving the gift, e.g. \"Ayin\"."),
				name);

		// Confirming both adds the item to the inventory and completes the dream cave, so one
		// click grants the gift and moves the quest on.
		ConfirmPane confirmPane = new ConfirmPane(services, title, text, () -> {
			playerInventory.addItem(itemStack, true);
			completeDreamCave();
		});
		confirmPane.setConfirmText(L("Accept"));
		confirmPane.setCancelText(L("Cancel"));

		BufferedImage icon = itemInteractionService.getIconNoScaleSafe(itemStack);
		confirmPane.addTopContent(
				new ItemButton<>(0, 0, Utils.uiScale(310), services, itemStack, null, icon, null, null));

		// Refreshed after all content is added and before the pane is shown.
		confirmPane.refresh();
		guiCreationService.showPane(confirmPane);
	}

	/**
	 * Grants 15 polished stone, writes the success log, then completes the quest with the
	 * context's wisdom reward. The log is updated before completion.
	 */
	public static void completeQuest() {
		GameContextService services = GameContextService.serviceLocator;
		QuestService questService = services.questService;
		PlayerInventory playerInventory = services.playerInventory;

		TheDreamingDeepQuestContext questContext = TheDreamingDeepQuestActions.getQuestContext();
		Quest quest = questContext.quest;

		{
			// Items are passed as a list, so more reward stacks can be added here.
			ArrayList<SimpleItemStack> rewardItems = new ArrayList<>();
			rewardItems.add(new SimpleItemStack("polished_stone", 15));
			playerInventory.addItems(rewardItems, true);
		}

		// Update quest log.
		questService.updateLog(quest, TheDreamingDeepQuestLog.successLog(questContext));

		// Finish quest.
		questService.completeQuest(quest, questContext.wisdomReward, -1);
	}

	/**
	 * Adds the Cave of Dreams dungeon at the position stored in the context, inside the loaded
	 * overworld zone. It then records the dungeon's entity id in the context for later lookups and
	 * locks faction influence at that position.
	 */
	public static void enableDungeon() {
		GameContextService services = GameContextService.serviceLocator;
		FactionInfluenceService factionInfluenceService = services.factionInfluenceService;

		TheDreamingDeepQuestContext context = TheDreamingDeepQuestActions.getQuestContext();
		MapPosition position = context.locationCaveOfDreamsOverworldPosition;
		
		int overworldZoneId = services.overworldData.overworldZoneId;
		MapZone overworldZone = services.saveGameService.loadZone(overworldZoneId);
		Entity dungeonEntity = WorldMapUtil.addDungeon(
				services,
				position,
				overworldZone,
				"cave_of_dreams",
				T("Cave of Dreams"),
				false,
				"overworld_cave");
		context.locationCaveOfDreamsEntityId = dungeonEntity.Id;
		
		factionInfluenceService.lockInfluence(position);

		// Indexed as [x][y] on the zone map, so the stored position must lie within that map's
		// bounds or the array access throws.
		overworldZone.map.isBlocked[position.x][position.y] = false;
	}

}
