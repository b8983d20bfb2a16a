/*
 * Quest offer for the collector quest. It keeps the TheCollectorQuestContext it was built with and
 * uses that one object throughout. The constructor passes the context's start zone, town id, name
 * and NPC id to QuestOffer, and takes the description from TheCollectorQuestLog. createQuest
 * builds the quest, links it and the context in both directions, and starts it at
 * TheCollectorStage1. Reward text comes from the context, and the time is always shown as
 * Unlimited.
 */
package modules.quests.fixed.thecollector;

import static dot.deployment.localization.JavaScanner.M;

import dot.GameContextService;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.thecollector.content.TheCollectorQuestLog;
import modules.quests.fixed.thecollector.stages.TheCollectorStage1;

public class TheCollectorQuestOffer extends QuestOffer {

	private static final long serialVersionUID = 1103419458692335781L;

	/**
	 * The same reference becomes quest.questContext in createQuest, so the offer and the quest
	 * share one object.
	 */
	private final TheCollectorQuestContext context;

	public TheCollectorQuestOffer(String questKey, TheCollectorQuestContext context) {

		super(
				questKey,
				context.locationStartZoneId,
				context.startLocationEntityId,
				context.locationStartNameText,
				context.questStartNpcId,
				false);

		var title = M("Savo's Collection");
		this.title = title;
		this.titleText = LocalizableText.T(title);

		var descriptionText = TheCollectorQuestLog.jobDescription(context);

		description = descriptionText.rootText();
		this.descriptionText = descriptionText;

		this.context = context;
	}

	@Override
	public Quest createQuest(GameContextService context) {

		var quest = new Quest("the_collector", this);
		quest.title = title;
		quest.titleText = titleText;
		// The context is linked here and gets the back link to the quest just before return, so
		// both directions are set once the quest exists.
		quest.questContext = this.context;

		var descriptionText = TheCollectorQuestLog.startLog(this.context);

		// In this method, context is the game service, while the collector state is this.context;
		// the parameter shadows the field.
		long startTime = context.worldTime.getTimeInTicks();
		quest.currentStage = new TheCollectorStage1(descriptionText, startTime, this.context);

		quest.showCompleted = true;
		this.context.quest = quest;

		return quest;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService context) {

		var displayStack = new ArrayList<SimpleStack>();
		for (var item : this.context.rewardItems) {
			displayStack.add(item.getDisplay());
		}

		return SimpleStack.createListText(displayStack);
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService context) {

		// No expiry applies, so a fixed text is returned.
		return LocalizableText.T("Unlimited");
	}
}
