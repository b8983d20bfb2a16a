/*
 * Runs when the player picks up the tangled web letter. The first run marks the letter found in
 * the quest's saved context. If the quest is active, it then adds the found-letter log entry and a
 * quest notification. If there is no active quest, it posts two hint messages instead. Each later
 * run returns true without doing anything.
 */
package modules.quests.fixed.tangledweb.immediateeffects;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

import modules.quests.fixed.tangledweb.TangledWebActions;
import modules.quests.fixed.tangledweb.TangledWebContext;

public class PlayerFindsTangledWebLetter implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {

		return new ImmediateEffect("player_finds_tangled_web_letter", this);
	}

	@Override
	public String getDescription(GameContextService context, Params parameters) {

		// No description text is supplied for this effect.
		return null;
	}

	@Override
	public boolean execute(GameContextService context, Entity entity, Params parameters) {

		var notification = context.notificationService;
		var questService = context.questService;
		var questContext = TangledWebContext.load(context);

		// In case they loot the chest twice
		if (questContext.foundLetter) {
			return true;
		}

		// The flag is set before the quest check, so the hints also show only once when no quest
		// is active.
		questContext.setLetterFound();

		var quest = TangledWebActions.getQuest();
		if (quest != null) {
			var logEntry = TangledWebActions.foundLetterQuestLog(questContext);
			questService.updateLog(quest, logEntry);

			var msg = TangledWebActions.foundLetterNotification(questContext);
			notification.addMessage(msg, NotificationType.Quest);

			// Signalled after the log entry is added, so listeners see the updated log.
			questService.questUpdated(quest);
		} else {

			// No active quest: hint that someone nearby may be looking for the letter
			notification.addMessage(
					L("I found a letter at the Blackwood Marauders hideout."),
					NotificationType.Quest);

			notification.addMessage(
					L("Someone may be looking for this. I should check nearby towns."),
					NotificationType.Quest);
		}

		return true;
	}

}
