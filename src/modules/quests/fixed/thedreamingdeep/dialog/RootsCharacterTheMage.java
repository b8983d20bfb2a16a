/*
 * Builds the branching talk for a mage who offers gloves as a gift: create makes a new
 * conversation, makes one key per node from a shared root, fills each node with lines and player
 * responses, registers it with applyTo and sets the intro as the start. The side questions forward
 * back to the intro or to the story node, so the graph loops. The only exit calls are the [Leave]
 * response and the gift node, which carries the item action and an exit action.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

/**
 * Each create call builds a new conversation object from scratch.
 */
public class RootsCharacterTheMage extends DialogConversationFactory {

    public RootsCharacterTheMage() {
        super("root_character_mage");
    }

    @Override
    public DialogConversation create(GameContextService context, Entity entity) {
        DialogConversation conversation = new DialogConversation();

        // The root string here is the base passed to every makeKey call below.
        String ROOT = conversation.makeRootKey("root_character_mage");

        // Main Introduction
        String _INTRO = conversation.makeKey(ROOT);
        // The keys are all declared before any node is built because the intro's responses name
        // nodes that are built further down, and a Java local must exist before it is used.
        String _WHAT_IS_THIS_PLACE = conversation.makeKey(ROOT);
        String _THE_ARTIFACT = conversation.makeKey(ROOT);
        // _YOUR_STORY also serves as a hub: the gloves follow-up forwards back to it instead of to
        // the intro.
        String _YOUR_STORY = conversation.makeKey(ROOT);
        String _HOW_GLOVES_WORK = conversation.makeKey(ROOT);
        String _ACCEPT_GIFT = conversation.makeKey(ROOT);

        // Example path: the story question opens _YOUR_STORY, its gloves question opens
        // _HOW_GLOVES_WORK, which forwards back to _YOUR_STORY, whose labelled [Back] returns
        // here. The gift uses a plain response, unlike the three tracked questions.
        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("I am Marcer, one of the founders of the Tempest Order. Are you a new apprentice? Pay attention, this looks to be an advanced illusion."))
                .addText(LocalizableText.T("I see you have potential. I can offer you these gloves as a gift. With them, you will excel at Pyromancy and Fulmination."))
                .addTrackedResponse(LocalizableText.T("What is this place?"), _WHAT_IS_THIS_PLACE)
                .addTrackedResponse(LocalizableText.T("What was the artifact you found?"), _THE_ARTIFACT)
                .addTrackedResponse(LocalizableText.T("What is your story?"), _YOUR_STORY)
                .addResponse(LocalizableText.T("[Accept Marcer's Gift]"), _ACCEPT_GIFT)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        // Response: What is this place?
        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(LocalizableText.T("Why, it's obvious, isn't it? It's an illusion. That must be it. A test, as part of our training."))
                .addText(LocalizableText.T("Watch my movements carefully. You might learn something about how to unravel such a complex spell."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // Response: What was the artifact you found?
        DialogOption.create(_THE_ARTIFACT)
                .addText(LocalizableText.T("Ah, the catalyst for it all. It was two pillars of stone, vibrating with a strange energy."))
                .addText(LocalizableText.T("Studying it is how we first unlocked the secrets of Pyromancy and Fulmination. It was the birth of our Order... and, I fear, the beginning of many troubles."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // Response: What is your story?
        DialogOption.create(_YOUR_STORY)
                .addText(LocalizableText.T("For decades, I helped build our sanctums and taught the new recruits. It's a dangerous job, but rewarding."))
                .addText(LocalizableText.T("Too many good people have been slain by wild creatures. Steel is simple, but it is not nearly as effective as a well-cast spell from a safe distance."))
                .addResponse(LocalizableText.T("How do the gloves work?"), _HOW_GLOVES_WORK)
                .addForwardedResponse(LocalizableText.T("[Back]"), _INTRO)
                .applyTo(conversation);

        // Follow-up: How do the gloves work?
        DialogOption.create(_HOW_GLOVES_WORK)
                .addText(LocalizableText.T("It may sound silly, but have you ever truly thought about hands? They are the primary expressive tool of the body."))
                .addText(LocalizableText.T("To rotate, to move, to interact with the world—this is the first type of magic. 'Real' magic, the kind with elemental power, is merely an extension of this."))
                .addText(LocalizableText.T("That's why I made these gloves. To take what was there and extend its power further. Amazing, isn't it?"))
                .addForwardedPath(_YOUR_STORY)
                .applyTo(conversation);

        // Accept gift branch
        DialogOption.create(_ACCEPT_GIFT)
                .addText(LocalizableText.T("An excellent choice. May they help you channel your power with precision. Study well, apprentice."))
                .addAction(() -> TheDreamingDeepQuestActions.showItemAcceptDialogue(LocalizableText.T("Marcer"), "marcers_gloves", "finetuning"))
                .addExitAction()
                .applyTo(conversation);

        // Called only after every node has been applied, so the start names an intro that is
        // already in the conversation.
        conversation.setStart(_INTRO);

        return conversation;
    }
}
