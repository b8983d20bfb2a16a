/*
 * Turns a basic-attack input into an attack on one entity. After guard checks, it collects visible
 * entities within the player's Range stat that qualify as targets. It then either reports that no
 * target is in range, attacks a lone target at once, narrows the list to the nearest targets when
 * asked, or hands the list to the tile input service for keyboard selection. Each successful path
 * ends by firing PlayerInputAttackEntityEvent.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputAttackEntityEvent;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.events.PlayerInputBasicAttackEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.visibility.PlayerVisionService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class PlayerBasicAttacks implements IConsumes<PlayerInputBasicAttackEvent>, ISubscribes {

	private static final long serialVersionUID = 9067671611155681205L;

	private GameContextService service;

	public PlayerBasicAttacks(GameContextService service) {
		this.service = service;
	}
	
    @Override
	public void subscribe() {
    	EventBus.<PlayerInputBasicAttackEvent>subscribe(PlayerInputBasicAttackEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputBasicAttackEvent event) {
    	PlayerMovementService playerMovementService = service.playerMovementService;
    	PlayerStateService playerStateService = service.playerStateService;
    	HighlightPathService highlightPathService = service.highlightPathService;
    	PlayerVisionService playerVisionService = service.playerVisionService;
    	TileInputRequestService tileInputRequestService = service.tileInputRequestService;
    	NotificationService notificationService = service.notificationService;
    	TownDialogService townDialogService = service.townDialogService;
		Entity player = service.player;

    	// An attack only happens while the player is in Waiting with movement, path highlighting
    	// and interaction all enabled. Any failed check returns silently, with no notification.
    	if (playerMovementService.isMovementDisabled()) {
    		return;
    	}
    	
    	if (playerStateService.getState() != PlayerState.Waiting) {
    		return;
    	}

    	if (highlightPathService.highlightDisabled) {
    		return;
    	}
    	
    	if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) {
    		return;
    	}
    	
    	// Range is truncated to an int, so a total of 1.9 allows distance 1.
    	int weaponRange = (int)player.statsComponent.getTotal(DefinedStatModifiers.Range);
    	
    	// Targets must have stats, no player component and no trap component. They must not follow
    	// the player, must be within range, and must not be dialog-friendly.
    	ArrayList<Entity> nearbyTargets = playerVisionService
    			.getVisibleEntities()
    			.stream()
    			.filter(x -> x.statsComponent != null)
    			.filter(x -> x.playerComponent == null)
    			.filter(x -> x.mapBehaviorComponent == null || !x.mapBehaviorComponent.followPlayer)
    			.filter(x -> x.trapComponent == null)
    			.filter(x -> x.lineDistanceTo(player) <= weaponRange)
    			.filter(x -> !townDialogService.isDialogFriendly(x))
    			.collect(Collectors.toCollection(ArrayList::new));

    	if (nearbyTargets.isEmpty()) {
    		notificationService.notifyInvalidAction(GameContextService.L("No target in range."));
    		return;
    	}

    	// A single target is attacked immediately, without any selection prompt.
    	if (nearbyTargets.size() == 1) {
        	Entity selected = nearbyTargets.get(0);
        	
    		EventBus.fire(new PlayerInputAttackEntityEvent(selected));
    		return;
    	}
    	
    	// The key passed to the selection request differs between the normal and the nearest-only
    	// modes.
    	String confirmKey = "basicAttack";
    	
    	if (event.nearestOnly) {
    		confirmKey = "basicAttackNearest";
    		// The list has at least two entries here, so the minimum always exists.
    		double smallestDistance = nearbyTargets.stream().mapToDouble(x -> x.lineDistanceTo(player)).min().orElse(Double.MAX_VALUE);
    		
    		// Ties are all kept. Targets at distances 1.0, 1.0 and 2.0 leave two, and those two go
    		// to the selection prompt.
    		nearbyTargets = nearbyTargets.stream().filter(x -> x.lineDistanceTo(player) <= smallestDistance).collect(Collectors.toCollection(ArrayList::new));
    		
    		if (nearbyTargets.isEmpty()) {
    			return;
    		}

    		if (nearbyTargets.size() == 1) {
    			Entity selected = nearbyTargets.get(0);
    			
				EventBus.fire(new PlayerInputAttackEntityEvent(selected));
				return;
    		}
    	}

    	// When the selection completes, the callback attacks the entity of the first selected
    	// target.
    	tileInputRequestService.selectKeyboardCustomTile((mousePosition, r) -> {
    		SelectionTarget first = r.targets.targets.get(0);
    		
    		EventBus.fire(new PlayerInputAttackEntityEvent(first.entity));
    	} , nearbyTargets, confirmKey);
    }
}
