/*
 * Builds a standalone conversation for the explorer character, registered under the factory id
 * passed to the superclass. Each call to create makes a new DialogConversation and defines an
 * intro hub with three tracked questions, a gift acceptance and a leave option. Every question
 * node here is a single text block that forwards to the hub, with no deeper branching. The gift
 * node shows an item-accept dialogue and then ends the conversation. The intro is set as the start
 * node just before the conversation is returned.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

@SuppressWarnings("all")
public class RootsCharacterTheExplorer extends DialogConversationFactory
{
    public RootsCharacterTheExplorer()
    {
        // This is the factory id, which is reused as the root key below.
        super("root_character_explorer");
    }

    @Override
    public DialogConversation create(final GameContextService context, final Entity npcEntity)
    {
        final DialogConversation conversation = new DialogConversation();

        // Every node key in this conversation is derived from this single-part root key.
        final String key = conversation.makeRootKey("root_character_explorer");

        // All five keys exist before any option is built, so the intro can refer to nodes that are
        // defined after it.
        final String _INTRO = conversation.makeKey(key);
        final String _WHAT_IS_THIS_PLACE = conversation.makeKey(key);
        final String _YOUR_STORY = conversation.makeKey(key);
        final String _ACCEPT_GIFT = conversation.makeKey(key);
        final String _TRAP_INSPIRATION= conversation.makeKey(key);

        // All three questions forward back here. The gift response and [Leave] are the only ways out.
        DialogOption.create(_INTRO)
            .addText(T("Oh, hello there! I'm Finn the Explorer. I've been just about everywhere, you know. I collect rocks, and bugs, and interesting tools."))
            .addText(T("You look like a fellow traveler. I have a gift for you, if you'd like. It's one of my best net traps. Unlimited uses, but you'll need to reload it after it springs!"))

            .addTrackedResponse(T("What is this place?"), _WHAT_IS_THIS_PLACE)
            .addTrackedResponse(T("What's your story?"), _YOUR_STORY)
            .addTrackedResponse(T("How did you come up with the net trap?"), _TRAP_INSPIRATION)
            .addResponse(T("[Accept Finn's gift]"), _ACCEPT_GIFT)
            .addExitResponse(T("[Leave]"))
        .applyTo(conversation);

        // This answer has no further choice and forwards straight back to the intro.
        DialogOption.create(_WHAT_IS_THIS_PLACE)
            .addText(T("I'm not quite sure. It's hard to tell without a sky... say, where is the sky? Is it blocked again? We really should clear that up."))

            .addForwardedPath(_INTRO)
        .applyTo(conversation);

        // This node is declared later in the keys but linked from the intro alongside the other
        // questions, and it also forwards back.
        DialogOption.create(_TRAP_INSPIRATION)
            .addText(T("Oh, that wasn't my idea at all! I'm just a good copycat."))
            .addText(T("I spent a whole week, once, just watching a dew-drop spider weave its web in a big fern. Every morning, a perfect net."))
            .addText(T("That's the secret to a good trap, you see. Immobilize your target and the battle's over. Just like the spider and its web."))

            .addForwardedPath(_INTRO)
        .applyTo(conversation);

        // Although its prompt is phrased as a follow-up, this node has no extra branch, unlike the
        // crafter's story node.
        DialogOption.create(_YOUR_STORY)
            .addText(T("Well, I came to this world through a door. It was just left wide open! So of course, I had to explore."))
            .addText(T("It's a beautiful place... I think I've been here a long time. Did I live here? Ah, I remember now. I settled down, collected bugs, cared for the animals, and found peace with the earth."))
            .addText(T("...It's strange, though. I remember being old, but my body doesn't feel old at all. How did I get here?"))

            .addForwardedPath(_INTRO)
        .applyTo(conversation);

        // The third argument to showItemAcceptDialogue is null here, whereas the crafter passes a
        // string in that position. addExitAction then closes the dialog.
        DialogOption.create(_ACCEPT_GIFT)
            .addText(T("There you are. May it keep your path clear and your belly full. Happy travels!"))
            .addAction(() -> { TheDreamingDeepQuestActions.showItemAcceptDialogue(T("Finn"), "net_trap", null); })
            .addExitAction()
        .applyTo(conversation);

        // The intro is registered as the start node only after all the nodes it links to have been
        // applied.
        conversation.setStart(_INTRO);

        return conversation;
    }
}
