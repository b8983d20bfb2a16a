/*
 * Builds the conversation for a former sell-sword who offers a horned helmet: create makes one key
 * per node from a shared root, fills each node with lines and responses, applies it to a new
 * conversation and starts at the intro. The story node leads to a tracked question about the war
 * whose node returns to the intro, not to the story, and the other question returns to the intro
 * directly. The gift node carries the item action and an exit action.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

public class RootsCharacterTheWarrior extends DialogConversationFactory {
    
    public RootsCharacterTheWarrior() {
        super("root_character_warrior");
    }

    @Override
    public DialogConversation create(GameContextService context, Entity entity) {
        DialogConversation conversation = new DialogConversation();

        String ROOT = conversation.makeRootKey("root_character_warrior");

        // Main Introduction Dialog Group
        String _INTRO = conversation.makeKey(ROOT);
        // The keys exist before any node is built, since the intro and story nodes name nodes that
        // are built after them.
        String _WHAT_IS_THIS_PLACE = conversation.makeKey(ROOT);
        String _YOUR_STORY = conversation.makeKey(ROOT);
        String _THE_WAR = conversation.makeKey(ROOT);
        String _ACCEPT_GIFT = conversation.makeKey(ROOT); // Unique key for final action

        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("I am Thyra the Giantslayer. I was a mercenary, and later, a protector."))
                .addText(LocalizableText.T("I have a gift for you, if you'll take it. My horned helmet. It gives you an edge against the great beasts. The horns create uncertainty in their minds, giving you an opening for a perfect strike."))
                .addTrackedResponse(LocalizableText.T("What is this place?"), _WHAT_IS_THIS_PLACE)
                .addTrackedResponse(LocalizableText.T("What's your story?"), _YOUR_STORY)
                .addResponse(LocalizableText.T("[Accept Thyra's gift]"), _ACCEPT_GIFT)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);
        
        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(LocalizableText.T("Hmm... it feels like a dream. Do you feel that? The space is different here."))
                .addText(LocalizableText.T("Maybe it's a good thing we're here? Dreams can be good practice. They prepare you for the waking world."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // Offers the tracked war question and a labelled [Back]; both lead to the intro, one by
        // way of _THE_WAR.
        DialogOption.create(_YOUR_STORY)
                .addText(LocalizableText.T("For many years, I fought as a sell-sword. That was some time ago now, during the Great War when the Keripis Empire was collapsing. The work was bloody, but coin was plentiful."))
                .addText(LocalizableText.T("One day, an Ogre attacked a town I was passing through. I couldn't just watch those people die. I killed the beast with a perfect spear throw. They started calling me 'Giantslayer' after that."))
                .addText(LocalizableText.T("Protecting the people felt good. Like I was finally doing something. So I stopped being a mercenary and started protecting people from monsters instead."))
                .addTrackedResponse(LocalizableText.T("The Great War?"), _THE_WAR)
                .addForwardedResponse(LocalizableText.T("[Back]"), _INTRO)
                .applyTo(conversation);
        
        // Ends with a forward to the intro, so after this node the player sees the intro responses
        // again rather than this story's.
        DialogOption.create(_THE_WAR)
                .addText(LocalizableText.T("Empires don't die quietly. The old king held on tightly but his legionaries were not having it."))
                .addText(LocalizableText.T("It was a long and brutal war. For a sell-sword it was good business, but after years of fighting you see enough cities burn that you stop caring and just fight to see the sunrise."))
                .addText(LocalizableText.T("That's what it was like. A long, bloody sunrise."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);
                        
        // The helmet is given through a lambda that runs only when invoked, not while the graph is
        // built. The name is localized and the two ids are plain strings.
        DialogOption.create(_ACCEPT_GIFT)
                .addText(LocalizableText.T("A good choice. May it protect aid you in making perfect strikes against beasty foes. And protect your head."))
                .addAction(() -> TheDreamingDeepQuestActions.showItemAcceptDialogue(LocalizableText.T("Thyra"), "thyras_helmet", "giant_slaying"))
                .addExitAction()
                .applyTo(conversation);

        // Set once all five nodes are applied.
        conversation.setStart(_INTRO);

        return conversation;
    }
}
