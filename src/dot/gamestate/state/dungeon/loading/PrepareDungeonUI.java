/*
 * Builds the dungeon screen's GUI and connects its input and game events. start reads services
 * from the shared GameContextService, resets cursor and tooltip, sizes the GuiManager singleton to
 * the screen, then adds the panning, blinker, text panel, notification, hotbar, status effect and
 * HUD widgets. Several widgets are passed on as they are made, so the text panel and notify
 * container must exist before the NotificationService that uses both. It then creates each
 * interaction object and subscribes its handler methods to event classes on the EventBus, and ends
 * by restoring side panels and resetting camera, sound and path animation state.
 */
package dot.gamestate.state.dungeon.loading;

import dot.GameContextService;
import dot.GuiSettings;
import dot.Main;
import dot.deployment.localization.JavaScanner;
import dot.events.AbilityUseAttemptEvent;
import dot.events.EntityDroppedItemsEvent;
import dot.events.HotbarIconMovedEvent;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerAbilityUnlearnedEvent;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.events.TileHoverEvent;
import dot.events.WindowResizedEvent;
import dot.events.WorldMouseLeftClickEvent;
import dot.gui.CameraPanning;
import dot.gui.CursorService;
import dot.gui.GuiCreationService;
import dot.gui.blinkers.BlinkerContainer;
import dot.gui.blinkers.RedrawBlinkers;
import dot.gui.hud.Hotbar;
import dot.gui.hud.HotbarIconPosition;
import dot.gui.hud.Hud;
import dot.gui.notifytext.NotifyTextContainer;
import dot.gui.statuseffects.StatusEffectsDisplay;
import dot.gui.textpanel.TextPanelArea;
import dot.gui.tileselection.TileInputRequestService;
import dot.gui.tileselection.TileInputRequestServiceInteraction;
import dot.interaction.Camera_Interaction;
import dot.interaction.CombatStats_Interaction;
import dot.interaction.HighlightPath_Interaction;
import dot.interaction.Hud_Interaction;
import dot.interaction.TileInputRequest_Interaction;
import dot.interaction.abilities.Ability_Interaction;
import dot.interaction.abilities.HotbarService;
import dot.interaction.attack.PlayerAttackAnimationCompleteEvent;
import dot.interaction.enchantments.events.PlayerItemEnchantedEvent;
import dot.interaction.events.ItemDamagedEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.playermovement.PlayerInputRestEvent;
import dot.interaction.playermovement.PlayerMovement_Interaction;
import dot.interaction.playerstate.PlayerState_Interaction;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.interaction.playerworld.LogXpGains;
import dot.interaction.refactored.WindowResizedExecuteEvent;
import dot.items.events.PlayerEncumberanceStatusChangedEvent;
import dot.items.events.PlayerInventoryWeightChangedEvent;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.player.PlayerArt_Interaction;
import dot.player.Player_Interaction;
import dot.text.TextLogGroup;
import dot.visibility.VisibleEntities_Interaction;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

import java.awt.Point;

public class PrepareDungeonUI implements Loadable {

    /**
     * Shared game context; start reads many services from it and writes one back, the
     * notificationService field.
     */
    private final GameContextService service;

    public PrepareDungeonUI(GameContextService service) {
        this.service = service;
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading");
    }

    /**
     * Initializes GUI elements and event subscriptions for the dungeon session.
     */
    @Override
    public void start(LoadingContext context) {
        CursorService cursorService = this.service.cursorService;
        Main gameStateManager = this.service.gameStateManager;
        GuiCreationService guiCreationService = this.service.guiCreationService;
        GuiSettings guiSettings = this.service.guiSettings;
        HotbarService hotbarService = this.service.hotbarService;
        TileInputRequestService tileInputRequestService = this.service.tileInputRequestService;

        GuiManager guiManager = GuiManager.Instance;
        // Ensures the dungeon screen starts with the normal cursor and no tooltip showing.
        cursorService.setAsNormal();
        guiManager.clearTooltip();

        // The screen size is read once here and applied to the GuiManager before any widget is
        // added; the same two values are applied again at the end of start.
        int screenWidth = gameStateManager.getScreenWidth();
        int screenHeight = gameStateManager.getScreenHeight();
        guiManager.setScreenWidth(screenWidth);
        guiManager.setScreenHeight(screenHeight);
        guiManager.addItem(new CameraPanning(this.service));
        HotbarIconPosition.refreshKeys(this.service);

        // The container subscribes itself and is added as a GUI item, and RedrawBlinkers receives
        // this same instance rather than a new one.
        BlinkerContainer blinkerContainer = new BlinkerContainer(this.service, 0);
        blinkerContainer.subscribe();
        guiManager.addItem(blinkerContainer);
        new RedrawBlinkers(this.service, blinkerContainer).subscribe();

        // Initialize text panel
        Point textPanelPosition = guiSettings.textPanelPosition;
        // Position and log group both come from the saved GUI settings, using the group stored as
        // selected there.
        TextLogGroup group = TextLogGroup.getGroup(guiSettings.textPanelGroupSelected);
        TextPanelArea textPanelArea = new TextPanelArea(gameStateManager, textPanelPosition.x, textPanelPosition.y, group);
        guiManager.addItem(textPanelArea);
        // LogXpGains is given this panel instance, so it is bound to the panel created in this
        // call.
        new LogXpGains(this.service, textPanelArea).subscribe();

        // Initialize notification system
        NotifyTextContainer notifyTextContainer = new NotifyTextContainer(this.service);
        guiManager.addItem(notifyTextContainer);
        // Replaces the service's notificationService with one built on the two widgets just added,
        // so any code reading that field afterwards gets this session's text panel and notify
        // container.
        this.service.notificationService = new NotificationService(this.service, textPanelArea, notifyTextContainer);

        // Initialize ability bar
        Hotbar abilityBar = new Hotbar(this.service);
        guiManager.addItem(abilityBar);
        StatusEffectsDisplay statusEffectsDisplay = new StatusEffectsDisplay(gameStateManager, this.service);
        guiManager.addItem(statusEffectsDisplay);

        // The bar is handed to the hotbar service before refreshIcons is called, so the refresh
        // runs with this new bar already set.
        hotbarService.setAbilityBar(abilityBar);
        hotbarService.refreshIcons();

        // Initialize HUD
        Hud hud = new Hud(gameStateManager, this.service);
        guiManager.addItem(hud);

        // Initialize GUI Interaction
        Hud_Interaction hud_Interaction = new Hud_Interaction(this.service, hud);
        // KeyPressedEvent gets three subscribers in this method, from the HUD, player movement and
        // ability bar interaction objects.
        EventBus.subscribe(KeyPressedEvent.class, hud_Interaction.keyPressedEvent());

        // Besides the service, movement handling receives six services as separate arguments: path
        // highlighting, tile hover, camera slide, player movement, player state and combat.
        PlayerMovement_Interaction playerMovement_Interaction = new PlayerMovement_Interaction(this.service, this.service.highlightPathService, this.service.tileHoverService, this.service.cameraSlideService, this.service.playerMovementService, this.service.playerStateService, this.service.combatService);
        EventBus.subscribe(KeyPressedEvent.class, playerMovement_Interaction.keyPressedEvent());
        EventBus.subscribe(KeyReleasedEvent.class, playerMovement_Interaction.keyReleasedEvent());
        EventBus.subscribe(WorldMouseLeftClickEvent.class, playerMovement_Interaction.mouseLeftClick());

        PlayerState_Interaction playerTurnPhases_Interaction = new PlayerState_Interaction(this.service);
        // ItemUnequipEvent gets four subscribers here (player state, ability bar, combat stats,
        // player art) and ItemEquipEvent three (all of those except the ability bar).
        EventBus.subscribe(ItemUnequipEvent.class, playerTurnPhases_Interaction.itemUnequip());
        EventBus.subscribe(ItemEquipEvent.class, playerTurnPhases_Interaction.itemEquip());
        EventBus.subscribe(PlayerInputRestEvent.class, playerTurnPhases_Interaction.playerRest());
        EventBus.subscribe(PlayerAttackAnimationCompleteEvent.class, playerTurnPhases_Interaction.playerAttackAnimationComplete());

        VisibleEntities_Interaction mapVisibility_Interaction = new VisibleEntities_Interaction(this.service.playerVisionService, this.service);
        EventBus.subscribe(EntityDroppedItemsEvent.class, mapVisibility_Interaction.entityDroppedItems());
        EventBus.subscribe(ItemPickedUpEvent.class, mapVisibility_Interaction.itemPickedUp());

        Ability_Interaction abilityBar_Interaction = new Ability_Interaction(this.service, hotbarService);
        EventBus.subscribe(ItemUnequipEvent.class, abilityBar_Interaction.itemUnequip());
        EventBus.subscribe(HotbarIconMovedEvent.class, abilityBar_Interaction.abilityIconMoved());
        EventBus.subscribe(KeyPressedEvent.class, abilityBar_Interaction.keyPressed());
        // AbilityUseAttemptEvent is also subscribed by TileInputRequest_Interaction below, so a
        // single attempt reaches two handlers.
        EventBus.subscribe(AbilityUseAttemptEvent.class, abilityBar_Interaction.abilityUseAttempt());

        Player_Interaction player_Interaction = new Player_Interaction(this.service, hotbarService);
        EventBus.subscribe(PlayerInventoryWeightChangedEvent.class, player_Interaction.playerInventoryWeightChanged());

        // Combat stats subscribe to nine event types: equip, unequip, turn completion, learned and
        // unlearned abilities, encumbrance, item damage, status effects and enchantment.
        CombatStats_Interaction combatStats_Interaction = new CombatStats_Interaction(this.service, this.service.refreshStatsService, this.service.combatService);
        EventBus.subscribe(ItemEquipEvent.class, combatStats_Interaction.itemEquip());
        EventBus.subscribe(ItemUnequipEvent.class, combatStats_Interaction.itemUnequip());
        EventBus.subscribe(PlayerTurnCompleteEvent.class, combatStats_Interaction.playerTurnComplete());
        EventBus.subscribe(PlayerAbilityLearnedEvent.class, combatStats_Interaction.playerAbilityLearned());
        EventBus.subscribe(PlayerAbilityUnlearnedEvent.class, combatStats_Interaction.playerAbilityUnlearned());
        EventBus.subscribe(PlayerEncumberanceStatusChangedEvent.class, combatStats_Interaction.playerEncumberanceStatusChanged());
        EventBus.subscribe(ItemDamagedEvent.class, combatStats_Interaction.itemDamagedEvent());
        EventBus.subscribe(PlayerStatusEffectsUpdateEvent.class, combatStats_Interaction.playerStatusEffectsUpdate());
        EventBus.subscribe(PlayerItemEnchantedEvent.class, combatStats_Interaction.playerItemEnchanted());

        TileInputRequest_Interaction tileSelection_Interaction = new TileInputRequest_Interaction(this.service);
        EventBus.subscribe(AbilityUseAttemptEvent.class, tileSelection_Interaction.abilityUseAttempt());

        HighlightPath_Interaction highlightPathInteraction = new HighlightPath_Interaction(this.service);
        // TileHoverEvent likewise has two subscribers: path highlighting here and the tile input
        // request service interaction below.
        EventBus.subscribe(TileHoverEvent.class, highlightPathInteraction.tileHoverEvent());

        PlayerArt_Interaction playerArt_Interaction = new PlayerArt_Interaction(this.service);
        EventBus.subscribe(ItemEquipEvent.class, playerArt_Interaction.itemEquip());
        EventBus.subscribe(ItemUnequipEvent.class, playerArt_Interaction.itemUnequip());

        Camera_Interaction camera_Interaction = new Camera_Interaction(this.service);
        // Window resizing uses two event types, WindowResizedEvent and WindowResizedExecuteEvent,
        // each with its own camera handler.
        EventBus.subscribe(WindowResizedEvent.class, camera_Interaction.windowResized());
        EventBus.subscribe(WindowResizedExecuteEvent.class, camera_Interaction.windowResizedExecute());

        // Unlike the other interaction objects, this one is built from the tile input request
        // service alone, not from the shared service.
        TileInputRequestServiceInteraction tileInputRequestService_Interaction = new TileInputRequestServiceInteraction(tileInputRequestService);
        EventBus.subscribe(TileHoverEvent.class, tileInputRequestService_Interaction.tileHoverEvent());

        // Restore previously open side panels
        this.service.guiSidePanelsService.loadOpenPanes();
        // After the panels are restored, any pending camera slide is cancelled and muteSound is
        // cleared, so experience sounds play during this session.
        this.service.cameraSlideService.cancel();
        this.service.playerExperienceService.muteSound = false;

        this.service.highlightPathAnimationService.preparePathAnimationTimer();

        // Sets the GuiManager size again with the values read at the start, as the last step once
        // every widget has been added.
        guiManager.setScreenWidth(screenWidth);
        guiManager.setScreenHeight(screenHeight);
    }

}
