/*
 * Builds the collector's conversation fresh on each call, so its branches reflect the story flag
 * and the inventory at that moment. The shared "start" option is held open while the bug-story
 * reply and one buy-or-craft branch per artifact heart (Aeternum, Lamassu) are added only when
 * they apply. The leave reply is added after those, and only then is "start" applied to the
 * conversation. Each branch either swaps a heart for 1500 gold or, with 15 scrap metal, trades
 * both for a machinist item, then exits.
 */
package modules.factions.machinists.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class CollectorDialog extends DialogConversationFactory {

	public CollectorDialog() {
		// "collector_dialog" is the key this factory is registered under.
		super("collector_dialog");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		DialogConversation conversation = new DialogConversation();
		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		npc.npcComponent.getNameText();
		// This flag is set to "1" by the "happened" option in DurkDialog, so the accusation reply
		// only appears after the player has heard that story.
		boolean hasHeardBugStory = service.getFlag("heard_temple_bug_story").equals("1");

		//start
		DialogOption mainDialog = DialogOption.create("start")
			.addText(LocalizableText.T("Can't you see I'm busy?"))
			.markExtendable();
		
		// A tracked response is added to "start" without applying it yet; "start" is applied once,
		// at the end, after every conditional reply is in place.
		if(hasHeardBugStory) {
			mainDialog.addTrackedResponse(LocalizableText.T("You sent adventurers to their deaths!"), "bug_story");
		}

		// Registered whether or not the flag is set, so "bug_story" exists as a target; it is only
		// reachable when the reply above was added.
		DialogOption.create("bug_story")
			.addText(LocalizableText.T("It's an adventurer's job to face danger."))
			.addText(LocalizableText.T("If the first had succeeded, I wouldn't have needed to keep sending more."))
			.applyTo(conversation);

		// Checked once while the conversation is built, not when a reply is picked, so a heart
		// gained or lost mid-conversation does not change the offered branches.
		boolean playerHasAeternum = service.playerInventory.hasItem("aeternum_heart", 1);

		if(playerHasAeternum) {
			mainDialog.addTrackedResponse(LocalizableText.T("I have the heart of Aeternum."), "aeternum_heart");

			// Both offers return here from "start"; "[Back]" leads back to "start".
			DialogOption.create("aeternum_heart")
				.addText(LocalizableText.T("Now that is something..."))
				.addText(LocalizableText.T("I'll give you 1500 gold for it. Or, if you can bring me 15 scrap metal, I can reform it into an amulet."))
				.addResponse(LocalizableText.T("I'll take the gold"), "sell_aeternum_heart")
				.addResponse(LocalizableText.T("Make me the amulet."), "craft_aeternum_heart")
				.addResponse(LocalizableText.T("[Back]"), "start")
				.applyTo(conversation);

			// The heart is removed before the 1500 gold is added; the actions run in the order
			// they are added.
			DialogOption.create("sell_aeternum_heart")
				.addText(LocalizableText.T("Perfect. The Heart of Aeternum will be the new centerpiece of my collection."))
				.addAction(() -> service.playerInventory.removeItem("aeternum_heart", 1))
				.addAction(() -> service.playerInventory.addItem("gold", 1500))
				.addAction(() -> service.notificationService.addMessage(GameContextService.L("Savo pays you 1500 gold.")))
				.addExitAction()
				.applyTo(conversation);

			// Paths are tried in order. With 15 or more scrap metal the player reaches the success
			// option, and with fewer the unconditional second path sends them to the fail option.
			// For example, 14 scrap fails the check and falls through to the fail option.
			DialogOption.create("craft_aeternum_heart")
				.addPath(s -> s.playerInventory.hasItem("scrap_metal", 15), "craft_aeternum_heart_success")
				.addPath("craft_aeternum_heart_fail")
				.applyTo(conversation);
	
				// Takes 15 scrap metal and the heart and gives one machinist_amulet, so the player
				// ends with one fewer heart and one new amulet.
				DialogOption.create("craft_aeternum_heart_success")
					.addText(LocalizableText.T("Here you are."))
					.addAction(() -> service.playerInventory.removeItem("scrap_metal", 15))
					.addAction(() -> service.playerInventory.removeItem("aeternum_heart", 1))
					.addAction(() -> service.playerInventory.addItem("machinist_amulet", 1))
					.addAction(() -> service.notificationService.addMessage(GameContextService.L("Savo uses scrap metal to reform Aeternum's heart into an amulet.")))
					.addText(LocalizableText.T("This amulet is rare and extremely powerful. Take good care of it and do not sell it to anyone."))
					.addExitAction()
					.applyTo(conversation);
		
				DialogOption.create("craft_aeternum_heart_fail")
					.addText(LocalizableText.T("Come back when you have the scrap metal."))
					.addExitAction()
					.applyTo(conversation);
		}

		// Same structure as the Aeternum branch, with its own option keys and a machinist_ring as
		// the crafted item. If the player holds both hearts, both replies appear on "start".
		boolean playerHasLamassu = service.playerInventory.hasItem("lamassu_heart", 1);

		if(playerHasLamassu) {
			mainDialog.addTrackedResponse(LocalizableText.T("I have the heart of Lamassu."), "lamassu_heart");

			DialogOption.create("lamassu_heart")
				.addText(LocalizableText.T("Now that is something..."))
				.addText(LocalizableText.T("I'll give you 1500 gold for it. Or, if you can bring me 15 scrap metal, I can reform it into a ring."))
				.addResponse(LocalizableText.T("I'll take the gold"), "sell_lamassu_heart")
				.addResponse(LocalizableText.T("Make me the ring."), "craft_lamassu_heart")
				.addResponse(LocalizableText.T("[Back]"), "start")
				.applyTo(conversation);

			DialogOption.create("sell_lamassu_heart")
				.addText(LocalizableText.T("Perfect. The Heart of Lamassu will make a fine addition to my collection."))
				.addAction(() -> service.playerInventory.removeItem("lamassu_heart", 1))
				.addAction(() -> service.playerInventory.addItem("gold", 1500))
				.addAction(() -> service.notificationService.addMessage(GameContextService.L("Savo pays you 1500 gold.")))
				.addExitAction()
				.applyTo(conversation);

			// Same ordered-path check as the amulet branch: 15 scrap metal or more goes to
			// success, anything less goes to the fail option.
			DialogOption.create("craft_lamassu_heart")
				.addPath(s -> s.playerInventory.hasItem("scrap_metal", 15), "craft_lamassu_heart_success")
				.addPath("craft_lamassu_heart_fail")
				.applyTo(conversation);
	
				DialogOption.create("craft_lamassu_heart_success")
					.addText(LocalizableText.T("Here you are."))
					.addAction(() -> service.playerInventory.removeItem("scrap_metal", 15))
					.addAction(() -> service.playerInventory.removeItem("lamassu_heart", 1))
					.addAction(() -> service.playerInventory.addItem("machinist_ring", 1))
					.addAction(() -> service.notificationService.addMessage(GameContextService.L("Savo uses scrap metal to reform Lamassu's heart into an ring.")))
					.addText(LocalizableText.T("This ring is rare and extremely powerful. Take good care of it and do not sell it to anyone."))
					.addExitAction()
					.applyTo(conversation);
		
				DialogOption.create("craft_lamassu_heart_fail")
					.addText(LocalizableText.T("Come back when you have the scrap metal."))
					.addExitAction()
					.applyTo(conversation);
		}

		// Added last, so "[Leave]" follows any conditional replies. This applyTo is what finally
		// registers "start".
		mainDialog
			.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		conversation.setStart("start");
		return conversation;
	}
}
