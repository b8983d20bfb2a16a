/*
 * Builds the quest giver's conversation for handing in three Gremlin war plans (alpha, bravo and
 * charlie) one at a time. isValid limits it to the NPC whose Id matches the quest context's start
 * entity, and apply attaches a branch to that NPC's extendable menu. Inventory checks and three
 * gavePlans flags on one loaded WarPlansQuestContext decide the routing. A hand-over node removes
 * the item, sets its flag and may advance the quest stage, then a reply node picks a text by how
 * many flags are set. Once all three are set, the final reply grants rewards and completes the
 * quest.
 */
package modules.factions.gremlins.quests.warplans.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.warplans.WarPlansQuestActions;
import modules.factions.gremlins.quests.warplans.WarPlansQuestContext;

public class WarPlansCaptainDialog
    extends DialogExtender
{
    /**
     * Quest serialization.
     */
    private static final long serialVersionUID = 7780854008771102842L;
    
    /**
     * Quest passed to the quest service when the stage advances and when the quest is completed.
     */
    private final Quest quest;
    /**
     * Creates a new instance with quest information.
     */
    public WarPlansCaptainDialog(Quest quest)
    {
        this.quest = quest;
    }

    @Override
    public boolean isValid(GameContextService service, Entity entity)
    {
        WarPlansQuestContext questContext = WarPlansQuestContext.load(service);
        // Only the quest giver matches; any other entity is rejected by comparing its Id with the
        // start entity stored in the context.
        if (entity.Id != questContext.startEntityId)
            return false;
        
        return true;
    }

    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation)
    {
        DialogOption menu = conversation.getExtendableOption();
        // Without an extendable option there is nowhere to attach the entry, so nothing is added
        // to the conversation.
        if (menu == null)
            return;
        
        // Loaded once per apply call, and every condition and command below captures this same
        // instance, so a flag set by a give command is the one the count conditions read later in
        // the same conversation.
        WarPlansQuestContext questContext = WarPlansQuestContext.load(service);
        
        String key = conversation.makeRootKey("war_plans");
        
        // All node keys are made from the one root key built from war_plans; the variables only
        // name the nodes that the options below link together.
        final String _START = conversation.makeKey(key);
        
        final String _QUEST_ACCEPT_MORE_INFO = conversation.makeKey(key);
        final String _QUEST_ACCEPT_AGGR_INFO = conversation.makeKey(key);
        final String _QUEST_ACCEPT_SMARTER_INFO = conversation.makeKey(key);
        
        final String _WAR_PLANS = conversation.makeKey(key);
        final String _FAIL = conversation.makeKey(key);
        final String _GIVE_PLANS1 = conversation.makeKey(key);
        final String _GIVE_PLANS2 = conversation.makeKey(key);
        final String _GIVE_PLANS3 = conversation.makeKey(key);
        final String _SUCCESS_REPLY = conversation.makeKey(key);
        final String _SUCCESS_GAVE1 = conversation.makeKey(key);
        final String _SUCCESS_GAVE2 = conversation.makeKey(key);
        final String _SUCCESS_GAVE3 = conversation.makeKey(key);
        
        // Each holding check ignores its argument and reads the captured service. It returns false
        // once that plan's flag is set, so a second copy of an already delivered plan is not
        // offered for hand-over.
        ICondition playerHasWarPlans1 = (s) -> {
            if (questContext.gavePlans1)
                return false;
            
            if (service.playerInventory.hasItem("gremlin_war_plans_alpha", 1))
                return true;
            else
                return false;
        };
        
        ICondition playerHasWarPlans2 = (s) -> {
            if (questContext.gavePlans2)
                return false;
            
            if (service.playerInventory.hasItem("gremlin_war_plans_bravo", 1))
                return true;
            else
                return false;
        };
        
        ICondition playerHasWarPlans3 = (s) -> {
            if (questContext.gavePlans3)
                return false;
            
            if (service.playerInventory.hasItem("gremlin_war_plans_charlie", 1))
                return true;
            else
                return false;
        };
        
        // The three count conditions test for an exact total, not a minimum: with two flags set
        // only gave2Total holds, so the success reply matches a single text for each stage.
        ICondition gave1Total = (s) -> {
            int total = 0;
            
            if (questContext.gavePlans1)
                total++;
            if (questContext.gavePlans2)
                total++;
            if (questContext.gavePlans3)
                total++;
            
            return total == 1;
        };
        
        ICondition gave2Total = (s) -> {
            int total = 0;
            
            if (questContext.gavePlans1)
                total++;
            if (questContext.gavePlans2)
                total++;
            if (questContext.gavePlans3)
                total++;
            
            return total == 2;
        };
        
        ICondition gave3Total = (s) -> {
            int total = 0;
            
            if (questContext.gavePlans1)
                total++;
            if (questContext.gavePlans2)
                total++;
            if (questContext.gavePlans3)
                total++;
            
            return total == 3;
        };
        
        // Takes one alpha plan from the inventory and marks it delivered; the flag blocks
        // re-delivery and feeds the counts.
        ICommand playerGivesPlans1 = () -> {
            service.playerInventory.removeItem("gremlin_war_plans_alpha", 1);
            questContext.gavePlans1 = true;  
        };
        
        // Runs after the give command in each hand-over node and counts the flags that command
        // just set. For example, the first plan gives a total of 1 and the stage advances, and the
        // second gives 2 and it advances again. The third gives 3, neither branch matches and the
        // stage does not change, because completion happens in questSuccess instead. If this ran
        // before the give command, the first hand-over would see a total of 0 and skip the
        // advance.
        ICommand advanceStage = () -> {
            if (gave1Total.test(service))
            {
                service.questService.nextStage(quest);
                return;
            }
            if (gave2Total.test(service))
            {
                service.questService.nextStage(quest);
                return;
            }
        };
        
        ICommand playerGivesPlans2 = () -> {
            service.playerInventory.removeItem("gremlin_war_plans_bravo", 1);
            questContext.gavePlans2 = true;  
        };
        
        ICommand playerGivesPlans3 = () -> {
            service.playerInventory.removeItem("gremlin_war_plans_charlie", 1);
            questContext.gavePlans3 = true;  
        };
        
        // Runs only from the all-three reply: it grants the context's reward items, then passes
        // wisdom and reputation to completeQuest after the closing log entry.
        ICommand questSuccess = () -> {
            service.playerInventory.addItems(questContext.rewardItems, true);
            
            // add one final log update for closing off the quest
            service.questService.updateLog(quest, WarPlansQuestActions.completeQuestLog(questContext));
            
            // success - remove from playstate, add rewards
            service.questService.completeQuest(quest, questContext.rewardWisdom, questContext.rewardReputation);
        };
        
        
        // Single entry point added to the captain's menu; every other node is reached from _START.
        menu.addResponse(LocalizableText.T("About the war plans..."), _START);
        
        
        DialogOption.create(_START)
            .addText(LocalizableText.T("Yes, what is it?"))
            .addTrackedResponse(LocalizableText.T("I have the war plans."), _WAR_PLANS)
            .addTrackedResponse(LocalizableText.T("Tell me more about the Gremlins."), _QUEST_ACCEPT_MORE_INFO)
            .addTrackedResponse(LocalizableText.T("What kind of aggression have the Gremlins shown?"), _QUEST_ACCEPT_AGGR_INFO)
            .addTrackedResponse(LocalizableText.T("Why are the Gremlins acting smarter?"), _QUEST_ACCEPT_SMARTER_INFO)
            .addExitResponse(LocalizableText.T("[Leave]"))
            .applyTo(conversation);
        
        
        // Routing node with no text: the all-delivered case is listed first, then each plan that
        // is held but not yet delivered, and the unconditional _FAIL path is the fallback when
        // nothing new is held.
        DialogOption.create(_WAR_PLANS)
            .addPath(gave3Total, _SUCCESS_REPLY)
            .addPath(playerHasWarPlans1, _GIVE_PLANS1)
            .addPath(playerHasWarPlans2, _GIVE_PLANS2)
            .addPath(playerHasWarPlans3, _GIVE_PLANS3)
            .addPath(_FAIL)
            .applyTo(conversation);
        
        // The three hand-over nodes differ only in their give command and text; each then moves on
        // to _SUCCESS_REPLY for the reply that fits the current count.
        DialogOption.create(_GIVE_PLANS1)
            .addAction(playerGivesPlans1)
            .addAction(advanceStage)
            .addText(LocalizableText.T("Good job securing these. Now let's see what those Gremlins are up to."))
            .addText(LocalizableText.T("..."))
            .addPath(_SUCCESS_REPLY)
            .applyTo(conversation);
        
        DialogOption.create(_GIVE_PLANS2)
            .addAction(playerGivesPlans2)
            .addAction(advanceStage)
            .addText(LocalizableText.T("Impressive work. Let's take a look."))
            .addText(LocalizableText.T("..."))
            .addPath(_SUCCESS_REPLY)
            .applyTo(conversation);
        
        DialogOption.create(_GIVE_PLANS3)
            .addAction(playerGivesPlans3)
            .addAction(advanceStage)
            .addText(LocalizableText.T("Well done. Hand them over and I'll take a look."))
            .addText(LocalizableText.T("..."))
            .addPath(_SUCCESS_REPLY)
            .applyTo(conversation);
        
        // Chooses the reply by the exact delivered count; _FAIL covers a count of zero.
        DialogOption.create(_SUCCESS_REPLY)
            .addPath(gave1Total, _SUCCESS_GAVE1)
            .addPath(gave2Total, _SUCCESS_GAVE2)
            .addPath(gave3Total, _SUCCESS_GAVE3)
            .addPath(_FAIL)
            .applyTo(conversation);
        
        DialogOption.create(_FAIL)
            .addText(LocalizableText.T("Seems like you don't have any new plans to show."))
            .addExitAction()
            .applyTo(conversation);
        
        DialogOption.create(_SUCCESS_GAVE1)
            .addText(LocalizableText.T("This is a start, though I must admit I've seen better penmanship."))
            .addText(LocalizableText.T("We'll need more samples to decipher this... artistry."))
            .addText(LocalizableText.T("Please, try to find more. Based on the information in this document, I've identified another likely location and marked it on your map."))
            .addExitAction()
            .applyTo(conversation);
        
        DialogOption.create(_SUCCESS_GAVE2)
            .addText(LocalizableText.T("These documents... they're like a puzzle, if only we could put all the pieces together."))
            .addText(LocalizableText.T("It's enlightening, but we'll need more to crack the code. I've extrapolated a possible location from this document and marked it on your map."))
            .addExitAction()
            .applyTo(conversation);
        
        // Final stage: questSuccess is attached to this node, so reaching it is what completes the
        // quest.
        DialogOption.create(_SUCCESS_GAVE3)
            .addText(LocalizableText.T("I must admit, these 'plans' are more like a toddler's scrawl than a military strategy."))
            .addText(LocalizableText.T("They might not be as menacing as we feared, but it doesn't hurt to stay vigilant. Let's turn our attention to more imminent threats."))
            .addAction(questSuccess)
            .addExitAction()
            .applyTo(conversation);
        
        
        // The three info nodes return to _START rather than ending the conversation, so the player
        // can ask them in turn.
        DialogOption.create(_QUEST_ACCEPT_MORE_INFO)
            .addText(LocalizableText.T("The Gremlins are an unpredictable lot, easily swayed by strength and not known for their patience or strategic planning."))
            .addText(LocalizableText.T("However, recent reports suggest a shift in their behavior, as if they're operating with some sort of common goal. It's truly troubling."))
            .addForwardedPath(_START)
            .applyTo(conversation);
        
        DialogOption.create(_QUEST_ACCEPT_AGGR_INFO)
            .addText(LocalizableText.T("We've seen increased raids on our outlying farms, thefts of supplies, and outright attacks on our people. Moreover, they've started using fire explosives in their assaults."))
            .addText(LocalizableText.T("Their tactics have escalated from being a mere nuisance to a significant threat."))
            .addForwardedPath(_START)
            .applyTo(conversation);
        
        DialogOption.create(_QUEST_ACCEPT_SMARTER_INFO)
            .addText(LocalizableText.T("That's the worrying part. We've seen them coordinate, use tools in ways we haven't seen before, and as you already know, they've somehow learned to write."))
            .addText(LocalizableText.T("We don't know what's causing this change. And that's why we need to find out what they're up to."))
            .addForwardedPath(_START)
            .applyTo(conversation);
    }
}
