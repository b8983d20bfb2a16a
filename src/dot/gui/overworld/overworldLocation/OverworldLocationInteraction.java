/*
 * Turns a click on the location pane's enter button, or a press of the key bound to "uiPrimary",
 * into an action for the player's current tile. Both handlers first call handleBattleAtTile, and
 * they enter the pane's selected dungeon only when it reports no battle there.
 */
package dot.gui.overworld.overworldLocation;

import dot.GameContextService;
import dot.events.KeyPressedEvent;
import dot.gui.overworld.overworldLocation.events.LocationEnterButtonPressedEvent;
import dot.items.IConsumes;

public class OverworldLocationInteraction {

	public static IConsumes<LocationEnterButtonPressedEvent> enterLocation(OverworldLocationPane parent) {
		return e -> {
			if (handleBattleAtTile(parent)) {
				return;
			}

			parent.enterSelectedDungeon();
		};
	}

	public static IConsumes<KeyPressedEvent> keyPressed(OverworldLocationPane parent) {
		return e -> {
			var keyBindings = GameContextService.serviceLocator.keyBindings;
			var keyEvent = e.keyEvent;

			// Any key other than the one bound to "uiPrimary" is ignored, so ordinary key presses
			// reach no further.
			if (keyEvent.getKeyCode() != keyBindings.getCode("uiPrimary")) {
				return;
			}

			if (handleBattleAtTile(parent)) {
				return;
			}
			parent.enterSelectedDungeon();
		};
	}

	/**
	 * Returns true when a battle is at the player's map position, which tells the caller not to
	 * enter the dungeon. In that case the pane is closed first, and the player joins the battle
	 * unless cantJoinBattle refuses. Returns false, with the pane still open, when the tile has no
	 * battle.
	 */
	private static boolean handleBattleAtTile(OverworldLocationPane parent) {
		var service = GameContextService.serviceLocator;
		var overworldEventService = service.overworldEventService;
		var overworldMovementService = service.overworldMovementService;
		var playerMovementService = service.playerMovementService;
		var player = service.player;

		var battle = overworldMovementService.getBattleAtTile(player.getMapPosition());

		// no battle in this location, just enter it
		if (battle == null) {
			return false;
		}

		parent.close();
		if (playerMovementService.cantJoinBattle(battle, true)) {
			return true;
		}

		overworldEventService.playerEnterBattle(battle);
		return true;
	}




}
