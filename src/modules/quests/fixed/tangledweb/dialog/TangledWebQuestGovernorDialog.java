/*
 * Adds the governor's reply branches to the conversation of the NPC whose id matches the offer's
 * npcEntityId. When TangledWebActions reports all forts defeated, apply adds only the fort branch
 * and returns. Otherwise it always adds the letter-return branch, and adds the confrontation
 * branch before it when the loaded TangledWebContext says the letter was read. Each branch hangs
 * one response on the conversation's extendable option and registers its follow-up nodes under
 * keys made from the "tangled_web" root. Rewards are paid through TangledWebActions using the
 * quest passed to the constructor.
 */
package modules.quests.fixed.tangledweb.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.tangledweb.TangledWebActions;
import modules.quests.fixed.tangledweb.TangledWebContext;
import modules.quests.fixed.tangledweb.stages.TangledWebQuestOffer;

/**
 * Holds the quest and offer it was built with; both fields are final and are read by isValid and
 * by the reward lambdas.
 */
public class TangledWebQuestGovernorDialog extends DialogExtender
{
	private static final long serialVersionUID = 7780854008771102842L;

	public TangledWebQuestGovernorDialog(Quest quest, TangledWebQuestOffer questOffer)
	{
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity)
	{
		// Only the NPC recorded on the offer gets these options; every other entity is rejected
		// here.
		if (entity.Id != this.questOffer.npcEntityId)
		{
			return false;
		}
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation)
	{
		// The fort branch takes precedence: returning here means neither the confrontation nor the
		// plain return response is offered once all forts are down.
		if (TangledWebActions.allFortsDefeated())
		{
			allFortsDefeated(conversation);
			return;
		}

		// The context is loaded only on the path where forts remain, because only its readLetter
		// flag is needed here.
		TangledWebContext questContext = TangledWebContext.load(service);
		if (questContext.readLetter)
		{
			confront(conversation);
		}

		// This is added whether or not the letter was read, so a player who read it sees both
		// responses, with the confrontation response added first.
		returnLetter(conversation);
	}

	private void returnLetter(DialogConversation conversation)
	{
		// Without an extendable option there is nowhere to attach the response, so the whole
		// branch is skipped with no nodes registered.
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
		{
			return;
		}

		// All three keys come from the same root; they name the routing node and its two outcomes.
		String key = conversation.makeRootKey("tangled_web");
		String _RESPOND = conversation.makeKey(key);
		String _SUCCESS = conversation.makeKey(key);
		String _FAIL = conversation.makeKey(key);

        ICommand success = () -> TangledWebActions.questSuccessReturnLetter(quest);
		// The letter is looked up once, while the options are built, and playerHasItem ignores its
		// argument and only tests that captured result.
		InventoryItem playersQuestItem = TangledWebActions.getLetter();
        ICondition playerHasItem = s -> playersQuestItem != null;

		menu.addResponse(LocalizableText.T("I've retrieved the letter."), _RESPOND);
		// This routing node has no text: the conditional path leads to _SUCCESS when a letter was
		// found, and the unconditional path leads to _FAIL.
		DialogOption.create(_RESPOND)
            .addPath(playerHasItem, _SUCCESS)
            .addPath(_FAIL)
            .applyTo(conversation);

		// The reward action questSuccessReturnLetter is added before the exit action, and it
		// exists only on this node.
		DialogOption.create(_SUCCESS)
            .addText(LocalizableText.T("Thank you for bringing this back to me."))
            .addText(LocalizableText.T("I trust that you kept your word and didn't read the letter. Your discretion is truly appreciated."))
            .addText(LocalizableText.T("Please accept my gratitude and this reward."))
            .addAction(success)
            .addExitAction()
            .applyTo(conversation);

		// The failure node changes no quest state; the player can pick the response again later.
		DialogOption.create(_FAIL)
            .addText(LocalizableText.T("No you haven't! Come back when you have it."))
            .addExitAction()
            .applyTo(conversation);
	}

	/**
	 * Builds the confrontation branch, which is reached only when the letter has been read and not
	 * all forts are defeated.
	 */
	private void confront(DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
		{
			return;
		}

		// This uses the same root as returnLetter, so both branches add their nodes under
		// "tangled_web" keys in the same conversation.
		String key = conversation.makeRootKey("tangled_web");
		String _CONFRONT = conversation.makeKey(key);
		String _CONFRONT_EXPOSE = conversation.makeKey(key);
		String _CONFRONT_ALTERNATIVE = conversation.makeKey(key);
		String _CONFRONT_TRUST = conversation.makeKey(key);
		String _CONFRONT_TRUST_SUCCESS = conversation.makeKey(key);
		String _CONFRONT_TRUST_NO_ITEM = conversation.makeKey(key);

        ICommand success = () -> TangledWebActions.questSuccessReturnLetter(quest);
		InventoryItem playersQuestItem = TangledWebActions.getLetter();
        ICondition playerHasItem = s -> playersQuestItem != null;

		menu.addResponse(LocalizableText.T("I know about your secret alliance with the bandits."), _CONFRONT);
		// The confrontation node offers three tracked answers, and only the trust answer can lead
		// to a reward.
		DialogOption.create(_CONFRONT)
            .addText(LocalizableText.T("So, you've read the letter. I must admit, I didn't think you'd go behind my back."))
            .addText(LocalizableText.T("But let me assure you, my actions are in the best interest of the town."))
            .addTrackedResponse(LocalizableText.T("I don't believe you. This has to be exposed."), _CONFRONT_EXPOSE)
            .addTrackedResponse(LocalizableText.T("I still think there must be another way."), _CONFRONT_ALTERNATIVE)
            .addTrackedResponse(LocalizableText.T("Fine, I'll trust your judgment for now."), _CONFRONT_TRUST)
            .applyTo(conversation);

		// Exposing does not end the talk: the forwarded path returns to _CONFRONT, so the three
		// answers are offered again.
		DialogOption.create(_CONFRONT_EXPOSE)
            .addText(LocalizableText.T("I understand your concern, but exposing this secret would only create chaos and harm the town's stability."))
            .addText(LocalizableText.T("I ask you to reconsider and let me handle this situation."))
            .addForwardedPath(_CONFRONT)
            .applyTo(conversation);

		// Choosing an alternative ends the dialog with no action, so the quest stays open.
		DialogOption.create(_CONFRONT_ALTERNATIVE)
            .addText(LocalizableText.T("If you believe there's a better solution, I won't stop you from searching for it."))
            .addText(LocalizableText.T("Perhaps dealing with the bandits head-on might be a possibility."))
            .addText(LocalizableText.T("Just be careful, and remember the well-being of our town."))
            .addExitAction()
            .applyTo(conversation);

		// Trusting the governor is gated on the captured letter lookup, exactly like the plain
		// return branch.
		DialogOption.create(_CONFRONT_TRUST)
            .addPath(playerHasItem, _CONFRONT_TRUST_SUCCESS)
            .addPath(_CONFRONT_TRUST_NO_ITEM)
            .applyTo(conversation);

		// With the letter, trust pays out through questSuccessReturnLetter, the same action the
		// plain return uses.
		DialogOption.create(_CONFRONT_TRUST_SUCCESS)
            .addText(LocalizableText.T("Thank you for your understanding. I promise to do what's best for our town."))
            .addAction(success)
            .addExitAction()
            .applyTo(conversation);

		// Without the letter, the player is told to bring it, and the dialog exits without any
		// action.
		DialogOption.create(_CONFRONT_TRUST_NO_ITEM)
            .addText(LocalizableText.T("Thank you for your understanding. I promise to do what's best for our town."))
            .addText(LocalizableText.T("Now bring me that letter and I'll have your reward."))
            .addExitAction()
            .applyTo(conversation);
	}

	/**
	 * Builds the fort-cleared branch; its bonus reward still requires the player to be holding the
	 * letter.
	 */
	private void allFortsDefeated(DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
		{
			return;
		}

		String key = conversation.makeRootKey("tangled_web");
		String _ALL_FORTS = conversation.makeKey(key);
		String _ALL_FORTS_NO_ITEM = conversation.makeKey(key);
		String _SUCCESS_BONUS = conversation.makeKey(key);

		InventoryItem playersQuestItem = TangledWebActions.getLetter();
        ICondition playerHasItem = s -> playersQuestItem != null;
        // questSuccessKilledAllBandits is the bonus action, distinct from the letter-return reward
        // used by the other two branches.
        ICommand successBonus = () -> TangledWebActions.questSuccessKilledAllBandits(quest);

		menu.addResponse(LocalizableText.T("I've taken care of the Blackwood Marauders."), _ALL_FORTS);
		// A held letter leads to the bonus node; otherwise the unconditional path leads to the
		// reminder node.
		DialogOption.create(_ALL_FORTS)
            .addPath(playerHasItem, _SUCCESS_BONUS)
            .addPath(_ALL_FORTS_NO_ITEM)
            .applyTo(conversation);

		// The reminder node attaches no action, so talking again after picking up the letter
		// reaches the bonus node.
		DialogOption.create(_ALL_FORTS_NO_ITEM)
			.addText(LocalizableText.T("You've done it! You've defeated all the bandit forts! I must say, I'm impressed."))
			.addText(LocalizableText.T("Bring me the letter and I'll have your reward."))
            .addExitAction()
            .applyTo(conversation);

		DialogOption.create(_SUCCESS_BONUS)
			.addText(LocalizableText.T("You've done it! You've defeated all the bandit forts! I must say, I'm impressed."))
			.addText(LocalizableText.T("Now there's no need for any secret dealings with the bandits."))
			.addText(LocalizableText.T("Please accept my gratitude and this additional reward for your exceptional service."))
			.addAction(successBonus)
            .addExitAction()
            .applyTo(conversation);
	}

	private final TangledWebQuestOffer questOffer;
	private final Quest quest;
}
