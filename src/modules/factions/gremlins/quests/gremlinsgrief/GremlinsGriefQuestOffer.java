/*
 * Builds the Gremlin's Grief quest. It takes a context stored in saveObjects under the quest key,
 * or a new one, and stamps the key and start time on it. It then removes the stored entry, wraps
 * the context in a Quest, and starts that quest at stage 1 with the opening log entry.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.stages.GremlinsGriefStage1;

public class GremlinsGriefQuestOffer extends QuestOffer {
	private static final long serialVersionUID = -1058470668914158938L;

	public GremlinsGriefQuestOffer() {
		super("gremlins_grief", -1, -1, LocalizableText.T("Main"), -1, false);
	}

	@Override
	public Quest createQuest(GameContextService services) {
		// The default context is constructed even when a stored one exists.
		GremlinsGriefQuestContext context = (GremlinsGriefQuestContext) services.saveObjects.getOrDefault("gremlins_grief",
				new GremlinsGriefQuestContext());
		context.questKey = "gremlins_grief";
		context.startTime = services.worldTime.getTimeInTicks();
		// Removing the entry means a later createQuest call starts from a fresh context instead of
		// reusing this one.
		services.saveObjects.remove("gremlins_grief");

		//@formatter:off
		LocalizableText startLog = LocalizableText.T("Inside a fallen gremlin I discovered a bizarre root seeping with uncanny magic. It might be\n"
				+ "worthwhile to inquire around about this unsettling find.\n");
		//@formatter:on

		Quest quest = new Quest("gremlins_grief", this);
		quest.questContext = context;
		quest.currentStage = new GremlinsGriefStage1(context, quest, this, startLog, context.startTime);

		// One scanned string feeds both the plain title and its localizable form.
		String questName = JavaScanner.M("Gremlin's Grief");
		quest.title = questName;
		quest.titleText = LocalizableText.T(questName);

		quest.showCompleted = true;
		return quest;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService services) {
		// Both descriptions are null for this offer.
		return null;
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService services) {
		return null;
	}
}
