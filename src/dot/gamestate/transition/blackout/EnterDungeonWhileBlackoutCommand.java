/*
 * The dungeon-entry step of the blackout transition, attached to the fade timer by
 * BlackoutEnterDungeonCommand. It runs the optional before-wakeup callback and then hands the
 * entry details to GameStateService.enterDungeon.
 */
package dot.gamestate.transition.blackout;

import dot.GameContextService;
import dot.gamestate.GameStateService;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;

import dalrovel.ICommand;

public class EnterDungeonWhileBlackoutCommand implements ICommand {
	private static final long serialVersionUID = 1598768294116871344L;
	private final GameContextService service;
	private final DungeonEntryDetails dungeonEntryDetails;
	private final DungeonEntryFadeDetails fadeDetails;

	public EnterDungeonWhileBlackoutCommand(GameContextService service,
		DungeonEntryFadeDetails fadeDetails,
		DungeonEntryDetails dungeonEntryDetails
	) {
		this.service = service;
		this.fadeDetails = fadeDetails;
		this.dungeonEntryDetails = dungeonEntryDetails;
	}

	@Override
	public void execute() {
		GameStateService gameStateService = service.gameStateService;
		ICommand afterFadeStep = fadeDetails.onDungeonEntryBeforeWakeup;
		// The callback runs before the dungeon is entered, whereas the after-wakeup callback runs
		// later from the location's one-time list.
		if (afterFadeStep != null) {
			afterFadeStep.execute();
		}
		gameStateService.enterDungeon(dungeonEntryDetails);
	}
}
