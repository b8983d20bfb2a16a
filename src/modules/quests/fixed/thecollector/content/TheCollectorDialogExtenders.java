/*
 * Builds two dialog extenders for the quest giver. Each is valid only when the NPC id equals the
 * context's questStartNpcId. questOffer adds a quest entry that leads to accepting the quest and
 * then to a loop of follow-up questions. questStart adds responses to an existing option for
 * handing in the Dynamo or asking about the task. All node keys come from a root key made from the
 * quest key, and each DialogOption is registered through applyTo.
 */
package modules.quests.fixed.thecollector.content;

import static dot.GameContextService.LocalizationDescription.__description__;
import static modules.quests.fixed.thecollector.content.TheCollectorActions.acceptQuest;
import static modules.quests.fixed.thecollector.content.TheCollectorActions.completeQuest;
import static modules.quests.fixed.thecollector.content.TheCollectorConditions.playerHasDynamo;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import lombok.val;

import modules.quests.fixed.thecollector.TheCollectorQuestContext;

public class TheCollectorDialogExtenders {

	public static DialogExtender questOffer(TheCollectorQuestContext context) {
		
		return new DialogExtender() {
			private static final long serialVersionUID = -1630525563432925976L;

			@Override public boolean isValid(GameContextService service, Entity npc) {
				return npc.Id == context.questStartNpcId;
			}
			
			@Override public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
				
				// _MAIN points to _WARNING, and _WARNING to _HELP, before those options are
				// created, so all six keys are made up front.
				val key = conversation.makeRootKey(context.questKey);
				
				val _MAIN = conversation.makeKey(key);
				val _WARNING = conversation.makeKey(key);
				val _OTHERS = conversation.makeKey(key);
				val _DYNAMO = conversation.makeKey(key);
				val _BUILT = conversation.makeKey(key);
				val _HELP = conversation.makeKey(key);
				
				// This is the entry point of this branch; choosing it opens _MAIN.
				conversation.addQuestEntry(
						LocalizableText.T("I need someone capable of retrieving a temple artifact."),
						LocalizableText.T("Ask about temple artifact."), _MAIN);
				
				// The exit response declines. Only the accept response goes on to _WARNING.
				DialogOption.create(_MAIN)
					.addText(LocalizableText.T("It's quite simple, really. Rummage through some ruins and bring me back an item for my collection."))
					.addExitResponse(LocalizableText.T("Not interested."))
					.addResponse(LocalizableText.T("I'll help you (accept quest)."), _WARNING)
					.applyTo(conversation);
				
				// The accept action sits on the node reached after agreeing, so declining at _MAIN
				// never accepts the quest.
				DialogOption.create(_WARNING)
					.addAction(acceptQuest(context))
					.addText(LocalizableText.T("Perfect! What you're looking for is called a Dynamo."))
					.addText(LocalizableText.T("You can find it at %1$s. Look for a glowing blue capsule.",
							__description__("%1$s is the quest location dungeon's name."),
							context.locationDungeonNameText))
					.addText(LocalizableText.T("I'm sure you'll do better job than the others..."))
					.addForwardedPath(_HELP)
					.applyTo(conversation);
				
				// This is the hub for follow-up questions. _OTHERS, _DYNAMO and _BUILT each
				// forward back here, so the player can keep asking until choosing [Leave].
				DialogOption.create(_HELP)
					.addText(LocalizableText.T("Any more questions?"))
					.addTrackedResponse(LocalizableText.T("The others?"), _OTHERS)
					.addTrackedResponse(LocalizableText.T("What's the Dynamo for?"), _DYNAMO)
					.addTrackedResponse(LocalizableText.T("What do you know about these temples?"), _BUILT)
					.addExitResponse(LocalizableText.T("[Leave]"))
					.applyTo(conversation);
				
				DialogOption.create(_OTHERS)
					.addText(LocalizableText.T("Oh never mind that. You'll be fine."))
					.addForwardedPath(_HELP)
					.applyTo(conversation);
				
				DialogOption.create(_DYNAMO)
					.addText(LocalizableText.T("It's a storage capsule which holds crystallized magic essence."))
					.addText(LocalizableText.T("I need it for my collection."))
					.addForwardedPath(_HELP)
					.applyTo(conversation);
				
				DialogOption.create(_BUILT)
					.addText(LocalizableText.T("The Temples were built by Machinists. Strange group those Machinists..."))
					.addText(LocalizableText.T("They're gone now. Who knows where they went. Probably they blew themselves up conducting an experiment."))
					.addText(LocalizableText.T("Thankfully, some of their machines survived."))
					.addForwardedPath(_HELP)
					.applyTo(conversation);
			};
		};
	}
	
	public static DialogExtender questStart(TheCollectorQuestContext context) {
		
		return new DialogExtender() {
			private static final long serialVersionUID = 918912906633150586L;

			@Override public boolean isValid(GameContextService service, Entity npc) {
				return npc.Id == context.questStartNpcId;
			}
			
			@Override public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
				
				//get option we're extending
				val menu = conversation.getExtendableOption();
				// Without an option to extend there is nowhere to attach the hand-in responses, so
				// this extender adds nothing.
				if(menu == null)
					return;
				
				val key = conversation.makeRootKey(context.questKey);
				
				val _RESPOND = conversation.makeKey(key);
				val _QUESTION = conversation.makeKey(key);
				val _SUCCESS = conversation.makeKey(key);
				val _FAIL = conversation.makeKey(key);
				val _DYNAMO = conversation.makeKey(key);
				val _WHO_BUILT = conversation.makeKey(key);
				
				// Both responses are added to the existing menu, next to its other responses.
				menu.addResponse(LocalizableText.T("I've retrieved the Dynamo."), _RESPOND);
				menu.addResponse(LocalizableText.T("About the task you gave me..."), _QUESTION);
				
				// The hand-in response is offered whether or not the player holds a dynamo. This
				// node therefore checks playerHasDynamo and routes to _SUCCESS, or else to _FAIL.
				DialogOption.create(_RESPOND)
					.addPath(playerHasDynamo(), _SUCCESS)
					.addPath(_FAIL)
					.applyTo(conversation);
					
				// completeQuest removes the dynamo, adds the rewards and completes the quest
				// before the dialog exits.
				DialogOption.create(_SUCCESS)
					.addText(LocalizableText.T("Finally, someone who knows how to get things done."))
					.addText(LocalizableText.T("I may have more work for you in the future."))
					.addAction(completeQuest(context))
					.addExitAction()
					.applyTo(conversation);
				
				DialogOption.create(_FAIL)
					.addText(LocalizableText.T("No you haven't! Come back when you really have it."))
					.addExitAction()
					.applyTo(conversation);
				
				// [Back] returns to the extended menu through its key. The two questions come back
				// here through addPath.
				DialogOption.create(_QUESTION)
					.addText(LocalizableText.T("What is it?"))
					.addTrackedResponse(LocalizableText.T("What's the Dynamo for?"), _DYNAMO)
					.addTrackedResponse(LocalizableText.T("What do you know about temples?"), _WHO_BUILT)
					.addResponse(LocalizableText.T("[Back]"), menu.key)
					.applyTo(conversation);
					
				DialogOption.create(_DYNAMO)
					.addText(LocalizableText.T("It's a storage capsule which holds crystallized magic essence."))
					.addText(LocalizableText.T("I need it for my collection."))
					.addPath(_QUESTION)
					.applyTo(conversation);
				
				DialogOption.create(_WHO_BUILT)
					.addText(LocalizableText.T("The temples were built by Machinists. Strange group those Machinists..."))
					.addText(LocalizableText.T("They're gone now. Who knows where they went. Probably they blew themselves up conducting an experiment."))
					.addText(LocalizableText.T("Thankfully, some of their machines survived."))
					.addPath(_QUESTION)
					.applyTo(conversation);
			};
		};
	}
}
