/*
 * Builds the dialog tree for the keepers healer NPC, or returns a refusal dialog from DialogUtil.
 * The start option sends a player who already has the met_keepers_healer flag to the standard
 * menu; anyone else gets an introduction that sets the flag. The introduction also offers a random
 * gift item, but only when the flag was unset at the moment this conversation was built. The
 * standard menu leads to a shop, a fixed reply about identifying potions, and a nested question
 * menu. Each question answer forwards back to that question menu.
 */
package modules.dialog.dialogs;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;

import java.util.ArrayList;

public class KeepersHealerDialog extends DialogConversationFactory {

	public KeepersHealerDialog() {
		super("keepers_healer");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		var conversation = new DialogConversation();

		ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		ICommand meetNpc = () -> service.setFlag("met_keepers_healer", "1");
		ICondition hasMetNpc = (s) -> service.getFlag("met_keepers_healer").equals("1");

		var npcName = npc.npcComponent.getNameText();

		// Picks one of four item ids at random and looks it up in ItemBank. If the lookup gives
		// null, it logs a warning and returns, so no flag is set and no item is given.
		ICommand giveGift = () -> {
			var possibleGifts = new ArrayList<String>();
			possibleGifts.add("herbal_tea");
			possibleGifts.add("elderberry");
			possibleGifts.add("shadewood_mixture");
			possibleGifts.add("forest_tea");

			var gift = Utils.randomItem(possibleGifts);

			var giftItem = ItemBank.instance.getSafe(gift);

			if (giftItem == null) {
				Logger.warning("Missing item " + gift);
				return;
			}

			// The gift_keepers_healer flag is set before the item is added. The item is added one
			// at a time, already identified; the meaning of the final true is defined by
			// addItemIdentified.
			service.setFlag("gift_keepers_healer", "1");
			service.playerInventory.addItemIdentified(giftItem, 1, true);
		};

		DialogOption.create("healer_start")
			.addPath(hasMetNpc, "healer_standard")
			.addPath("healer_introduce")
			.applyTo(conversation);

		// The option is kept in a variable and not applied yet, so the gift text can be added to
		// it conditionally before it is registered.
		var introText = DialogOption.create("healer_introduce")
			.addText(T("Welcome traveller. I'm {name} the Healer."))
			.withTextReplacement("{name}", npcName)
			.withAction(meetNpc);

		// This test runs once, when the conversation is built, not when the option is shown. A
		// player met earlier never gets the gift text or the giveGift action.
		if (!service.getFlag("met_keepers_healer").equals("1")) {
			introText.addText(T("Here, take this gift. It may help you in your journey."))
				.withAction(giveGift);
		}
		// Whether or not the gift text was added, the introduction always ends by pathing to
		// healer_standard.
		introText.addPath("healer_standard").applyTo(conversation);

		// Trade closes the dialog and opens the shop. The identify and question entries are plain
		// key jumps, and leave only clears the conversation.
		DialogOption.create("healer_standard")
			.markExtendable()
			.addText(T("What can I do for you?"))
			.addResponse(T("What do you have to trade?"), tradeCommand)
			.addResponse(T("I need you to identify my potions."), "keepers_healer_identify")
			.addResponse(T("I have a question..."), "keepers_healer_question")
			.addResponse(T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Only gives a refusal and then forwards back to the standard menu; no identification is
		// done here.
		DialogOption.create("keepers_healer_identify")
			.addText(T("That's a service I only offer to guild members."))
			.addForwardedPath("healer_standard")
			.applyTo(conversation);

		// Nested menu: each tracked question forwards back here, and [Back] returns to
		// healer_standard.
		DialogOption.create("keepers_healer_question")
			.addText(T("What do you want to know?"))
			.addTrackedResponse(T("What's your role here?"), "keepers_healer_role")
			.addTrackedResponse(T("How do I learn medicine?"), "medicine_learn")
			.addTrackedResponse(T("Can you tell me about wounds?"), "medicine_wounds")
			.addTrackedResponse(T("Can you tell me about your wares?"), "healer_wares")
			.addResponse(T("[Back]"), "healer_standard")
			.applyTo(conversation);

		DialogOption.create("keepers_healer_role")
			.addText(T("I craft medicine, and heal fellow guild members when the need arises."))
			.addText(T("Nature protects us, but only if we are vigilant and use the resources she offers."))
			.addForwardedPath("keepers_healer_question")
			.applyTo(conversation);

		DialogOption.create("medicine_wounds")
			.addText(T("A wound is damage the body cannot easily heal by itself. Action must be taken."))
			.addText(T("Bleeds, cripples, poisons - they will hamper you until dealt with."))
			.addForwardedPath("keepers_healer_question")
			.applyTo(conversation);

		// Unlike the other answers, this one has its own follow-up question, medicine_benefits,
		// which then forwards to keepers_healer_question rather than back here.
		DialogOption.create("medicine_learn")
			.addText(T("Start with the basics: use any medicine item to cure a wound."))
			.addText(T("Then, when you next head to bed, be sure to meditate on what you've learned."))
			.addTrackedResponse(T("What are the benefits learning medicine?"), "medicine_benefits")
			.addResponse(T("[Back]"), "keepers_healer_question")
			.applyTo(conversation);

		DialogOption.create("medicine_benefits")
			.addText(T("Without it you're at the mercy of your wounds. And who has never been wounded in this life?"))
			.addText(T("The Mother gives us the tools to heal ourselves, if only we learn to use them."))
			.addForwardedPath("keepers_healer_question")
			.applyTo(conversation);

		DialogOption.create("healer_wares")
			.addText(T("My medicines can heal almost anything."))
			.addForwardedPath("keepers_healer_question")
			.applyTo(conversation);

		conversation.setStart("healer_start");

		return conversation;
	}
}
