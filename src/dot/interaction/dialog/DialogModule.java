/*
 * Base for dialog modules that supply context messages for an NPC and react when one of them is
 * used. selectForPersonality splits a module's message list among the TownDialogService
 * personality slots.
 */
package dot.interaction.dialog;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public abstract class DialogModule
{
	public abstract ArrayList<LocalizableText> getMessages(GameContextService service,Entity npc,int personality);
	public abstract void messageUsed(GameContextService service,Entity npc,LocalizableText message);

	/**
	 * With 21 personalities, a list of 5 gives personality 7 the single index 7 % 5 = 2. A list of
	 * 30 gives personality 3 the indices 3 and 24, and gives personality 12 only index 12.
	 */
	protected ArrayList<LocalizableText> selectForPersonality(ArrayList<LocalizableText> messages,int personality)
	{
		if (messages == null) { return new ArrayList<>(); }

		if (messages.isEmpty()) { return messages; }

		ArrayList<LocalizableText> assignedMessages = new ArrayList<>();

		if (messages.size() < TownDialogService.PERSONALITY_COUNT)
		{
			//We have fewer messages than we have personalities.  Each personality gets a single message picked by index

			int selectedMessageIndex = personality % messages.size();
			LocalizableText selectedMessage = messages.get(selectedMessageIndex);

			assignedMessages.add(selectedMessage);
			return assignedMessages;
		}

		for (int i = personality;i < messages.size();i += TownDialogService.PERSONALITY_COUNT)
		{
			assignedMessages.add(messages.get(i));
		}

		// The result is empty when the personality is at least the list size, for example
		// personality 25 with 22 messages.
		if (assignedMessages.isEmpty())
		{
			Logger.information("Dialog module assigned no messages");
		}

		return assignedMessages;
	}
}
