/*
 * Extends Eldrin's conversation with the Wake of Storms quest offer when the NPC being spoken to
 * is the one recorded in the quest context. isValid gates on the entity id. apply adds a topic
 * menu, a story branch whose last node sets didHearEldrinsStory on the shared quest context, and a
 * help branch that appears only once that flag is set. Accepting hands the stored offer to the
 * quest service. apply needs an extendable option on the incoming conversation, and when it finds
 * one it makes _MAIN the new start node.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestActions;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestContext;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestOffer;

public class WakeOfStormsEldrinQuestOfferDialog extends DialogExtender
{
	private static final long serialVersionUID = 1234567890123456789L;
	/**
	 * The offer passed to questService.acceptQuest when the player accepts; it is fixed at
	 * construction.
	 */
	private final WakeOfStormsQuestOffer questOffer;
	
	public WakeOfStormsEldrinQuestOfferDialog(WakeOfStormsQuestOffer questOffer)
	{
		this.questOffer = questOffer;
	}
	
	@Override
	public boolean isValid(GameContextService contextService, Entity npc)
	{
		// Only the entity id is compared. For example, an npc whose Id equals eldrinEntityId is
		// valid and any other npc is not, whatever the quest state.
		WakeOfStormsQuestContext questContext = WakeOfStormsQuestActions.getQuestContext();
		if (npc.Id != questContext.eldrinEntityId)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void apply(GameContextService contextService, Entity npc, DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable option nothing is added and the start node is left as it was.
		if (menu == null)
		{
			return;
		}
		
		// Uses its own root string, distinct from the base conversation's "tempest_order_eldrin",
		// for every node id made below.
		String key = conversation.makeRootKey("wake_of_storms_eldrin");
		String _MAIN = conversation.makeKey(key);
		String _WHO = conversation.makeKey(key);
		String _WHAT_HAPPENED = conversation.makeKey(key);
		String _HOW_BREACHED = conversation.makeKey(key);
		String _WHERE = conversation.makeKey(key);
		String _SIGIL = conversation.makeKey(key);
		String _HELP = conversation.makeKey(key);
		String _TEMPEST_ORDER = conversation.makeKey(key);
		String _QUEST_ACCEPT = conversation.makeKey(key);
		String _QUEST_REFUSE = conversation.makeKey(key);
		String _QUEST_ACCEPT_FOLLOWUP = conversation.makeKey(key);
		
		ICondition shouldShowHelp = (ignored) ->
		{
			WakeOfStormsQuestContext context = WakeOfStormsQuestActions.getQuestContext();
			return context.didHearEldrinsStory;
		};

		// Run only from _HOW_BREACHED, so the player must go from _MAIN to _WHERE, then
		// _WHAT_HAPPENED, then _HOW_BREACHED before the help option can show.
		ICommand heardEldrinsStory = () ->
		{
			WakeOfStormsQuestContext context = WakeOfStormsQuestActions.getQuestContext();
			context.didHearEldrinsStory = true;
		};

		ICommand acceptQuest = () ->
		{
			contextService.questService.acceptQuest(questOffer);
		};
		
		DialogOption.create(_MAIN)
			.addText(LocalizableText.T("Mm? Yes, yes, come in, I suppose. Just mind the sigil on the floor. It's not stable."))
			.addTrackedResponse(LocalizableText.T("Who are you?"), _WHO)
			.addTrackedResponse(LocalizableText.T("What is this place?"), _WHERE)
			.addTrackedResponse(LocalizableText.T("What's the sigil for?"), _SIGIL)
			.addResponseIf(LocalizableText.T("Can I help?"), _HELP, shouldShowHelp)
			.addExitResponse(LocalizableText.T("[Leave]"))
			.applyTo(conversation);
		
		DialogOption.create(_WHO)
			.addText(LocalizableText.T("Eldrin. Archmage of the Tempest Order. Though... that title carries less than it used to."))
			.addResponse(LocalizableText.T("Tempest Order?"), _TEMPEST_ORDER)
			.applyTo(conversation);

		DialogOption.create(_TEMPEST_ORDER)
			.addText(LocalizableText.T("You've never heard of the Tempest Order?"))
			.addText(LocalizableText.T("We're the overseers of all things magic. Every legitimate magic user was trained by us."))
			.addText(LocalizableText.T("Well, I suppose you might be confused. This is not our normal location after all, just a temporary residence while we regroup..."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		// Reachable only through the "What happened?" response in _WHERE; its only route back to
		// _MAIN is through _HOW_BREACHED.
		DialogOption.create(_WHAT_HAPPENED)
			.addText(LocalizableText.T("Betrayed... by one of our own. Our sanctum was breached. Sadly, not everyone escaped."))
			.addText(LocalizableText.T("This is a fallback point. We expected more survivors. Some may still be on their way... or not."))
			.addResponse(LocalizableText.T("How was it breached?"), _HOW_BREACHED)
			.applyTo(conversation);
		
		DialogOption.create(_HOW_BREACHED)
			.addText(LocalizableText.T("You ask a lot of questions, don't you? Not everything is my fault you know. I was a good Arch mage. I trained dozens of students. I... I..."))
			.addText(LocalizableText.T("I need to focus. I've got a lot on my mind right now."))
			.addAction(heardEldrinsStory)
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_WHERE)
			.addText(LocalizableText.T("You mean this particular house? A loan. From the town. Temporary quarters. Very temporary."))
			.addText(LocalizableText.T("The Order's true halls are elsewhere. Or were. Things have become... decentralized."))
			.addTrackedResponse(LocalizableText.T("What happened?"), _WHAT_HAPPENED)
			.applyTo(conversation);
		
		DialogOption.create(_SIGIL)
			.addText(LocalizableText.T("It keeps things quiet."))
			.addText(LocalizableText.T("Not perfect, but it's what we've got. Just don't step in the center unless you want a headache."))
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		DialogOption.create(_HELP)
			.addText(LocalizableText.T("Help?"))
			.addText(LocalizableText.T("I was never too fond of adventurers. Always snooping around and entering buildings uninvited."))
			.addText(LocalizableText.T("Frankly, I don't see how you could be of use."))
			.addResponse(LocalizableText.T("Just point me in the right direction (accept quest)."), _QUEST_ACCEPT)
			.addResponse(LocalizableText.T("Not interested."), _QUEST_REFUSE)
			.applyTo(conversation);
		
		// Has no text of its own; it only runs acceptQuest and paths on to the follow-up lines.
		DialogOption.create(_QUEST_ACCEPT)
			.addAction(acceptQuest)
			.addPath(_QUEST_ACCEPT_FOLLOWUP)
			.applyTo(conversation);
		
		DialogOption.create(_QUEST_ACCEPT_FOLLOWUP)
			.addText(LocalizableText.T("You really insist?"))
			.addText(LocalizableText.T("Fine. Those of us taking refuge here came from Seraphine Sanctum. I'll mark it on your map."))
			.addText(LocalizableText.T("You're welcome to investigate. Mind you, the Sanctum is completely overrun. Don't expect a rescue."))
			.addText(LocalizableText.T("*muttering* foolhardy adventurers."))
			.addExitAction()
			.applyTo(conversation);
		
		DialogOption.create(_QUEST_REFUSE)
			.addText(LocalizableText.T("Of course. Your assistance wouldn't be proper. You're not a member of the Tempest Order, after all."))
			.addExitAction()
			.applyTo(conversation);
		
		// Replaces the base start node, so once an extendable option was found Eldrin opens with
		// this menu rather than the brush-off line.
		conversation.setStart(_MAIN);
	}
}
