/*
 * Collects candidate messages from dialog modules for one NPC and places a randomly chosen one
 * into dialog. Each addModule call asks a module for messages suited to the NPC's personality and
 * wraps them as ContextDialog entries in possibleMessages. Callers use hasMessages to stop adding
 * modules once something is found. One of the two apply overloads then picks a random entry. The
 * DialogOption form appends the text directly. The DialogConversation form inserts a new
 * "bonus_comment" option between a start option and a main option. In both, the chosen entry's
 * module is told through messageUsed.
 */
package dot.interaction.dialog;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.data.dialog.DialogPath;
import dot.engine.component.Entity;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ContextDialogBuilder
{
	public final Entity npc;

	/**
	 * A value of -1 means the personality is not yet resolved; it is filled on the first addModule
	 * and reused, so every module sees the same personality.
	 */
	private int personalityType;
	private final GameContextService service;
	public ArrayList<ContextDialog> possibleMessages;

	public ContextDialogBuilder(GameContextService service,Entity npc)
	{
		this.service = service;
		this.npc = npc;
		this.personalityType = -1;

		this.possibleMessages = new ArrayList<>();
	}

	/**
	 * Notification is skipped when either the module or the message is null.
	 */
	private void notifyModule(ContextDialog selected)
	{
		DialogModule module = selected.module;

		if (module == null) { return; }

		LocalizableText message = selected.message;

		if (message == null) { return; }

		module.messageUsed(this.service,this.npc,message);
	}

	/**
	 * Returns true only when a message was appended. The random pick happens before the null
	 * check, so an entry with a null message makes the call return false instead of trying another
	 * entry.
	 */
	public boolean apply(DialogOption dialog)
	{
		if (this.possibleMessages == null) { return false; }

		if (this.possibleMessages.isEmpty()) { return false; }

		ContextDialog selected = Utils.randomItem(possibleMessages);

		LocalizableText message = selected.message;

		if (message == null) { return false; }

		dialog.addText(message);

		notifyModule(selected);

		return true;
	}

	public void addModule(DialogModule module)
	{
		TownDialogService townDialogService = service.townDialogService;

		// Resolved only once per builder, because getPersonalityType can pick and record a new
		// personality in the shared counters on each call.
		if (this.personalityType == -1)
		{
			this.personalityType = townDialogService.getPersonalityType(this.npc);
		}

		ArrayList<LocalizableText> messages = module.getMessages(service,npc,this.personalityType);

		// A module with nothing to say can return null, which adds no entries.
		if (messages == null) { return; }

		for (LocalizableText message : messages)
		{
			this.possibleMessages.add(new ContextDialog(module,message));
		}
	}

	public boolean hasMessages()
	{
		return !this.possibleMessages.isEmpty();
	}

	private ContextDialog selectMessage()
	{
		if (this.possibleMessages == null) { return null; }

		if (this.possibleMessages.isEmpty()) { return null; }

		ContextDialog selected = Utils.randomItem(possibleMessages);
		return selected;
	}

	/**
	 * Both keys must name options in the conversation, and the start option needs at least one
	 * output. Any miss is logged and leaves the conversation unchanged, and no module is notified.
	 */
	public void apply(DialogConversation conversation,String startKey,String mainKey)
	{
		DialogOption startDialog = conversation.options
				.stream()
				.filter(x -> x.key != null)
				.filter(x -> x.key.equals(startKey))
				.findFirst()
				.orElse(null);

		if (startDialog == null)
		{
			Logger.information("Dialog extender failed to find start dialog");
			return;
		}

		DialogOption mainDialog = conversation.options
				.stream()
				.filter(x -> x.key != null)
				.filter(x -> x.key.equals(mainKey))
				.findFirst()
				.orElse(null);

		if (mainDialog == null)
		{
			Logger.information("Dialog extender failed to find main entry point");
			return;
		}

		if (startDialog.outputs.isEmpty())
		{
			Logger.information("Dialog extender failed to find dialog entry point");
			return;
		}

		ContextDialog selected = selectMessage();

		if (selected == null) { return; }

		notifyModule(selected);

		LocalizableText message = selected.message;

		DialogOption
				.create("bonus_comment")
				.addText(message)
				.addForwardedPath(mainKey)
				.applyTo(conversation);

		// The start option's first output is redirected to the new option, which forwards to
		// mainKey, so the path becomes start, then bonus_comment, then main.
		DialogPath lastOutput = startDialog.outputs.get(0);
		lastOutput.outputKey = "bonus_comment";
	}
}
