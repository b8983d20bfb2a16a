/*
 * Builds the conversation for the injured Fenwick and picks its opening node from the shared
 * Oracle quest context each time the dialog is created. Two talk branches either loop back to the
 * injured start or lead on to a choice. Both the start node and the choice node can fire one
 * command that tries to splint his leg. That command uses up a splint, rolls against a chance
 * derived from the player's medicine skill, and on success marks Fenwick healed, writes a quest
 * log entry and signals a quest update. Later builds then open on a short thank-you node that
 * exits.
 */
package modules.quests.fixed.oracle.dialog;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationScope.__scope__;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.interaction.DialogService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.items.PlayerInventory;
import dot.quests.QuestService;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;
import modules.quests.fixed.oracle.content.OracleQuestLog;

public class FenwickInjuredDialog extends DialogConversationFactory {
    
    /**
     * The id passed to the superclass is the same string used as the root key in create.
     */
    public FenwickInjuredDialog() {
        super("duranki_injured_fenwick_dialog");
    }
    
    @Override
    public DialogConversation create(final GameContextService gameContext, final Entity trainer) {
        DialogConversation dialog = new DialogConversation();
        
        // The four node keys are derived from this root key, and they are what the responses and
        // forwarded paths below refer to.
        String rootKey = dialog.makeRootKey("duranki_injured_fenwick_dialog");
        String _START_INJURED = dialog.makeKey(rootKey);
        String _START_HEALED = dialog.makeKey(rootKey);
        String _QUESTION = dialog.makeKey(rootKey);
        String _QUESTION_LEADS_TO_CHOICE = dialog.makeKey(rootKey);
        
        // The context is shared with OracleActions and the other Oracle dialogs. Flags copied into
        // locals here are fixed when the dialog is built, while the splint command reads and
        // writes the context when it runs.
        OracleQuestContext questContext = OracleActions.getQuestContext();
        
        ICommand foundFenwick = () -> OracleActions.foundFenwick();
        // This is read before the foundFenwick action on the start node can run. During the first
        // visit it therefore still holds the value from before this conversation, and it is passed
        // along with the splint response on the start node.
        boolean didFoundFenwick = questContext.fenwickFound;
        
        String splintKey = "splint";
        // Looked up once per build, and the same instance is used for both the inventory check and
        // the removal.
        ItemData splint = ItemBank.instance.get(splintKey);
        
        ICommand tryToSplintCommand = () -> {
            DialogService dialogService = gameContext.dialogService;
            NotificationService notificationService = gameContext.notificationService;
            OverheadTextService overheadTextService = gameContext.overheadTextService;
            Entity player = gameContext.player;
            PlayerInventory playerInventory = gameContext.playerInventory;
            QuestService questService = gameContext.questService;
            SoundService soundService = gameContext.soundService;
            
            // Ends the conversation first, so the outcome reaches the player only through overhead
            // text and notifications.
            dialogService.clearConversation();
            boolean success = false;
            
            boolean hasSplint = playerInventory.hasItem(splint, 1);
            
            if (!hasSplint) {
                success = false;
            }
            else {
                // The splint is removed before the roll, so a failed roll still costs one splint.
                // Only a missing splint skips the roll.
                playerInventory.removeItem(splint, 1);
                
                int d100 = Utils.randInt(1, 100);
                // The chance is recomputed here instead of reusing splintChance, so it reflects
                // the skill at the moment of use. For example, at medicine level 3 the chance is
                // 25, and rolls of 1 through 25 succeed.
                int medicineChance = getSplintChance(gameContext);
                success = d100 <= medicineChance;
            }
            
            if (success) {
                soundService.playSound("splint");
                
                overheadTextService.createOverheadText(L("Medicine Success", __scope__("gui")));
                notificationService.addMessage(L("You successfully splint Fenwick's leg.", __scope__("gui")), NotificationType.Standard);
                
                // With this set, the next build of this dialog starts on the healed node.
                // GarrickDialog also then treats the player as having spoken to Garrick.
                questContext.fenwickHealed = true;
                
                LocalizableText logText = OracleQuestLog.getFenwickHealedLogUpdateText();
                
                // spokeToGarrick is still the value from before any later Garrick conversation, so
                // a player who never met him gets the alternative log entry.
                if (!questContext.spokeToGarrick) {
                    logText = OracleQuestLog.getFenwickHealedNoGarrickLogUpdateText();
                }
                
                questService.updateLog(questContext.quest, logText);
                questService.questUpdated(questContext.quest);
            }
            else {
                overheadTextService.createOverheadText(L("Medicine Fail", __scope__("gui")));
                String message;
                
                // Both failure paths show the same overhead text. Only the notification tells a
                // missing splint apart from a failed roll.
                if (!hasSplint) {
                    message = L("You don't have a splint.", __scope__("gui"));
                    dialogService.clearConversation();
                }
                else {
                    message = L("You fail to splint Fenwick's leg.", __scope__("gui"));
                }
                notificationService.addMessage(message, NotificationType.Standard);
            }
        };
        
        // Computed at build time only to fill the percentage in the two splint response labels.
        int splintChance = getSplintChance(gameContext);
        
        DialogOption.create(_START_INJURED)
                .addText(T("Hullo, stranger; did Garrick send you?"))
                .addTrackedResponse(T("What are you doing here?"), _QUESTION)
                .addResponse(T("Why don't you leave?"), _QUESTION_LEADS_TO_CHOICE)
                .addResponse(T("[Apply a splint to his leg (Medicine, %1$s%% chance)]", __description__("%1$s is a chance in percent, e.g. \"15\"."), splintChance), tryToSplintCommand, didFoundFenwick)
                .addAction(foundFenwick)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);
        
        DialogOption.create(_START_HEALED)
                .addText(T("Thank you!"))
                .addText(T("I'll rest a little longer, then try to make it back to Garrick and the others."))
                .addExitAction()
                .applyTo(dialog);
        
        DialogOption.create(_QUESTION)
                .addText(T("Garrick wanted me to scout ahead -"))
                .addText(T("- mark the traps, learn what I could about this place."))
                .addText(T("[he winces in pain]"))
                .addText(T("Well, I learned not to tangle with those big machines..."))
                .addForwardedPath(_START_INJURED)
                .applyTo(dialog);
        
        DialogOption.create(_QUESTION_LEADS_TO_CHOICE)
                .addText(T("I was so focussed on not stepping on those weird lit up floors that I blundered right into one of those big machines."))
                .addText(T("I avoided it knocking me into a pit, but I didn't avoid its hammer smashing my leg."))
                .addText(T("I played dead, and was able to crawl away when it moved away to smash a bug -"))
                .addText(T("- but I can't make it out of this place with my leg like this."))
                .addResponse(T("[Apply a splint to his leg (Medicine, %1$s%% chance)]", 
                        __description__("%1$s is a chance in percent, e.g. \"15\"."),
                                splintChance), tryToSplintCommand)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);
        
        // Read straight from the context rather than from a copy, so a conversation built after a
        // successful splint opens on the thank-you node.
        if (questContext.fenwickHealed) {
            dialog.setStart(_START_HEALED);
        }
        else {
            dialog.setStart(_START_INJURED);
        }
        
        return dialog;
    }
    
    // 5% without the medicine skill, otherwise 10% plus 5% per level, capped at 99%.
    private int getSplintChance(final GameContextService gameContext) {
        String key = "medicine";
        
        // An undiscovered skill and a discovered but locked skill both give the flat 5.
        if (!gameContext.playerSkills.isDiscovered(key)) {
            return 5;
        }
        
        if (!gameContext.playerSkills.isUnlocked(key)) {
            return 5;
        }
        
        int skillLevel = gameContext.playerSkills.getSkillLevel(key);
        // Once unlocked, level 0 gives 10. Level 3 gives 10 + 15 = 25. Level 18 would give 100,
        // which the next line cuts to 99.
        int chance = 10 + (skillLevel * 5);
        chance = Math.min(chance, 99);
        return chance;
    }
    
}
