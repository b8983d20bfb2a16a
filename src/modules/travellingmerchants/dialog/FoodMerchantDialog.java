/*
 * Builds the rare food merchant's conversation on each request unless refusal checks return a
 * canned dialog instead. The met_foodmerchant flag drives the start option: while it is not "1"
 * the player hears the introduction, whose action sets it, and after that the start goes straight
 * to the standard menu. That menu offers trading, the days-remaining answer, a foods topic and
 * leaving, and each topic forwards back to it.
 */
package modules.travellingmerchants.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.travellingmerchants.tools.TravellingMerchantsService;

public class FoodMerchantDialog extends DialogConversationFactory {

	private final TravellingMerchantsService travellingMerchantsService;

	/**
	 * Registers under the key rare_food, which differs from the foodmerchant prefix used for the
	 * option keys below.
	 */
	public FoodMerchantDialog(TravellingMerchantsService travellingMerchantsService) {
		super("rare_food");

		this.travellingMerchantsService = travellingMerchantsService;
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {

		// When either check fires, nothing below runs and no flag is read or written.
		if (DialogUtil.refuseTrade(service))
			return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service))
			return DialogUtil.refuseDialog(service, npc);

		DialogConversation conversation = new DialogConversation();

		// commands
		ICommand tradeCommand = () -> {
			service.dialogService.clearConversation();
			service.mapInteractionService.openShop(npc);
		};
		// Only closes the conversation, while tradeCommand also opens the npc's shop after closing
		// it.
		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		ICommand meetNpc = () -> {
			// The action is attached to the introduction, so the flag is set the first time the
			// introduction is shown.
			service.setFlag("met_foodmerchant", "1");
		};

		// conditions
		ICondition hasMetNpc = s -> service.getFlag("met_foodmerchant").equals("1");

		// start
		DialogOption.create("foodmerchant_start")
			.addPath(hasMetNpc, "foodmerchant_standard")
			.addPath("foodmerchant_introduce")
			.applyTo(conversation);

		// the first meeting
		DialogOption.create("foodmerchant_introduce")
			.addText(LocalizableText.T(
				"Ah, greetings traveler! I am the Travelling Food Merchant."
			))
			.addText(LocalizableText.T(
				"I offer rare and high-quality foods from all corners of the realm."
			))
			.withAction(meetNpc)
			.addForwardedPath("foodmerchant_standard")
			.applyTo(conversation);

		// standard
		DialogOption.create("foodmerchant_standard")
			.markExtendable()
			.addText(LocalizableText.T("What can I get for you?"))
			.addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
			.addResponse(LocalizableText.T("How long are you in town for?"), "merchant_time")
			.addTrackedResponse(LocalizableText.T("Can you tell me about your rare foods?"), "foodmerchant_foods")
			.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Receives the start and standard keys, both already applied to the conversation at this
		// point.
		service.townDialogService.injectContextMessages(conversation, npc, "foodmerchant_start",
			"foodmerchant_standard");

		DialogOption.create("foodmerchant_foods")
			.addText(LocalizableText.T(
				"I have collected the finest ingredients and dishes from across the realm."
			))
			.addText(LocalizableText.T(
				"My offerings include hearty stews, comforting casseroles, and even the delectable Funky Fruitcake."
			))
			.addText(LocalizableText.T(
				"These foods not only taste incredible but also possess unique properties that can aid you on your journey."
			))
			.addForwardedPath("foodmerchant_standard")
			.applyTo(conversation);

		// Looked up by npc.Id when the conversation is created, so if the player keeps the dialog
		// open, the text does not change.
		LocalizableText daysText = travellingMerchantsService.getDaysRemainingText(npc.Id);

		DialogOption.create("merchant_time")
			.addText(daysText)
			.addForwardedPath("foodmerchant_standard")
			.applyTo(conversation);

		// Every conversation from this factory starts at the routing option.
		conversation.setStart("foodmerchant_start");

		return conversation;
	}
}
