/*
 * Builds the salvage merchant's conversation on each call, unless a refusal check returns its own
 * dialog instead. The start option tests met_salvage_merchant: if it is "1" the player goes to the
 * standard menu, and otherwise to the introduction, which sets the flag and forwards to the menu.
 * The menu offers trade, days remaining, a tracked resources topic and leave, and the resources
 * and days answers both return to the menu.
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

public class SalvageMerchantDialog extends DialogConversationFactory {

	private final TravellingMerchantsService travellingMerchantsService;

	/**
	 * The superclass key is salvage_merchant, and the service is used only to look up the days
	 * remaining.
	 */
	public SalvageMerchantDialog(TravellingMerchantsService travellingMerchantsService) {
		super("salvage_merchant");

		this.travellingMerchantsService = travellingMerchantsService;
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {

		// Either refusal returns before the conversation object exists.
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
		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		ICommand meetNpc = () -> {
			// Written as "1", which is exactly the value hasMetNpc compares against, so later
			// visits skip the introduction.
			service.setFlag("met_salvage_merchant", "1");
		};

		// conditions
		ICondition hasMetNpc = s -> service.getFlag("met_salvage_merchant").equals("1");

		// start
		DialogOption.create("salvage_merchant_start")
			.addPath(hasMetNpc, "salvage_merchant_standard")
			.addPath("salvage_merchant_introduce")
			.applyTo(conversation);

		// the first meeting
		DialogOption.create("salvage_merchant_introduce")
			.addText(LocalizableText.T(
				"Greetings, adventurer. I am the Scrap Collector, and I specialize in acquiring and selling raw resources for armor repairs or upgrades."
			))
			.addText(LocalizableText.T(
				"I have everything from cloth and leather to wyrmskin and ogre bones, and everything in between."
			))
			.addText(LocalizableText.T(
				"I take great pride in my work, taking damaged armor and repurposing them into useful resources."
			))
			.withAction(meetNpc)
			.addForwardedPath("salvage_merchant_standard")
			.applyTo(conversation);

		// standard
		DialogOption.create("salvage_merchant_standard")
			.markExtendable()
			.addText(LocalizableText.T("What can I offer you today?"))
			.addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
			.addResponse(LocalizableText.T("How long are you in town for?"), "merchant_time")
			.addTrackedResponse(LocalizableText.T("Can you tell me about the resources you sell?"), "salvage_merchant_resources")
			.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Runs after both options it is given have been applied to the conversation.
		service.townDialogService.injectContextMessages(conversation, npc, "salvage_merchant_start",
			"salvage_merchant_standard");

		// Reached through the tracked response in the standard menu, and forwards back there after
		// its three lines.
		DialogOption.create("salvage_merchant_resources")
			.addText(LocalizableText.T(
				"I have an extensive collection of raw resources that armor crafters will find invaluable."
			))
			.addText(LocalizableText.T(
				"I have many of the basic materials, such as cloth, leather, and wood, as well as some harder-to-find resources like wyrmskin and savage leather."
			))
			.addText(LocalizableText.T(
				"And for those looking to craft armor with a little more heft, I also have some of the rarest resources available, such as crimson, adamant, and infernal steel."
			))
			.addForwardedPath("salvage_merchant_standard")
			.applyTo(conversation);

		// The remaining days are read by npc.Id once per create call, so the text is fixed for the
		// life of this conversation.
		LocalizableText daysText = travellingMerchantsService.getDaysRemainingText(npc.Id);

		DialogOption.create("merchant_time")
			.addText(daysText)
			.addForwardedPath("salvage_merchant_standard")
			.applyTo(conversation);

		// Entry is always through the routing option, so the flag check picks between the
		// introduction and the menu.
		conversation.setStart("salvage_merchant_start");

		return conversation;
	}
}
