/*
 * Builds the conversation for a forest ranger who offers a bow: create makes one key per node from
 * a shared root, fills each node with lines and responses, applies it to a new conversation and
 * sets the intro as the start. The story node opens a further question whose node returns to the
 * intro rather than to the story, so a chain of two questions ends back at the top. The gift node
 * carries the item action and an exit action.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

public class RootsCharacterTheRanger extends DialogConversationFactory {
    
    public RootsCharacterTheRanger() {
        super("root_character_ranger");
    }

    @Override
    public DialogConversation create(GameContextService context, Entity entity) {
        DialogConversation conversation = new DialogConversation();

        String ROOT = conversation.makeRootKey("root_character_ranger");

        // Main Introduction
        String _INTRO = conversation.makeKey(ROOT);
        // Keys are declared before the intro is built, since its responses name nodes that are
        // built later.
        String _WHAT_IS_THIS_PLACE = conversation.makeKey(ROOT);
        String _YOUR_STORY = conversation.makeKey(ROOT);
        String _PROTECTING_TRAVELERS = conversation.makeKey(ROOT);
        String _ACCEPT_GIFT = conversation.makeKey(ROOT); // Unique key for final action

        // Two tracked questions, a plain gift response and a leave response. Every path except the
        // gift and [Leave] comes back to this node.
        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("Hello, traveler. I am Brynwyn. I've spent my life walking the hidden paths of the forest."))
                .addText(LocalizableText.T("Here, I have something for you. My old bow. She's more accurate than any you'll find, and a bit lucky, too. She'll even help you find more berries, if you can believe it."))
                .addTrackedResponse(LocalizableText.T("What is this place?"), _WHAT_IS_THIS_PLACE)
                .addTrackedResponse(LocalizableText.T("What's your story?"), _YOUR_STORY)
                .addResponse(LocalizableText.T("[Accept Brynwyn's gift]"), _ACCEPT_GIFT)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(LocalizableText.T("It's a forest, isn't it? Look at the scenery. A nice, quiet place to make camp and rest."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // This node offers both a follow-up and a labelled [Back]. Choosing the follow-up skips
        // the story on return, because _PROTECTING_TRAVELERS forwards to _INTRO, not here.
        DialogOption.create(_YOUR_STORY)
                .addText(LocalizableText.T("I've been in the forests for as long as I can remember. You learn the trails, you learn the land, how it flows and connects."))
                .addText(LocalizableText.T("There's food everywhere if you know where to look. When it rains, I make a dugout, or find a big tree to stay under. It's not a hard life."))
                .addText(LocalizableText.T("I see city travelers sometimes, always looking miserable, stuck to the main roads. That's a small life, if you ask me."))
                .addTrackedResponse(LocalizableText.T("You protect travelers, too?"), _PROTECTING_TRAVELERS)
                .addForwardedResponse(LocalizableText.T("[Back]"), _INTRO)
                .applyTo(conversation);

        DialogOption.create(_PROTECTING_TRAVELERS)
                .addText(LocalizableText.T("Bandits like to prey on anyone walking by. I keep my eyes on the path, wait for them to make their move, and then I make mine."))
                .addText(LocalizableText.T("The trick is to know the land and remain hidden. And practice every day with your bow, of course."))
                .addText(LocalizableText.T("How many have died by my hand? It's hard to say, but it's a lot."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // The bow is handed over through a lambda that runs only when invoked, not while the graph
        // is built. The giver's name is localized and the two ids are plain strings.
        DialogOption.create(_ACCEPT_GIFT)
                .addText(LocalizableText.T("May she guide your hand and keep you safe. The forest will know you are a friend."))
                .addAction(() -> TheDreamingDeepQuestActions.showItemAcceptDialogue(LocalizableText.T("Brynwyn"), "brynwyns_bow", "forest_protection"))
                .addExitAction()
                .applyTo(conversation);

        // Start at the intro once all five nodes are applied.
        conversation.setStart(_INTRO);

        return conversation;
    }
}
