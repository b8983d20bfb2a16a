/*
 * Builds the full set of game services and stores each one in the shared GameContextService
 * carried by the LoadingContext, so later code reaches them all through that one object. Zoom
 * settings come first, and are created only when absent, because the camera manager, sprite
 * builder and entity creation service are all handed that same instance. A few constructors take
 * earlier-built services as explicit arguments, which fixes part of the construction order. After
 * every service is assigned, the stored "gameSpeed" option, when one exists, is told to apply
 * itself.
 */
package dot.loading.loaders;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.camera.ZoomSettings;
import dot.combat.CombatService;
import dot.combat.FloorBloodService;
import dot.combat.KnockbackService;
import dot.combat.ModifyHealthService;
import dot.combat.MonsterAbilityService;
import dot.combat.RefreshStatsService;
import dot.combat.animation.CombatAnimationService;
import dot.controls.HighlightPathAnimationService;
import dot.controls.HighlightPathService;
import dot.controls.KeyboardNavigationService;
import dot.controls.MouseDungeonService;
import dot.controls.MouseStatusService;
import dot.controls.PlayerMovementService;
import dot.data.PlayerAbilityService;
import dot.data.abilities.AbilityStatService;
import dot.data.items.ItemInteractionService;
import dot.data.overworldevent.OverworldEventService;
import dot.data.overworldevent.battle.BattleService;
import dot.data.shops.ShopService;
import dot.deployment.localization.JavaScanner;
import dot.factions.FactionInfluenceService;
import dot.fieldofview.FieldOfView;
import dot.gametick.GameTickService;
import dot.gui.EntityHoverService;
import dot.gui.EntityRenderGroupingService;
import dot.gui.EntityRenderService;
import dot.gui.TileHoverService;
import dot.gui.ToolTipPositionService;
import dot.gui.ToolTipRenderService;
import dot.gui.abilities.AbilityService;
import dot.gui.blinkers.BlinkerService;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.AggressionAlertService;
import dot.interaction.CalculatorService;
import dot.interaction.DialogService;
import dot.interaction.GuiSidePanelsService;
import dot.interaction.ItemDurabilityService;
import dot.interaction.MapEditorService;
import dot.interaction.MapInteractionService;
import dot.interaction.OverworldMovementService;
import dot.interaction.SpriteRefreshService;
import dot.interaction.TriggerService;
import dot.interaction.ZoneLoadHelperService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.abilities.RequirementsService;
import dot.interaction.ammo.AmmoService;
import dot.interaction.bolster.BolsterService;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.dreams.DreamsService;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.playerstate.PlayerSemiTurnService;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.quantifiers.QuantifierService;
import dot.interaction.recipes.RecipeService;
import dot.interaction.repair.RepairService;
import dot.interaction.salvage.SalvageService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.storage.NearbyStorageService;
import dot.interaction.storage.ReachableItemsService;
import dot.items.ItemStatService;
import dot.loading.Loadable;
import dot.logging.ILogger;
import dot.mapregion.MapRegionService;
import dot.options.DefinedOption;
import dot.overworld.input.MouseOverWorldService;
import dot.pathfinding.PathFinderService;
import dot.player.PlayerExperienceService;
import dot.quests.QuestService;
import dot.render.systems.SpriteBuilderService;
import dot.services.alignment.MonsterAlignmentService;
import dot.services.data.GlobalDataService;
import dot.services.door.DoorService;
import dot.services.monstersummoning.MonsterSummoningService;
import dot.services.npcslot.NpcSlotService;
import dot.services.placement.EntityPlacerService;
import dot.services.prosperity.ProsperityService;
import dot.services.rendereffects.RenderEffectsService;
import dot.services.reputation.ReputationService;
import dot.services.storage.GlobalStorageService;
import dot.services.study.StudyService;
import dot.services.tileSelection.TileSelectionService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.services.weariness.WearinessService;
import dot.tilemap.TileMapService;
import dot.visibility.PlayerVisionService;

import dalrovel.camera.CameraManager;
import dalrovel.input.KeyboardInputService;

import modules.core.behaviorpackages.factionbattle.FactionBattleService;

/**
 * Loading step that populates the service fields of GameContextService. Each run overwrites every
 * field assigned in start with a new instance, except zoomSettings, which is kept when already
 * set.
 */
public class LoadServices implements Loadable {

	/**
	 * Returns this step's description text, obtained through JavaScanner.M.
	 */
	public String getDescription() {
		return JavaScanner.M("Loading");
	}

	/**
	 * Precondition: context.service must be non-null and its optionsService must already be
	 * assigned, since both are dereferenced here and neither is created by this method.
	 * context.screenInfo is read as it stands at this point and handed to the camera manager.
	 */
	public void start(final LoadingContext context) {
		@SuppressWarnings("unused")
		String dir = System.getProperty("user.dir");
		@SuppressWarnings("unused")
		final ILogger logger = new ILogger() {
			@Override
			public void log(String text) {
			}

			@Override
			public void disableLogging() {
			}

			@Override
			public void enableLogging() {
			}
		};
		// Every service below is stored on this one object, and most constructors also receive it,
		// so they all share the same context instance.
		GameContextService service = context.service;

		// An existing ZoomSettings is reused with whatever values it already holds; only a missing
		// one is replaced by a newly constructed instance.
		if (service.zoomSettings == null) {
			service.zoomSettings = new ZoomSettings();
		}
		// From here on, each constructor that takes only the context can be reordered freely with
		// respect to this method. The exceptions are the lines whose arguments are other fields,
		// noted below.
		service.requirementsService = new RequirementsService(service);
		// Needs zoomSettings assigned above. The camera manager, sprite builder and entity
		// creation service are all passed this same ZoomSettings object.
		service.cameraManager = new CameraManager(context.screenInfo, service.zoomSettings);
		service.playerFov = new FieldOfView((byte) 13);
		service.itemStatService = new ItemStatService(service);
		service.abilityStatService = new AbilityStatService(service);
		service.playerAbilityService = new PlayerAbilityService(service);
		service.mouseDungeonService = new MouseDungeonService(service);
		service.mouseOverWorldService = new MouseOverWorldService(service);
		service.mouseStatusService = new MouseStatusService(service);
		service.abilityService = new AbilityService(service);
		service.entityPlacerService = new EntityPlacerService(service);
		service.monsterAbilityService = new MonsterAbilityService(service);
		service.toolTipRenderService = new ToolTipRenderService(service);
		service.entityRenderService = new EntityRenderService(service);
		service.entityRenderGroupingService = new EntityRenderGroupingService(service);
		service.toolTipPositionService = new ToolTipPositionService(service);
		service.statusEffectsService = new StatusEffectsService(service);
		service.recipeService = new RecipeService(service);
		service.salvageService = new SalvageService(service);
		service.repairService = new RepairService(service);
		service.nearbyStorageService = new NearbyStorageService(service);
		service.reachableItemsService = new ReachableItemsService(service);
		service.bolsterService = new BolsterService(service);
		service.enchantingService = new EnchantingService(service);
		service.modifyHealthService = new ModifyHealthService(service);
		service.combatAnimationService = new CombatAnimationService(service);
		service.ammoService = new AmmoService(service);
		service.refreshStatsService = new RefreshStatsService(service);
		// movementService must be assigned before entityCreationService, which takes it as a
		// constructor argument.
		service.movementService = new EntityMovementService(service);
		// Unlike most services here, the sprite builder receives only the zoom settings, not the
		// whole context. It must be assigned before entityCreationService, which takes it as an
		// argument.
		service.spriteBuilderService = new SpriteBuilderService(service.zoomSettings);
		// TileMapService, like PathFinderService further down, takes no constructor arguments at
		// all.
		service.tileMapService = new TileMapService();
		service.doorService = new DoorService(service);
		service.tileHoverService = new TileHoverService(service);
		service.highlightPathService = new HighlightPathService(service);
		service.highlightPathAnimationService = new HighlightPathAnimationService(service);
		service.cameraSlideService = new CameraSlideService(service);
		service.playerVisionService = new PlayerVisionService(service);
		// combatService is created ahead of entityCreationService because it is one of that
		// constructor's explicit arguments.
		service.combatService = new CombatService(service);
		// Besides the context, this takes five values directly: refreshStatsService,
		// movementService, spriteBuilderService, zoomSettings and combatService. If any of their
		// assignments were moved below this line, the constructor would receive that field's
		// previous value instead of the instance built in this run.
		service.entityCreationService = new EntityCreationService(service, service.refreshStatsService, service.movementService, service.spriteBuilderService, service.zoomSettings,
				service.combatService);
		// Built from two fixed integer arguments rather than from the context.
		service.mapRegionService = new MapRegionService(350, 350);
		service.overheadTextService = new OverheadTextService(service);
		service.entityHoverService = new EntityHoverService(service);
		service.playerStateService = new PlayerStateService(service);
		service.playerExperienceService = new PlayerExperienceService(service);
		service.itemInteractionService = new ItemInteractionService(service);
		service.playerMovementService = new PlayerMovementService(service);
		service.gameTickService = new GameTickService(service);
		service.tileInputRequestService = new TileInputRequestService(service);
		service.hotbarService = new HotbarService(service);
		service.zoneLoadHelperService = new ZoneLoadHelperService(service);
		service.spriteRefreshService = new SpriteRefreshService(service);
		service.processEnemyTurnsService = new ProcessEnemyTurnsService(service);
		service.overworldMovementService = new OverworldMovementService(service);
		service.shopService = new ShopService(service);
		service.townDialogService = new TownDialogService(service);
		service.floorBloodService = new FloorBloodService(service);
		service.dreamsService = new DreamsService(service);
		service.guiSidePanelsService = new GuiSidePanelsService(service);
		service.triggerService = new TriggerService(service);
		service.factionInfluenceService = new FactionInfluenceService(service);
		// KeyboardInputService comes from the dalrovel package but is still given the game
		// context, like the dot services around it.
		service.keyboardInputService = new KeyboardInputService(service);
		service.blinkerService = new BlinkerService(service);
		service.dialogService = new DialogService(service);
		service.mapInteractionService = new MapInteractionService(service);
		service.questService = new QuestService(service);
		service.overworldEventService = new OverworldEventService(service);
		service.tileSelectionService = new TileSelectionService(service);
		service.immediateEffectService = new ImmediateEffectService(service);
		service.studyService = new StudyService(service);
		service.wearinessService = new WearinessService(service);
		service.pathFinderService = new PathFinderService();
		service.reputationService = new ReputationService(service);
		service.monsterSummoningService = new MonsterSummoningService(service);
		service.globalDataService = new GlobalDataService(service);
		service.globalStorageService = new GlobalStorageService(service);
		service.battleService = new BattleService(service);
		service.prosperityService = new ProsperityService(service);
		service.npcSlotService = new NpcSlotService(service);
		// FactionBattleService lives in the modules package and is constructed the same way, with
		// the shared context.
		service.factionBattleService = new FactionBattleService(service);
		service.keyboardNavigationService = new KeyboardNavigationService(service);
		service.aggressionAlertService = new AggressionAlertService(service);
		service.quantifierService = new QuantifierService(service);
		service.itemDurabilityService = new ItemDurabilityService(service);
		service.calculatorService = new CalculatorService(service);
		service.mapEditorService = new MapEditorService(service);
		service.trackedEntitiesService = new TrackedEntitiesService(service);
		service.knockbackService = new KnockbackService(service);
		service.renderEffectsService = new RenderEffectsService(service);
		service.monsterAlignmentService = new MonsterAlignmentService(service);
		// This is the last service assignment. The option handling below runs only after every
		// field above has been set.
		service.playerSemiTurnService = new PlayerSemiTurnService(service);

		// *** options
		DefinedOption existingOption = service.optionsService.getOption("gameSpeed");
		// A null result, meaning no "gameSpeed" option is defined, skips the apply call and leaves
		// game speed untouched.
		if (existingOption != null) {
			existingOption.applyIfChanged();
		}
		return;
	}

}
