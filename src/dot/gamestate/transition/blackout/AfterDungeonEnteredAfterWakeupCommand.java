/*
 * Runs the steps that follow a blackout dungeon entry. It applies the entry's immediate effects to
 * the player, then runs the optional after-wakeup callback from the fade details, then posts the
 * entry text as a standard notification when one is set. BlackoutEnterDungeonCommand queues it on
 * the entry location's oneTimeOnEntryNoSave list; it does not run when it is constructed.
 */
package dot.gamestate.transition.blackout;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class AfterDungeonEnteredAfterWakeupCommand implements ICommand {
	private static final long serialVersionUID = -4311895747526849571L;
	private final GameContextService service;
	private final DungeonEntryDetails dungeonEntryDetails;
	private final DungeonEntryFadeDetails fadeDetails;

	public AfterDungeonEnteredAfterWakeupCommand(GameContextService service,
		DungeonEntryFadeDetails fadeDetails,
		DungeonEntryDetails dungeonEntryDetails
	) {
		this.service = service;
		this.fadeDetails = fadeDetails;
		this.dungeonEntryDetails = dungeonEntryDetails;
	}

	@Override
	public void execute() {
		ImmediateEffectService immediateEffectService = service.immediateEffectService;
		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		ArrayList<ImmediateEffectReference> immediateEffects = dungeonEntryDetails.immediateEffects;
		// The effects are applied before the callback and the message, so both see the player with
		// the effects already in place.
		immediateEffectService.execute(immediateEffects, player);
		ICommand afterWakeup = fadeDetails.onDungeonEntryAfterWakeup;
		if (afterWakeup != null) {
			afterWakeup.execute();
		}
		LocalizableText text = dungeonEntryDetails.text;
		if (text != null) {
			notificationService.addMessage(text, NotificationType.Standard);
		}
	}
}
