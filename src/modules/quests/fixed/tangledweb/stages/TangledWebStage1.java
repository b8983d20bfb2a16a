/*
 * Single stage of the tangled web quest; nextStage returns null. It sets an expiry from the start
 * time and day count, and adds governor and guard dialog extenders. The quest target is the
 * dungeon until the letter is found, and the start location after that. Its protected NPCs join
 * its own list with the offer's.
 */
package modules.quests.fixed.tangledweb.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;

import modules.quests.fixed.tangledweb.TangledWebContext;
import modules.quests.fixed.tangledweb.dialog.TangledWebQuestGovernorDialog;
import modules.quests.fixed.tangledweb.dialog.TangledWebQuestGuardDialog;

public class TangledWebStage1 extends QuestStage {

	private static final long serialVersionUID = -7639503728070485226L;

	public final TangledWebQuestOffer questOffer;

	public ArrayList<Integer> givenNpcs = new ArrayList<>();

	@Deprecated
	public String basicDescription;

	public TangledWebStage1(Quest quest, TangledWebQuestOffer questOffer, LocalizableText descriptionText, long startTime, int days) {

		super(descriptionText, startTime);

		this.questOffer = questOffer;
		// Example: startTime 1,000 and days 3 give 1,000 + 216,000 = 217,000. The L suffix makes
		// the product a long.
		expires = startTime + 72_000L * days; // 72,000 ticks per game day

		dialogueExtenders
				.add(
						new TangledWebQuestGovernorDialog(
								quest,
								questOffer));

		dialogueExtenders
				.add(
						new TangledWebQuestGuardDialog(
								quest,
								questOffer));
	}

	@Override
	public QuestStage nextStage(GameContextService context) {

		return null;
	}

	@Override
	public int getTargetLocationEntityId() {

		// No context is passed in, so the static locator is used to reload the quest context.
		var context = GameContextService.serviceLocator;

		var questContext = TangledWebContext.load(context);
		// The target switches back to the start location as soon as the find effect sets
		// foundLetter.
		if (questContext.foundLetter) {
			return questContext.startLocationEntityId;
		}

		return questContext.dungeonEntityId;
	}

	@Override
	public List<Integer> getProtectedNpcs() {

		var result = super.getProtectedNpcs();
		var offerProtected = questOffer.getProtectedNpcs();

		// Duplicates between the two lists are kept as they are.
		result.addAll(offerProtected);

		return result;
	}
}
