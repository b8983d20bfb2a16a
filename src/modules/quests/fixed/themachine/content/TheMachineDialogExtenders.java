/*
 * Builds the quest giver's dialog for the behemoth quest. One extender offers the quest and lets
 * the player accept it; the other adds a way back into the same topics later. Both attach only to
 * the NPC whose Id equals context.questStartNpcId. Both derive their option keys from a root key
 * made from context.questKey, and both end by calling addHelpText, so the shared question menu is
 * built the same way from either entry point.
 */
package modules.quests.fixed.themachine.content;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import modules.quests.fixed.themachine.TheMachineQuestContext;

public class TheMachineDialogExtenders
{
	/**
	 * Offer branch: the quest entry leads to _MAIN, whose accept response leads to _ACCEPT, which
	 * runs the accept action and then forwards into the help menu.
	 */
	public static DialogExtender questOffer(TheMachineQuestContext context)
	{
		return new DialogExtender()
		{
			private static final long	serialVersionUID	= -526867984013133627L;

			@Override
			public boolean isValid(GameContextService	gc, Entity partnerEntity)
			{
				// Only the quest-start NPC gets this dialog; every other partner is skipped.
				return partnerEntity.Id == context.questStartNpcId;
			}

			@Override
			public void apply(GameContextService gc, Entity partnerEntity, DialogConversation conversation)
			{
				// Every option key below is derived from this root, and addHelpText receives the
				// same root to make its own topic keys.
				final String key = conversation.makeRootKey(context.questKey);
				final String _MAIN = conversation.makeKey(key);
				final String _HELP = conversation.makeKey(key);
				final String _ACCEPT = conversation.makeKey(key);

				conversation.addQuestEntry(
						T("A group of adventurers needs help hunting down a behemoth."),
						T("Ask about the behemoth."),
						_MAIN);

				DialogOption.create(_MAIN)
						.addText(T("Behemoths used to only exist in legend, but something has caused one to awaken."))
						.addText(T("A group of adventurers is hunting him down. They are asking for the bravest warriors to join their party."))
						.addExitResponse (T("Not interested."))
						.addResponse(T("I'll help (accept quest)."), _ACCEPT)
						.applyTo(conversation);

				DialogOption.create(_ACCEPT)
						.addAction(TheMachineActions.acceptQuest(context))
						.addText(T("Here, I'll mark their location on your map."))
						.addText(T("They should be somewhere in that region. They're making camp in the forest."))
						.addForwardedPath(_HELP)
						.applyTo(conversation);

				// Defines the _HELP option that _ACCEPT forwards to, along with its topic options.
				addHelpText(conversation, key, _HELP);
			}
		};
	}

	/**
	 * Follow-up branch: instead of a new quest entry, it adds a response to the conversation's
	 * extendable option that opens the same help menu.
	 */
	public static DialogExtender questStart(TheMachineQuestContext context)
	{
		return new DialogExtender()
		{
			private static final long	serialVersionUID	= 5923999063354047588L;

			@Override
			public boolean isValid(GameContextService gc, Entity partnerEntity)
			{
				return (partnerEntity.Id == context.questStartNpcId);
			}

			@Override
			public void apply(GameContextService gc, Entity partnerEntity, DialogConversation conversation)
			{
				DialogOption menu = conversation.getExtendableOption();
				// With no extendable option there is nothing to attach the response to, so no help
				// options are built either.
				if (menu == null)
					return;

				final String key = conversation.makeRootKey(context.questKey);
				final String _HELP = conversation.makeKey(key);

				menu.addResponse(T("About the task you gave me..."), _HELP);
				addHelpText(conversation, key, _HELP);
			}
		};
	}

	/**
	 * Builds the help menu at _HELP plus three topic options whose keys come from rootKey. Each
	 * topic forwards back to _HELP, so the player can ask another question or leave through the
	 * exit response.
	 */
	public static void addHelpText(DialogConversation convo, String rootKey, String _HELP)
	{
		final String _BEHEMOTH = convo.makeKey(rootKey);
		final String _KING = convo.makeKey(rootKey);
		final String _BRING = convo.makeKey(rootKey);

		// Rooted by Innkeeper
		DialogOption.create(_HELP)
				.addText(T("What is it?"))
				.addTrackedResponse(T("Do you know anything more about the behemoth?"), _BEHEMOTH)
				.addTrackedResponse(T("Shouldn't the King deal with this?"), _KING)
				.addTrackedResponse(T("What items should I bring?"), _BRING)
				.addExitResponse(T("[Leave]"))
				.applyTo(convo);

		DialogOption.create(_BEHEMOTH)
				.addText(T("They say he can turn to stone at will, and his body is covered in deadly spikes."))
				.addText(T("Many have gone missing since he appeared. He attacks humans and other beasts alike."))
				.addText(T("If we are to survive, the beast must be stopped. I imagine it's only a matter of time before he starts attacking towns."))
				.addForwardedPath(_HELP)
				.applyTo(convo);

		DialogOption.create(_KING)
				.addText(T("The King? Hah, I doubt it."))
				.addText(T("Didn't you hear? The King disappeared nearly a decade ago."))
				.addText(T("Ever since then it's been chaos. Everyone looking out for themselves."))
				.addForwardedPath(_HELP)
				.applyTo(convo);

		DialogOption.create(_BRING)
				.addText(T("""
						Look, I don't know much about behemoths. I'm an innkeeper, not a warrior."""))
				.addText(T("Probably you'll want a good weapon, something that can penetrate armor."))
				.addText(T("Hmm... or magic. Do you have magic? Bring that."))
				.addForwardedPath(_HELP)
				.applyTo(convo);
	}
}
