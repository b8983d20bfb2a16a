/*
 * Supplies the Stage 6 conversation for the NPC whose entity id matches context.mermoEntityId.
 * isValid filters on that id alone, and apply builds three linked dialog options (a briefing, a
 * doubt answer and a readiness answer) and sets the briefing as the start. Partway through the
 * briefing a command asks service.questService to move the quest to its next stage. The two
 * answers both forward back to the briefing, so a one-shot flag shared with that command keeps it
 * from firing again within the same built conversation.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

public class GremlinsGriefStage6MermoDialog extends DialogExtender {
    private static final long serialVersionUID = 467382132016462488L;

    /**
     * The quest handed to the quest service when the briefing's action runs.
     */
    private final Quest quest;
    /**
     * Shared quest context, read here only for the Mermo entity id.
     */
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage6MermoDialog(Quest quest, GremlinsGriefQuestContext context) {
        this.quest = quest;
        this.context = context;
    }

    /**
     * Determines if this dialog extender should be used for the Mermo entity.
     *
     * @param entity The entity interacting with the dialogue.
     * @return True if the entity is Mermo, false otherwise.
     */
    @Override
    public boolean isValid(GameContextService service, Entity entity) {
        // Only the entity id is compared; any other entity gets false.
        if (entity.Id != context.mermoEntityId) {
            return false;
        }

        return true;
    }

    /**
     * Defines the dialogue options for Mermo in Stage 6.
     *
     * @param conversation The current dialogue conversation.
     */
    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
        // Find the extendable dialog option to extend
        DialogOption menu = conversation.getExtendableOption();
        // With no extendable option, apply returns before defining anything, so the conversation's
        // start is left unchanged.
        if (menu == null) {
            return; // No extendable option found
        }

        // A one-element array lets the lambda flip a flag it captures, since captured locals must
        // be effectively final; each apply call makes a fresh flag.
        final boolean[] advanced = { false };
        ICommand continueQuest = () -> {
            // _READY and _POWERFUL both forward back to _BOSS_INTRO, so its action can be reached
            // again. For example, after asking the doubt question and returning, this check finds
            // advanced[0] already true and nextStage is not called a second time.
            if (!advanced[0]) {
                advanced[0] = true;
                service.questService.nextStage(quest);
            }
        };

        // Start defining dialogues
        String key = conversation.makeRootKey("gremlins_grief");
        // Each key comes from its own makeKey call on the same root; the options below refer to
        // one another only through these strings.
        final String _BOSS_INTRO = conversation.makeKey(key);
        final String _READY = conversation.makeKey(key);
        final String _POWERFUL = conversation.makeKey(key);

        // The action sits after the fourth text line, so the quest advances between the line about
        // the enchantment and the call to battle, before the player picks any response.
        DialogOption.create(_BOSS_INTRO)
            .addText(LocalizableText.T("Ah, adventurer! With your armor in hand, you are now ready to face the ultimate challenge."))
            .addText(LocalizableText.T("The Gremlin King awaits, his power amplified by the decay that courses through his veins."))
            .addText(LocalizableText.T("Let me be clear: this will be no ordinary battle. The King's strength is formidable, and his aura of decay is lethal to all who stand in his presence."))
            .addText(LocalizableText.T("But fear not, for you now bear the Enchantment of Awakening, a shield against his deadly aura."))
            .addAction(continueQuest)
            .addText(LocalizableText.T("You must step into the battlefield, face the King, and bring an end to his reign of decay."))
            .addTrackedResponse(LocalizableText.T("I'm ready."), _READY)
            .addTrackedResponse(LocalizableText.T("What if the Gremlin King is too powerful?"), _POWERFUL)
            .addExitResponse(LocalizableText.T("[Leave]"))
            .applyTo(conversation);

        // Ends by forwarding to the briefing, which replays its text and menu; the guard above
        // keeps its action from advancing the quest twice.
        DialogOption.create(_POWERFUL)
            .addText(LocalizableText.T("Ah, the weight of doubt is a heavy burden to bear."))
            .addText(LocalizableText.T("If you find yourself questioning your ability to overcome the King's might, I suggest bringing me another Decay Orb and another piece of armor."))
            .addText(LocalizableText.T("With these, I can create additional enchanted gear to enhance your resistance and bolster your chances of victory."))
            .addForwardedPath(_BOSS_INTRO)
            .applyTo(conversation);

        // Also forwards back to the briefing rather than closing, so the player still leaves
        // through the briefing's [Leave] response.
        DialogOption.create(_READY)
            .addText(LocalizableText.T("Excellent! Your determination shines brightly, adventurer."))
            .addText(LocalizableText.T("Prepare yourself, for the battle ahead will test your courage and skill."))
            .addText(LocalizableText.T("May the Enchantment of Awakening guide and protect you as you confront the Gremlin King."))
            .addForwardedPath(_BOSS_INTRO)
            .applyTo(conversation);

        // The briefing is made the entry point, so each talk with Mermo in this stage opens with
        // it.
        conversation.setStart(_BOSS_INTRO);
    }
}
