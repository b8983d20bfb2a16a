/*
 * Runs when the player reads the tangled web letter. The first run sets the read flag in the quest
 * context. If the quest is active, it also appends the read-letter log entry and signals a quest
 * update. Later runs change nothing and still return true.
 */
package modules.quests.fixed.tangledweb.immediateeffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import modules.quests.fixed.tangledweb.TangledWebActions;
import modules.quests.fixed.tangledweb.TangledWebContext;

public class PlayerReadsTangledWebLetter implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {

		return new ImmediateEffect("player_reads_tangled_web_letter", this);
	}

	@Override
	public String getDescription(GameContextService context, Params parameters) {

		return null;
	}

	@Override
	public boolean execute(GameContextService context, Entity entity, Params parameters) {

		var globalData = context.globalDataService;
		var questContext = TangledWebContext.load(context);

		// Only the first read updates the quest log
		if (questContext.readLetter) {
			return true;
		}

		// The flag is set before the quest check, so a read with no active quest still uses up the
		// one-time update.
		questContext.setLetterRead();

		var quest = TangledWebActions.getQuest();
		if (quest == null) {
			return true;
		}

		var logEntry = TangledWebActions.readLetterQuestLog(questContext);
		context.questService.updateLog(quest, logEntry);

		// Signalled only after updateLog, so the update carries the new entry.
		context.questService.questUpdated(quest);

		return true;
	}

}
