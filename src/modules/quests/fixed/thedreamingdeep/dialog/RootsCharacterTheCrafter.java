/*
 * Builds a standalone conversation for the crafter character, registered under the factory id
 * passed to the superclass. Each call to create makes a new DialogConversation, registers every
 * node on it with applyTo, sets the intro as the start node and returns it. The intro acts as a
 * hub with two tracked questions, a gift acceptance and a leave option. The story node branches
 * one level deeper into the tower-scorpion node, and both of those lead back to the hub. Only the
 * gift node runs an action.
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
public class RootsCharacterTheCrafter extends DialogConversationFactory
{
    public RootsCharacterTheCrafter()
    {
        // This is the identifier under which the factory is known, and the same string is reused
        // as the conversation's root key.
        super("root_character_crafter");
    }

    @Override
    public DialogConversation create(final GameContextService context, final Entity npcEntity)
    {
        final DialogConversation conversation = new DialogConversation();

        // The root key has a single part, unlike the quest extenders, which combine a quest name
        // with a branch name.
        final String key = conversation.makeRootKey("root_character_crafter");

        // Node keys are created up front so that the hub can link to nodes that are defined after
        // it.
        final String _INTRO = conversation.makeKey(key);
        final String _WHAT_IS_THIS_PLACE = conversation.makeKey(key);
        final String _YOUR_STORY = conversation.makeKey(key);
        final String _TOWER_SCORPIONS = conversation.makeKey(key);
        final String _ACCEPT_GIFT = conversation.makeKey(key);

        // This is the hub node. Both question answers and the back response return here.
        DialogOption.create(_INTRO)
            .addText(T("I'm Bram, the crafter. I build things, fix things... or I used to. I'm a bit turned around at the moment."))
            .addText(T("I have something for you, though. My own design. A pair of leg braces. Wear them, and it'll be impossible to cripple your legs, no matter the blow. They're simply too strong."))

            .addTrackedResponse(T("What is this place?"), _WHAT_IS_THIS_PLACE)
            .addTrackedResponse(T("What's your story?"), _YOUR_STORY)
            .addResponse(T("[Accept Bram's gift]"), _ACCEPT_GIFT)
            .addExitResponse(T("[Leave]"))
        .applyTo(conversation);

        DialogOption.create(_WHAT_IS_THIS_PLACE)
            .addText(T("That's a good question. I'm not sure. I don't even remember how I got here. Last I recall I was... I was at home, in my workshop, I think."))

            .addForwardedPath(_INTRO)
        .applyTo(conversation);

        // Unlike the other question nodes, this one gives a choice: a further tracked question, or
        // a forwarded response back to the hub.
        DialogOption.create(_YOUR_STORY)
            .addText(T("I was never much for fighting, but I found that with good planning and the right creations, I could help protect my city."))
            .addText(T("I drew up the plans for our new walls and built the tower scorpions. They kept the Gremlin hordes at bay for years... until they started using those fire potions, anyway."))

            .addTrackedResponse(T("What are tower scorpions?"), _TOWER_SCORPIONS)
            .addForwardedResponse(T("[Back]"), _INTRO)
        .applyTo(conversation);

        // This answer forwards straight back to the hub rather than to the story node it was
        // reached from.
        DialogOption.create(_TOWER_SCORPIONS)
            .addText(T("*His eyes light up* Ah, my finest work!"))
            .addText(T("Giant crossbows, mounted on the city walls. Big enough to fire a spear-sized bolt clean through three Gremlins at once."))
            .addText(T("The real trick was the winding mechanism. I designed a gear system so a single person could crank it. The tower scorpions helped hold the line for years."))
            .addText(T("Thankfully the Gremlins aren't so smart, and could never build their own scorpions. Can you image if they did? Humans would be in real trouble."))

            .addForwardedPath(_INTRO)
        .applyTo(conversation);

        // The action passes the speaker's name, an item id and a second string to
        // showItemAcceptDialogue, and addExitAction ends the conversation afterward.
        DialogOption.create(_ACCEPT_GIFT)
            .addText(T("Good! Can't have your legs giving out when you need them. Stay safe out there."))
            .addAction(() -> { TheDreamingDeepQuestActions.showItemAcceptDialogue(T("Bram"), "brams_leggings", "ingenuity"); })
            .addExitAction()
        .applyTo(conversation);

        // The start node is set last, once every node it can reach has been applied to the
        // conversation.
        conversation.setStart(_INTRO);

        return conversation;
    }
}
