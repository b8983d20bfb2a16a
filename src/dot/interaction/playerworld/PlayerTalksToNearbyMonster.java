package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputTalkNearbyEvent;
import dot.events.PlayerInputTalkSpecificEvent;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.mapregion.MapRegionService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Fired when the Player talks to an adjacent NPC.
 * 
 */
public class PlayerTalksToNearbyMonster implements IConsumes<PlayerInputTalkNearbyEvent>, ISubscribes {
	private static final long serialVersionUID = 940203977748562552L;

	private GameContextService service;

	public PlayerTalksToNearbyMonster(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputTalkNearbyEvent.class, this);
	}

	/**
	 * Same gates as opening doors, but all of them return silently.
	 */
	@Override
	public void consumeEvent(PlayerInputTalkNearbyEvent event) {
		PlayerMovementService playerMovementService = service.playerMovementService;
		PlayerStateService playerStateService = service.playerStateService;
		HighlightPathService highlightPathService = service.highlightPathService;
		MapRegionService mapRegionService = service.mapRegionService;
		TileInputRequestService tileInputRequestService = service.tileInputRequestService;
		Entity player = service.player;

		if (playerMovementService.isMovementDisabled()) return;

		if (playerStateService.getState() != PlayerState.Waiting) return;

		// No highlight path = no animations / running / we don't even know if target exists. 
		if (highlightPathService.highlightDisabled) return;

		if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0) return;

		// Find adjacent NPCs that have dialog.
		ArrayList<Entity> talkableCreatures = mapRegionService.getNearbyEntities(player.getMapPosition(), 1).stream()
				.filter(x -> x.npcComponent != null)
				.filter(x -> x.npcComponent.dialogKey != null)
				.filter(x -> x.lineDistanceTo(player) <= 1)
				.collect(Collectors.toCollection(ArrayList::new));

		// Candidates need an NPC component with a non-null dialog key and must be within line
		// distance 1.
		if (talkableCreatures.isEmpty()) return;

		// If we only have 1 NPC nearby, they are who we'll talk to.
		if (talkableCreatures.size() == 1) {
			// With exactly one candidate, the talk starts directly and no selection prompt
			// appears.
			Entity selected = talkableCreatures.get(0);
			EventBus.fire(new PlayerInputTalkSpecificEvent(selected));
			return;
		}

		// Multiple possible conversation partners. Select which to talk to.
		
		// Clear and disable path highlights while the target is being selected.
		service.highlightPathService.clearHighlightPath();
		// While highlighting is off, this handler and the door handler return early at their
		// highlight check. A repeated talk key therefore does not open a second prompt.
		service.highlightPathService.disableHighlighting();
		
		// Selection is limited to the talkable creatures, with the prompt labelled "talk".
		tileInputRequestService.selectKeyboardCustomTile((position, result) -> {
			// Only the first target in the result is talked to. Any further targets are ignored.
			SelectionTarget firstTarget = result.targets.targets.get(0);
			EventBus.fire(new PlayerInputTalkSpecificEvent(firstTarget.entity));
		}, talkableCreatures, "talk");
	}
}
