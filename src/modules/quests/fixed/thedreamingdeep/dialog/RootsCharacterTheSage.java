/*
 * Builds the conversation for a sage who offers an amulet: create makes one key per node from a
 * shared root, fills each node with lines and responses, applies it to a new conversation and
 * starts at the intro. The intro has three tracked questions. The story node is a second hub: its
 * two plain follow-ups forward back to it, and its [Back] returns to the intro. The only exit
 * calls are the [Leave] response and the gift node's exit action, which follows its item action.
 */
package modules.quests.fixed.thedreamingdeep.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;

public class RootsCharacterTheSage extends DialogConversationFactory {

    /**
     * The factory id matches the root string used in create.
     */
    public RootsCharacterTheSage() {
        super("root_character_sage");
    }

    @Override
    public DialogConversation create(GameContextService context, Entity entity) {
        DialogConversation conversation = new DialogConversation();

        String ROOT = conversation.makeRootKey("root_character_sage");

        // Main Introduction
        String _INTRO = conversation.makeKey(ROOT);
        // All seven keys are declared first because nodes name each other before they are built.
        String _WHAT_IS_THIS_PLACE = conversation.makeKey(ROOT);
        String _WHEN_DID_YOU_LIVE = conversation.makeKey(ROOT);
        String _YOUR_STORY = conversation.makeKey(ROOT);
        String _THE_CITY = conversation.makeKey(ROOT);
        String _TRUSTED_MOVEMENT = conversation.makeKey(ROOT);
        // _ACCEPT_GIFT is reached only by the plain gift response in the intro.
        String _ACCEPT_GIFT = conversation.makeKey(ROOT); // Unique key for final action

        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("Hello there. I am Orin, the weathered sage. As I recall... I lived long ago. A part of me remains here, to offer a gift to any who arrive."))
                .addText(LocalizableText.T("My gift is the Amulet of Trusted Movement. With every step you take, the amulet will grow stronger, but it weakens when you stand still."))
                .addTrackedResponse(LocalizableText.T("What is this place?"), _WHAT_IS_THIS_PLACE)
                .addTrackedResponse(LocalizableText.T("When did you live?"), _WHEN_DID_YOU_LIVE)
                .addTrackedResponse(LocalizableText.T("What's your story?"), _YOUR_STORY)
                .addResponse(LocalizableText.T("[Accept Orin's Gift]"), _ACCEPT_GIFT)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(LocalizableText.T("I'm not sure where this is. It's strange, isn't it? It's as if part of me is somewhere else… a memory, perhaps."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // A single-line node that forwards straight back to the intro.
        DialogOption.create(_WHEN_DID_YOU_LIVE)
                .addText(LocalizableText.T("On your calendar, it would be the year 420. A time of renewal, and of great storms."))
                .addForwardedPath(_INTRO)
                .applyTo(conversation);

        // Unlike the intro's questions, these two follow-ups are plain responses, not tracked
        // ones. Example: "What happened to the city?" opens _THE_CITY, which forwards back here,
        // so the player can then ask about Trusted Movement or go [Back].
        DialogOption.create(_YOUR_STORY)
                .addText(LocalizableText.T("From childhood, I heard a voice in my mind. It served as my guide. Always, I sought to listen to this voice above all others."))
                .addText(LocalizableText.T("Following its guidance, I founded a new city, which we called Ka. The city thrived, and there I taught all who would learn the way of Trusted Movement."))
                .addResponse(LocalizableText.T("What happened to the city?"), _THE_CITY)
                .addResponse(LocalizableText.T("What is 'Trusted Movement'?"), _TRUSTED_MOVEMENT)
                .addForwardedResponse(LocalizableText.T("[Back]"), _INTRO)
                .applyTo(conversation);

        DialogOption.create(_THE_CITY)
                .addText(LocalizableText.T("The city was destroyed by a great storm, as were most cities of that age. So it goes. The world must always be renewed."))
                .addForwardedPath(_YOUR_STORY)
                .applyTo(conversation);

        // Three lines, then a forward to _YOUR_STORY rather than to the intro.
        DialogOption.create(_TRUSTED_MOVEMENT)
                .addText(LocalizableText.T("It is a way of being. To trust one's instinct for action, and to move the body in immediate obedience."))
                .addText(LocalizableText.T("You see, most failure is born not from wrong action, but from a lack of action. One cannot hesitate when the path is clear."))
                .addText(LocalizableText.T("If by Trusted Movement I was able to found a city, imagine what you can do."))
                .addForwardedPath(_YOUR_STORY)
                .applyTo(conversation);

        // Accept gift branch
        DialogOption.create(_ACCEPT_GIFT)
                .addText(LocalizableText.T("A wise choice. May it serve you well. Trust your feet, and do not hesitate."))
                .addAction(() -> TheDreamingDeepQuestActions.showItemAcceptDialogue(LocalizableText.T("Orin"), "orins_amulet", "trusted_movement"))
                .addExitAction()
                .applyTo(conversation);

        // Set after all seven nodes are applied.
        conversation.setStart(_INTRO);

        return conversation;
    }
}
