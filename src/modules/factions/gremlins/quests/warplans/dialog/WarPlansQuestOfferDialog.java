/*
 * Offers the war plans quest from the NPC that matches the context's start entity. apply registers
 * a quest entry under the plain key war_plans, and the opening node uses that same key, so
 * choosing the entry leads straight into the pitch. From there the player can decline, which
 * clears the conversation, ask for more background, or mention the chief if a flag is set.
 * Accepting hands the stored WarPlansQuestOffer to the quest service and moves to a follow-up node
 * with three info branches.
 */
package modules.factions.gremlins.quests.warplans.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.warplans.WarPlansQuestContext;
import modules.factions.gremlins.quests.warplans.WarPlansQuestOffer;

/**
 * Extends a dialog by adding quest offer.
 */
public class WarPlansQuestOfferDialog
    extends DialogExtender
{
    /**
     * Quest serialization.
     */
    private static final long serialVersionUID = 4938338794448651745L;
    
    /**
     * Offer passed to acceptQuest when the player agrees; it is final and set once by the
     * constructor.
     */
    private final WarPlansQuestOffer questOffer;
    /**
     * Creates a new instance with quest information.
     */
    public WarPlansQuestOfferDialog(WarPlansQuestOffer questOffer)
    {
        this.questOffer = questOffer;
    }

    @Override
    public boolean isValid(GameContextService service, Entity entity)
    {
        WarPlansQuestContext questContext = WarPlansQuestContext.load(service);
        // Same start-entity test as in the captain dialog, so both extenders target the same NPC.
        if (entity.Id != questContext.startEntityId)
            return false;
        
        return true;
    }

    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation)
    {
        final LocalizableText trailerText = LocalizableText.T("I need someone to retrieve Gremlin war plans.");
        final LocalizableText askText = LocalizableText.T("Ask about war plans.");
        // Also used as the opening node's key below, so the quest entry and the pitch share it.
        final String key = "war_plans";
        conversation.addQuestEntry(trailerText, askText, key);
        
        // Accepting goes through the quest service with the stored offer; declining only clears
        // the conversation and changes no quest state.
        ICommand acceptQuest = () -> {
            service.questService.acceptQuest(questOffer);
        };
        
        ICommand rejectQuest = () -> {
            service.dialogService.clearConversation();
        };
        
        // Unlike the captain dialog's conditions, this one uses its argument, testing the
        // gremlin_chief_death flag on it.
        ICondition killedChief = (s) -> {
            return s.hasFlag("gremlin_chief_death");
        };
        
        // The remaining node keys are all derived from the same key.
        final String _QUEST_ACCEPT = conversation.makeKey(key);
        final String _QUEST_ACCEPT_FOLLOWUP = conversation.makeKey(key);
        
        final String _QUEST_MORE_INFO = conversation.makeKey(key);
        final String _KILLED_CHIEF = conversation.makeKey(key);
        final String _QUEST_ACCEPT_MORE_INFO = conversation.makeKey(key);
        final String _QUEST_ACCEPT_SMARTER_INFO = conversation.makeKey(key);
        final String _QUEST_ACCEPT_AGGR_INFO = conversation.makeKey(key);
        
        
        // Opening pitch: the chief response appears only when killedChief holds, and the decline
        // choice runs rejectQuest directly instead of linking to a node.
        DialogOption.create(key)
            .addText(LocalizableText.T("Ah, I was hoping you'd agree. Most folks turn their back as soon as Gremlins are mentioned."))
            .addText(LocalizableText.T("Lately, the Gremlins have been acting bolder. Reports suggest they're even able to write and are planning some sort of massive rally."))
            .addResponse(LocalizableText.T("Not interested."), rejectQuest)
            .addResponseIf(LocalizableText.T("But I already killed the gremlin chief."), _KILLED_CHIEF, killedChief)
            .addTrackedResponse(LocalizableText.T("Why is nobody else willing to take on this task?"), _QUEST_MORE_INFO)
            .addResponse(LocalizableText.T("I'll do my best, Captain (accept quest)."), _QUEST_ACCEPT)
            .applyTo(conversation);
        
        
        // Returns to the pitch, so mentioning the chief changes nothing and the player still has
        // to accept or decline.
        DialogOption.create(_KILLED_CHIEF)
            .addText(LocalizableText.T("So you've toppled a chief? Quite the achievement, but understand this - those crowns are as interchangeable as pebbles on a beach."))
            .addText(LocalizableText.T("Gremlin leadership, such as it is, works more like a game of king of the hill than any kind of monarchy we're familiar with."))
            .addText(LocalizableText.T("Every fort leader fancies themselves a king, but their reigns are as fleeting. Your actions, though admirable, are but a temporary solution."))
            .addForwardedPath(key)
            .applyTo(conversation);
        
        
        // Further background offers the same accept and decline choices as the pitch, without the
        // chief response.
        DialogOption.create(_QUEST_MORE_INFO)
            .addText(LocalizableText.T("Surely, you've heard about the turmoil following King Thalorin's disappearance? Our resources are stretched thin, there's simply no one else up for the task."))
            .addText(LocalizableText.T("I won't mince words – this mission could be your last."))
            .addText(LocalizableText.T("The Gremlins aren't the bumbling fools they once were. They're stronger, craftier... it's rather unsettling."))
            .addResponse(LocalizableText.T("I understand, I'll think about it."), rejectQuest)
            .addResponse(LocalizableText.T("I'll help (accept quest)."), _QUEST_ACCEPT)
            .applyTo(conversation);
        
        
        // Action-only node that accepts the quest before any follow-up text is shown; both accept
        // responses lead here.
        DialogOption.create(_QUEST_ACCEPT)
            .addAction(acceptQuest)
            .addPath(_QUEST_ACCEPT_FOLLOWUP)
            .applyTo(conversation);
        
        
        // After accepting, the leave response is the only way out; the three info questions loop
        // back here.
        DialogOption.create(_QUEST_ACCEPT_FOLLOWUP)
            .addText(LocalizableText.T("I'm counting on you. The safety of this whole region might very well hinge on this."))
            .addText(LocalizableText.T("To aid in your mission, I've marked a potential Gremlin hotspot on your map."))
            .addTrackedResponse(LocalizableText.T("Tell me more about the Gremlins."), _QUEST_ACCEPT_MORE_INFO)
            .addTrackedResponse(LocalizableText.T("What kind of aggression have the Gremlins shown?"), _QUEST_ACCEPT_AGGR_INFO)
            .addTrackedResponse(LocalizableText.T("Why are the Gremlins acting smarter?"), _QUEST_ACCEPT_SMARTER_INFO)
            .addExitResponse(LocalizableText.T("[Leave]"))
            .applyTo(conversation);
        
        
        // Same texts as the captain dialog's info nodes, but these return to the follow-up node
        // instead of a start node.
        DialogOption.create(_QUEST_ACCEPT_MORE_INFO)
            .addText(LocalizableText.T("The Gremlins are an unpredictable lot, easily swayed by strength and not known for their patience or strategic planning."))
            .addText(LocalizableText.T("However, recent reports suggest a shift in their behavior, as if they're operating with some sort of common goal. It's truly troubling."))
            .addForwardedPath(_QUEST_ACCEPT_FOLLOWUP)
            .applyTo(conversation);
        
        DialogOption.create(_QUEST_ACCEPT_AGGR_INFO)
            .addText(LocalizableText.T("We've seen increased raids on our outlying farms, thefts of supplies, and outright attacks on our people. Moreover, they've started using fire explosives in their assaults."))
            .addText(LocalizableText.T("Their tactics have escalated from being a mere nuisance to a significant threat."))
            .addForwardedPath(_QUEST_ACCEPT_FOLLOWUP)
            .applyTo(conversation);
        
        DialogOption.create(_QUEST_ACCEPT_SMARTER_INFO)
            .addText(LocalizableText.T("That's the worrying part. We've seen them coordinate, use tools in ways we haven't seen before, and as you already know, they've somehow learned to write."))
            .addText(LocalizableText.T("We don't know what's causing this change. And that's why we need to find out what they're up to."))
            .addForwardedPath(_QUEST_ACCEPT_FOLLOWUP)
            .applyTo(conversation);
    }
}
