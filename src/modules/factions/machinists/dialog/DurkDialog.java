/*
 * Builds Durk's conversation, a small tree of lore options around a "start" hub and a "t2"
 * question hub. Forwarded paths and responses lead back to those hubs. Flags written here are
 * shared game state: "met_durk" changes the greeting, and "heard_temple_bug_story" unlocks the
 * accusation reply in CollectorDialog. The text of the "who" option names the city where the
 * collector lives, found by searching the overworld data.
 */
package modules.factions.machinists.dialog;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

public class DurkDialog extends DialogConversationFactory {

	public DurkDialog() {
		super("durk_dialog");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		DialogConversation conversation = new DialogConversation();
		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		npc.npcComponent.getNameText();

		// The first visit sets "met_durk". Later visits fail hasNotMetNpc, so addTextIfEmpty
		// supplies the plain greeting.
		ICommand meetNpc = () -> service.setFlag("met_durk", "1");
		ICondition hasNotMetNpc = s -> !service.getFlag("met_durk").equals("1");

		ICommand durkMentionedDynamo = () -> service.setFlag("durk_mentioned_dynamo", "1");
		ICommand heardStory = () -> service.setFlag("heard_temple_bug_story", "1");

		ICondition durkShouldMentionDynamo = s -> {
			boolean hasDynamo = service.playerInventory.items.stream().anyMatch(x -> "dynamo".equals(x.itemStack.itemData.key));
			if(!hasDynamo) { return false; }
			return service.getFlag("durk_mentioned_dynamo").equals("1");
		};

		// [start]
		DialogOption.create("start")
			.addTextIf(
				LocalizableText.T("Let me guess, Savo the Collector sent you?"),
				hasNotMetNpc
			)
			.addTextIfEmpty(
				LocalizableText.T("Hello adventurer."))
			.withAction(meetNpc)
			.addTrackedResponse(LocalizableText.T("Who's Savo?"), "who")
			.addTrackedResponse(LocalizableText.T("What are you doing here?"), "what")
			.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Finds the first overworld location that has a dungeon, is a city settlement and
		// references an NPC of type Collector.
		OverworldLocation location = service.overworldData.overworldLocations.stream()
			.filter(x -> x.dungeon != null)
			.filter(x -> x.type == OverworldLocationType.CitySettlement)
			.filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Collector))
			.findFirst()
			.orElse(null);


		// With no match, a warning is logged and the "who" option is not registered.
		if(location == null) {
			Logger.warning("Failed to find collector NPC");
		} else {	
			// The location's title is passed into the localized text as %1$s. The option then
			// forwards back to "start".
			DialogOption.create("who")
				.addText(LocalizableText.T(
					"He lives in %1$s and offers payment in exchange for rare artifacts.",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the location."),
					location.getTitleNameText()))
				.addText(LocalizableText.T("Knowing how many of his would-be helpers died here, I'm not sure I trust him."))
				.addForwardedPath("start")
				.applyTo(conversation);
		}

		// The three lines play in order and then forward to the "t2" hub.
		DialogOption.create("what")
			.addText(LocalizableText.T("Savo hired me to gather an artifact from this place."))
			.addText(LocalizableText.T("When I arrived, I soon discovered I'm not the only one he sent."))
			.addText(LocalizableText.T("I saw others fighting on a deeper floor. None of them made it out."))
			.addForwardedPath("t2")
			.applyTo(conversation);
		
		// Both hub questions are tracked responses; "[Back]" forwards to "start".
		DialogOption.create("t2")
			.addText(LocalizableText.T("What would you like to know?"))
			.addTrackedResponse(LocalizableText.T("What happened?"), "happened")
			.addTrackedResponse(LocalizableText.T("Where is the artifact?"), "artifact")
			.addForwardedResponse(LocalizableText.T("[Back]"), "start")
			.applyTo(conversation);

		// Viewing this option sets the flag that CollectorDialog reads when it builds its replies.
		DialogOption.create("happened")
			.addText(LocalizableText.T("This temple is filled with creatures I've never seen before. And they're everywhere."))
			.addText(LocalizableText.T("Strange bug-like creatures. Possibly magic. I'm not sure what they are."))
			.addText(LocalizableText.T("The other adventurers tried to pick up the artifact. Then the bug creatures attacked them."))
			.addText(LocalizableText.T("The Machines fight against the bugs too. It's chaos down there."))
			.withAction(heardStory)
			.addForwardedPath("t2")
			.applyTo(conversation);

		DialogOption.create("artifact")
			.addText(LocalizableText.T("It's in a cave network, below the floor with all the machines."))
			.addText(LocalizableText.T("I recommend you don't try it. The bugs are too strong."))
			.addForwardedPath("t2")
			.applyTo(conversation);

		// Every visit begins at "start", so the greeting check and meetNpc run on each
		// conversation.
		conversation.setStart("start");
		return conversation;
	}
}
