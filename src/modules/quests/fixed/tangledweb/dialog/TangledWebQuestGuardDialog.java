/*
 * Adds guard-captain replies for the quest to any NPC whose npcComponent source is GuardCaptain,
 * as long as the current zone is the offer's starting zone. apply adds a fort-cleared
 * acknowledgement when TangledWebActions reports all forts defeated. Otherwise it adds an exposure
 * branch only when the loaded TangledWebContext marks the letter as read; with neither condition
 * met, nothing is added. The exposure branch leads through two nodes to four choices, and only
 * accepting while holding the letter triggers questSuccessExposeToGuard. Node keys come from the
 * "confidential_matter" root.
 */
package modules.quests.fixed.tangledweb.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.tangledweb.TangledWebActions;
import modules.quests.fixed.tangledweb.TangledWebContext;
import modules.quests.fixed.tangledweb.stages.TangledWebQuestOffer;

public class TangledWebQuestGuardDialog extends DialogExtender
{
	private static final long serialVersionUID = 7780854008771102842L;

	public TangledWebQuestGuardDialog(Quest quest, TangledWebQuestOffer questOffer)
	{
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity)
	{
		// The null check must come before the source comparison, since entities without an npc
		// component have no source to read.
		if (entity.npcComponent == null)
		{
			return false;
		}

		if (entity.npcComponent.source != NpcType.GuardCaptain)
		{
			return false;
		}

		// Guard captains outside the offer's starting zone never get these options, even when the
		// quest state would allow them.
		if (service.currentZone.Id != this.questOffer.startingZoneId)
		{
			return false;
		}

		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation)
	{
		// if the player has defeated all forts
		if (TangledWebActions.allFortsDefeated())
		{
			// This runs before the readLetter check, so once the forts fall only the
			// acknowledgement is offered, even to a player who read the letter.
			allFortsDefeated(service, conversation);
			return;
		}

		TangledWebContext questContext = TangledWebContext.load(service);
		// A player who has not read the letter gets no guard options at all.
		if (questContext.readLetter)
		{
			readLetter(service, conversation);
			return;
		}
	}

	/**
	 * Builds the exposure conversation; it is reached only when the letter has been read and forts
	 * remain.
	 */
	private void readLetter(GameContextService service, DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
		{
			return;
		}

		TangledWebContext.load(service);

		// The letter lookup happens once at build time, and playerHasItem only tests that captured
		// value.
		InventoryItem playersQuestItem = TangledWebActions.getLetter();
        // The guard's reward path calls questSuccessExposeToGuard, which differs from both
        // governor reward actions.
        ICommand success = () -> TangledWebActions.questSuccessExposeToGuard(quest);
        ICondition playerHasItem = s -> playersQuestItem != null;

		String key = conversation.makeRootKey("confidential_matter");
		String _RESPOND = conversation.makeKey(key);
		String _RESPOND_CORRUPT = conversation.makeKey(key);
		String _CHOICE1 = conversation.makeKey(key);
		String _CHOICE2 = conversation.makeKey(key);
		String _CHOICE3 = conversation.makeKey(key);
		String _CHOICE3_NO_ITEM = conversation.makeKey(key);
		String _CHOICE3_SUCCESS = conversation.makeKey(key);
		String _CHOICE4 = conversation.makeKey(key);

		// The entry response leads to _RESPOND, which offers a single reply forward to the hub
		// node _RESPOND_CORRUPT.
		menu.addResponse(LocalizableText.T("I've uncovered a secret about the governor..."), _RESPOND);
		DialogOption.create(_RESPOND)
            .addText(LocalizableText.T("Oh, finally! An amateur detective. What took you so long?"))
            .addText(LocalizableText.T("Look, we're dealing with bandits here. The governor's approach, while unsightly, is far better than an open feud."))
            .addText(LocalizableText.T("It would have been smarter to keep your mouth shut. Not everything needs to be unraveled."))
            .addResponse(LocalizableText.T("The governor's taking their spoils!"), _RESPOND_CORRUPT)
            .applyTo(conversation);

        // This is the hub of the branch: the first two choices forward back here, while the last
        // two lead to terminal nodes.
        DialogOption.create(_RESPOND_CORRUPT)
            .addText(LocalizableText.T("Alright, sharp one. What if he didn't? The bandits would smell something's off."))
            .addText(LocalizableText.T("It's a cold world out there. Sometimes we have to dance with the wolves to keep the sheep safe."))
            .addTrackedResponse(LocalizableText.T("So, what's the next move?"), _CHOICE1)
            .addTrackedResponse(LocalizableText.T("This isn't right! The town should know about this."), _CHOICE2)
            .addResponse(LocalizableText.T("Fine, I'll take your word for it."), _CHOICE3)
            .addTrackedResponse(LocalizableText.T("There has to be a better solution."), _CHOICE4)
            .applyTo(conversation);

        // The forwarded path returns to _RESPOND_CORRUPT, so asking about the next move just
        // replays the hub choices.
        DialogOption.create(_CHOICE1)
            .addText(LocalizableText.T("Now you want to dabble in politics? Maybe focus on your own affairs. We've got enough fires to put out."))
            .addForwardedPath(_RESPOND_CORRUPT)
            .applyTo(conversation);

        // Demanding exposure also loops back to the hub, so the town is never told through this
        // branch.
        DialogOption.create(_CHOICE2)
            .addText(LocalizableText.T("Exposing the governor would cause chaos in the town, and we'd be vulnerable to bandit attacks."))
            .addText(LocalizableText.T("Trust me, it's better if we handle this internally."))
            .addForwardedPath(_RESPOND_CORRUPT)
            .applyTo(conversation);

        // Agreeing with the guard is gated on the captured letter lookup: with the letter it goes
        // to _CHOICE3_SUCCESS, and otherwise to _CHOICE3_NO_ITEM.
        DialogOption.create(_CHOICE3)
            .addPath(playerHasItem, _CHOICE3_SUCCESS)
            .addPath(_CHOICE3_NO_ITEM)
            .applyTo(conversation);

        // Only this node attaches the guard's reward action, which is added before the exit.
        DialogOption.create(_CHOICE3_SUCCESS)
            .addText(LocalizableText.T("I'm glad you understand. I'll take that letter now."))
            .addText(LocalizableText.T("Here's your reward for bringing this matter to our attention."))
            .addText(LocalizableText.T("We'll do our best to deal with the situation without causing further harm to the town."))
			.addAction(success)
            .addExitAction()
            .applyTo(conversation);

        // Without the letter, the dialog exits with no action, so the player can return and choose
        // again.
        DialogOption.create(_CHOICE3_NO_ITEM)
            .addText(LocalizableText.T("Don't you have the letter with you?"))
            .addText(LocalizableText.T("Bring the letter and then I'll give you your reward."))
            .addExitAction()
            .applyTo(conversation);

        // Looking for another solution ends the dialog without changing quest state.
        DialogOption.create(_CHOICE4)
            .addText(LocalizableText.T("You've got another idea, eh? By all means, don't let me stop you."))
            .addText(LocalizableText.T("Just remember, kid, the world's full of cutthroats and thieves, and we're a scant few standing against the tide."))
            .addExitAction()
            .applyTo(conversation);
	}

	/**
	 * Builds the guard's fort-cleared acknowledgement; it carries no reward and needs no letter.
	 */
	private void allFortsDefeated(GameContextService service, DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
		{
			return;
		}

		String key = conversation.makeRootKey("confidential_matter");
		String _ALL_FORTS = conversation.makeKey(key);

		menu.addResponse(LocalizableText.T("I've taken care of the Blackwood Marauders."), _ALL_FORTS);

		// No action is attached, because the reward is paid by the governor's fort branch, which
		// this text points the player to.
		DialogOption.create(_ALL_FORTS)
			.addText(LocalizableText.T("Word's reached me. You've turned the Blackwood Marauders to dust..."))
			.addText(LocalizableText.T("Honestly, I thought your zeal would be your undoing, but color me impressed. You've carved a path of ease for us, and eradicated any need for dirty deals."))
			.addText(LocalizableText.T("As for your reward, seek the governor. His gratitude, and purse, await you."))
            .addExitAction()
            .applyTo(conversation);
	}

	/**
	 * Both fields are final; questOffer supplies the starting zone checked in isValid, and quest
	 * is passed to the reward action.
	 */
	private final TangledWebQuestOffer questOffer;
	private final Quest quest;
}
