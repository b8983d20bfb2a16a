/*
 * Quest offer for the tangled web quest, built from a TangledWebContext. The constructor passes
 * the context's start zone, location, name and NPC id to QuestOffer, and attaches offer and
 * wrong-governor dialogs for that NPC. On acceptance, createQuest makes a Quest whose single stage
 * is TangledWebStage1, with its deadline taken from the context's day count. Reward and time text
 * reload the context on every call, so they reflect its current values.
 */
package modules.quests.fixed.tangledweb.stages;

import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;

import modules.quests.fixed.tangledweb.TangledWebContext;
import modules.quests.fixed.tangledweb.dialog.TangledWebQuestOfferDialog;
import modules.quests.fixed.tangledweb.dialog.TangledWebQuestWrongGovernorDialog;

public class TangledWebQuestOffer extends QuestOffer {

	private static final long serialVersionUID = 1103419458692335781L;

	public TangledWebQuestOffer(TangledWebContext context) {

		super(
				// Quest id
				"tangled_web",
				context.startLocationZoneId,
				context.startLocationEntityId,
				context.startLocationNameText,
				context.startNpcId,
				false);

		// The raw title and its localizable form are both kept; createQuest later copies both onto
		// the quest.
		var title = M("Confidential Matter");
		this.title = title;
		titleText = LocalizableText.T(title);

		var descriptionText = T(
				"%1$s is looking to retrieve a confidential item from the Blackwood Marauders.",
				context.startNpcNameText);
		// The plain root string is stored alongside the localizable description.
		this.description = descriptionText.rootText();
		this.descriptionText = descriptionText;

		dialogueExtenders
				.add(
						new TangledWebQuestOfferDialog(
								this,
								context.startNpcId));

		dialogueExtenders.add(
				new TangledWebQuestWrongGovernorDialog(
						context.startNpcId));
	}

	@Override
	public Quest createQuest(GameContextService context) {

		var questContext = TangledWebContext.load(context);

		var quest = new Quest("tangled_web", this);
		quest.title = title;
		quest.titleText = titleText;

		// World time in ticks; Stage1 combines it with questContext.days to compute the expiry.
		var startTime = context.worldTime.getTimeInTicks();
		var descriptionText = T(
				"%1$s has requested I retrieve a letter from the Blackwood Marauders at %2$s.",
				questContext.startNpcNameText,
				questContext.dungeonLocationNameText);

		// The offer passes itself in, so the stage can reach getProtectedNpcs and the dialogs can
		// reach the offer.
		quest.currentStage = new TangledWebStage1(quest, this, descriptionText, startTime, questContext.days);
		quest.showCompleted = true;

		return quest;
	}

	@Override
	public LocalizableText getRewardDescription(GameContextService context) {

		var questContext = TangledWebContext.load(context);

		var displayStack = new ArrayList<SimpleStack>();
		// Each reward item is turned into a display stack, and createListText joins them into one
		// text.
		for (var item : questContext.rewardItems) {
			displayStack.add(item.getDisplay());
		}

		return SimpleStack.createListText(displayStack);
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService context) {

		var questContext = TangledWebContext.load(context);

		// For example, days = 3 yields "3 days".
		var text = T(
				"%1$d days",
				questContext.days);

		return text;
	}

	@Override
	public List<Integer> getProtectedNpcs() {

		var result = super.getProtectedNpcs();
		// Adds npcEntityId and the guard captain to the base list without checking for duplicates.
		result.add(npcEntityId);

		// The static service locator is used because this override receives no context.
		var questContext = TangledWebContext.load(GameContextService.serviceLocator);
		result.add(questContext.startNpcGuardCaptainId);

		return result;
	}

}
