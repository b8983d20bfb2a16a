/*
 * Routes a left click in the world according to the player state. The click pixel is converted to
 * tile coordinates. Map-edit mode edits that tile, target-waiting mode fires an ability-target
 * selection for it, and moving states fire a cancel-move. Otherwise, in Waiting with movement
 * enabled, a click with nothing hovered fires a move. A click on a hovered entity fires a feature
 * or creature selection, or a notification while interaction is disabled.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerInputCancelMoveEvent;
import dot.events.PlayerInputMoveEvent;
import dot.events.PlayerInputSelectAbilityTargetEvent;
import dot.events.PlayerInputSelectCreatureEvent;
import dot.events.PlayerInputSelectFeatureEvent;
import dot.events.WorldMouseLeftClickEvent;
import dot.fieldofview.FieldOfView;
import dot.gui.EntityHoverService;
import dot.interaction.MapEditorService;
import dot.interaction.notification.NotificationService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class PlayerClicks implements IConsumes<WorldMouseLeftClickEvent>, ISubscribes {

	private static final long serialVersionUID = 6074418008782989471L;
	
	private final GameContextService service;

	public PlayerClicks(GameContextService service) {
		this.service = service;
	}

    @Override
	public void subscribe() {
    	EventBus.<WorldMouseLeftClickEvent>subscribe(WorldMouseLeftClickEvent.class, this);
    }

	@Override
	public void consumeEvent(WorldMouseLeftClickEvent event) {
		CameraManager cameraManager = service.cameraManager;
		EntityHoverService entityHoverService = service.entityHoverService;
		MapEditorService mapEditorService = service.mapEditorService;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		FieldOfView playerFov = service.playerFov;
		PlayerMovementService playerMovementService = service.playerMovementService;
		PlayerStateService playerStateService = service.playerStateService;
		
		int tileX = (int)cameraManager.convertPixelToTileX(event.x);
		int tileY = (int)cameraManager.convertPixelToTileY(event.y);
		
    	// This is cleared on every click before any branch runs, so an earlier pending end-of-path
    	// entity use is dropped even when the click edits the map or cancels movement.
    	playerMovementService.endPathUseEntity = null;

    	if (playerStateService.inState(PlayerState.MapEdit)) {
    		mapEditorService.clickTile(tileX, tileY);
    		return;
    	}
    	
    	if (playerStateService.inState(PlayerState.PlayerWaitingForTarget)) {
    		MapPosition selectedTile = new MapPosition(tileX, tileY);
    		EventBus.fire(new PlayerInputSelectAbilityTargetEvent(selectedTile));
    		return;
    	}
    	
    	// A click during movement only cancels that movement and starts nothing new.
    	if (playerStateService.inState(PlayerState.PlayerMoving, PlayerState.World, PlayerState.WorldCleanup)) {
    		EventBus.fire(new PlayerInputCancelMoveEvent());
    		return;
    	}
    	
    	if (playerMovementService.isMovementDisabled()) {
    		return;
    	}
    	
    	if (!playerStateService.inState(PlayerState.Waiting)) {
    		return;
    	}
    	
    	Entity hoverEntity = entityHoverService.hoverEntity;
    	
    	// With no hovered entity the click is a plain move. The fired event carries no tile
    	// coordinates.
    	if (hoverEntity == null) {
    		EventBus.fire(new PlayerInputMoveEvent());
    		return;
    	}
    	
		StatsComponent statsComponent = player.statsComponent;
		
		if (statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) {
			LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.InteractionDisabled);
			
			// This fallback is used when the stat reports no source text.
			if (source == null) {
				source = LocalizableText.T("interaction is disabled");
			}
			
			notificationService.notifyInvalidAction(GameContextService.L("Cannot use while %1$s", source));
			return;
		}
    	
    	// && binds tighter than ||, so an entity counts as a feature if it has a feature component
    	// and either has no stats, or is a trap with no life component. A trap with stats and life
    	// is not a feature and goes on to the creature check.
    	boolean isFeature = hoverEntity.featureComponent != null && (hoverEntity.statsComponent == null || hoverEntity.trapComponent != null && hoverEntity.lifeComponent == null);
    	
    	if (isFeature) {
    		EventBus.fire(new PlayerInputSelectFeatureEvent(hoverEntity));
    		return;
    	}
    	
    	MapPosition entityPosition = hoverEntity.getMapPosition();

    	// Only non-feature entities must be on a tile visible in the player's field of view;
    	// features skip this check.
    	if (!playerFov.isVisible(entityPosition.x, entityPosition.y)) {
    		return;
    	}
    	
    	boolean isCreature = hoverEntity.statsComponent != null;
    	
    	// A hovered entity with no stats that is not a feature is ignored.
    	if (isCreature) {
    		EventBus.fire(new PlayerInputSelectCreatureEvent(hoverEntity));
    		return;
    	}
	}

}
