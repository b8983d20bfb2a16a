/*
 * Builds the conversation for a mercenary leader who offers a chest plate: create makes one key
 * per node, fills each node with lines and responses, applies it to a new conversation and starts
 * at the intro. All three questions are tracked responses whose nodes forward straight back to the
 * intro, so the graph is a single hub with three spokes. The gift node carries the item action and
 * an exit action.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

public class RootsCharacterTheMercenary extends DialogConversationFactory {
    
    public RootsCharacterTheMercenary() {
        super("root_character_mercenary");
    }

    @Override
    public DialogConversation create(GameContextService context, Entity entity) {
        DialogConversation conversation = new DialogConversation();

        String ROOT = conversation.makeRootKey("reward_chamber_warrior_820");

        // All five keys exist before the intro is built because its responses point at nodes that
        // are built later.
        String _INTRO = conversation.makeKey(ROOT);
        String _WHAT_IS_THIS_PLACE = conversation.makeKey(ROOT);
        String _YOUR_STORY = conversation.makeKey(ROOT);
        String _THRASHMAXER_STORY = conversation.makeKey(ROOT);
        String _ACCEPT_GIFT = conversation.makeKey(ROOT); // Unique key for final action

        // Following any tracked question's forward returns to this node. Example: "Why do they
        // call you 'the Thrashmaxer'?" opens _THRASHMAXER_STORY, whose three lines end in a
        // forward back here, where all the same responses are offered again.
        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("Get ready. We march soon."))
                .addText(LocalizableText.T("I am Ayin the Thrashmaxer, leader of the Banded Mercenaries. You look like you've seen a fight or two yourself."))
                .addText(LocalizableText.T("Here, a gift for a fellow warrior. The Chest Plate of Grit. It gets stronger and heavier the more you get hit. A powerful piece of gear, if you can handle the weight."))
                .addTrackedResponse(LocalizableText.T("What is this place?"), _WHAT_IS_THIS_PLACE)
                .addTrackedResponse(LocalizableText.T("What's your story?"), _YOUR_STORY)
                .addTrackedResponse(LocalizableText.T("Why do they call you 'the Thrashmaxer'?"), _THRASHMAXER_STORY)
                .addResponse(LocalizableText.T("[Accept Ayin's gift]"), _ACCEPT_GIFT)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        // A one-line node with no responses of its own; it only forwards back to the intro.
        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(LocalizableText.T("It's a resting place before the battle. The men are catching their breath. We'll keep marching shortly. Stay sharp."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        DialogOption.create(_YOUR_STORY)
                .addText(LocalizableText.T("I grew up where there wasn't much of anything but mud and hunger. Joining the Banded Mercenaries was my only chance at survival."))
                .addText(LocalizableText.T("And survive I did! *He flexes a scarred arm.* I could kill a hundred men, and I'll kill a hundred more, as soon as we start marching again…"))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        DialogOption.create(_THRASHMAXER_STORY)
                .addText(LocalizableText.T("*He lets out a harsh laugh* The name? Earned it at the Siege of Starmire Fort."))
                .addText(LocalizableText.T("When I lost my sword, desperate to survive, I grabbed a fallen log and just started swinging. Thrashed my way right through their front line. Broke bones, shields, skulls... everything."))
                .addText(LocalizableText.T("My men saw that, rallied, and we pushed them right back out the gate. After that, they started calling me the Thrashmaxer. The name stuck."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // The action is a lambda, so showItemAcceptDialogue is not called while the graph is
        // built, only when that lambda is invoked. It passes the giver's localized name and two
        // plain id strings.
        DialogOption.create(_ACCEPT_GIFT)
                .addText(LocalizableText.T("Good. Wear it well. Now, get your footing. The battle awaits."))
                .addAction(() -> TheDreamingDeepQuestActions.showItemAcceptDialogue(LocalizableText.T("Ayin"), "ayins_plate", "grit"))
                .addExitAction()
                .applyTo(conversation);

        // Called after every node is applied.
        conversation.setStart(_INTRO);

        return conversation;
    }

}
