/*
 * Builds the quest-giving conversation for the NPC whose entity id was passed to the constructor.
 * apply registers a quest entry under the fixed "tangled_web" key, followed by a chain of nodes:
 * the request, which names the hideout from the loaded context, then a warning, then two answers.
 * Only the answer promising not to read the letter accepts the quest. Acceptance calls
 * questService.acceptQuest with the offer, clears the conversation, and reloads the context so the
 * new quest log can reflect a letter that is already held or already read.
 */
package modules.quests.fixed.tangledweb.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.tangledweb.TangledWebActions;
import modules.quests.fixed.tangledweb.TangledWebContext;
import modules.quests.fixed.tangledweb.stages.TangledWebQuestOffer;

public class TangledWebQuestOfferDialog extends DialogExtender
{
	private static final long serialVersionUID = -781184114457684354L;

	public TangledWebQuestOfferDialog(TangledWebQuestOffer questOffer, int npcEntityId)
	{
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity)
	{
		// Matching is by the exact entity id given at construction, not by NPC type.
		if (entity.Id != this.npcEntityId)
		{
			return false;
		}
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation)
	{
		// The key is used as is, not through makeRootKey; it serves as the quest-entry key, the id
		// of the first node, and the root for the other keys.
		String key = "tangled_web";
        TangledWebContext context = TangledWebContext.load(service);

        String _WARNING = conversation.makeKey(key);
        String _ACCEPT_NO_READ = conversation.makeKey(key);
        String _ACCEPT_READ = conversation.makeKey(key);

        LocalizableText trailerText = LocalizableText.T("I need someone to retrieve a confidential item from the Blackwood Marauders.");
        LocalizableText askText = LocalizableText.T("Ask about confidential item.");
        // The quest entry points at key, matching the DialogOption created under that same key
        // below.
        conversation.addQuestEntry(trailerText, askText, key);

		// This runs only when the player picks the promise answer; the quest object is obtained
		// from acceptQuest, not from a field.
		ICommand acceptQuest = () ->
        {
            Quest quest = service.questService.acceptQuest(questOffer);
			// The conversation is cleared right after acceptance, before the quest log is
			// adjusted.
			service.dialogService.clearConversation();

            // Evaluate current quest state and if the player already has the
            // letter or has already read it, update the quest log accordingly.
			TangledWebContext questContext = TangledWebContext.load(service);
            // questLog stays null when the letter is neither read nor held, in which case the log
            // is not updated.
            LocalizableText questLog = null;
            // readLetter is checked before hasLetter, so a player who both holds and has read the
            // letter gets the already-read log.
            if (questContext.readLetter)
            {
                questLog = TangledWebActions.alreadyFoundAndReadLetterQuestLog(questContext);
            }
            else if (TangledWebActions.hasLetter())
            {
                questLog = TangledWebActions.alreadyHaveLetterQuestLog(questContext);
            }

            if (questLog != null)
            {
                service.questService.updateLog(quest, questLog);
            }
        };

		// Rejecting only clears the conversation; no quest is created.
		ICommand rejectQuest = () -> service.dialogService.clearConversation();

		// The request node interpolates context.dungeonLocationNameText; its refusal response
		// takes a command rather than a node key.
		DialogOption.create(key)
            .addText(LocalizableText.T("I've been informed that a sensitive letter addressed to me has been intercepted by bandits."))
            .addText(LocalizableText.T("It's currently hidden in a chest at their camp, %1$s.",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the Blackwood Marauders hideout the letter needs to be retrieved\nfrom.\n"),
                context.dungeonLocationNameText))
            .addText(LocalizableText.T("I'm worried about the consequences if the letter's content is revealed."))
            .addText(LocalizableText.T("Will you retrieve the letter for me? But please, make sure not to read it."))
			.addResponse(LocalizableText.T("Not interested."), rejectQuest)
            .addResponse(LocalizableText.T("I'll help you."), _WARNING)
            .applyTo(conversation);

        DialogOption.create(_WARNING)
            .addText(LocalizableText.T("I appreciate your assistance, stranger. I must warn you, though, the bandits can be quite dangerous."))
            .addText(LocalizableText.T("You should be prepared for a fight. Remember, the letter is of utmost importance, and its content should remain confidential."))
            .addResponse(LocalizableText.T("I understand, I won't read the letter (accept quest)."), _ACCEPT_NO_READ)
            .addResponse(LocalizableText.T("I can't promise I won't read it."), _ACCEPT_READ)
            .applyTo(conversation);

        // The accept action is added before the thanks text on this node.
        DialogOption.create(_ACCEPT_NO_READ)
			.addAction(acceptQuest)
            .addText(LocalizableText.T("Thank you for your discretion. I trust that you will keep your word. Good luck."))
            .applyTo(conversation);

        // This node attaches no action, so an honest refusal to promise leaves the quest
        // unaccepted.
        DialogOption.create(_ACCEPT_READ)
            .addText(LocalizableText.T("I appreciate your honesty, but this situation demands the utmost discretion. The letter's contents could lead to severe repercussions if exposed."))
            .addText(LocalizableText.T("Given the circumstances, I cannot entrust you with this task. I'll have to seek assistance from someone else."))
            .applyTo(conversation);
	}

	private final TangledWebQuestOffer questOffer;
	/**
	 * This id, not questOffer, is what isValid compares against.
	 */
	private final int npcEntityId;
}
