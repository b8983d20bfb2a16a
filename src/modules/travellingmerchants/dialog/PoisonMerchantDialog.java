/*
 * Builds the poison seller's conversation each time the factory is asked, except when a refusal
 * check returns its own dialog first. The start option reads the met_poison_seller flag and picks
 * the standard menu if it holds "1", otherwise the introduction, which sets the flag and forwards
 * to the same menu. The menu holds five responses: trade, days remaining, two tracked lore topics
 * and leave. Each topic returns to the menu.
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

public class PoisonMerchantDialog extends DialogConversationFactory {

	private final TravellingMerchantsService travellingMerchantsService;

	/**
	 * The factory key is poison_merchant, while the flag and option keys use the poison_seller
	 * spelling, so those names must not be lined up with one another.
	 */
	public PoisonMerchantDialog(TravellingMerchantsService travellingMerchantsService) {
		super("poison_merchant");

		this.travellingMerchantsService = travellingMerchantsService;
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {

		// Trade refusal wins over dialog refusal when both would apply, because it is checked
		// first.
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
			// Set only by the introduction's action, and the value "1" is what the start option's
			// condition requires.
			service.setFlag("met_poison_seller", "1");
		};

		// conditions
		ICondition hasMetNpc = s -> service.getFlag("met_poison_seller").equals("1");

		// start
		DialogOption.create("poison_seller_start")
			.addPath(hasMetNpc, "poison_seller_standard")
			.addPath("poison_seller_introduce")
			.applyTo(conversation);

		// the first meeting
		DialogOption.create("poison_seller_introduce")
			.addText(LocalizableText.T(
				"Welcome, welcome! You must be looking for something special, eh?"
			))
			.addText(LocalizableText.T(
				"I have just what you need to add a little something extra to your weapons."
			))
			.withAction(meetNpc)
			.addForwardedPath("poison_seller_standard")
			.applyTo(conversation);

		// standard
		DialogOption.create("poison_seller_standard")
			.markExtendable()
			.addText(LocalizableText.T("What can I get for you today?"))
			.addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
			.addResponse(LocalizableText.T("How long will you be in town?"), "merchant_time")
			.addTrackedResponse(LocalizableText.T("Can you tell me about your poisons?"), "poison_seller_poisons")

			.addTrackedResponse(LocalizableText.T("Can you tell me how to use poisons?"), "poison_seller_how_to_use")
			.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Called once the start and standard options exist, with those two keys as its targets.
		service.townDialogService.injectContextMessages(
			conversation, npc, "poison_seller_start", "poison_seller_standard");

		DialogOption.create("poison_seller_poisons")
			.addText(LocalizableText.T(
				"Ah, my poisons. I have a wide range of poisons, each with their own unique properties. "
			))
			.addText(LocalizableText.T(
				"Some will cause their victims to suffer, while others will simply knock them out."
			))
			.addText(LocalizableText.T(
				"Whatever your needs, I'm sure I have the perfect poison for you."
			))
			.addForwardedPath("poison_seller_standard")
			.applyTo(conversation);

		// Like the poisons topic, this is reached through a tracked response and forwards back to
		// the standard menu when it ends.
		DialogOption.create("poison_seller_how_to_use")
			.addText(LocalizableText.T(
				"Poisons are a precious resource, and you don't want to waste them."
			))
			.addText(LocalizableText.T(
				"Use them when the situation calls for it - against tough opponents, or when the odds are against you."
			))
			.addText(LocalizableText.T(
				"Timing is everything. You need to strike at just the right moment for maximum effect."
			))
			.addText(LocalizableText.T(
				"And of course, you need to choose the right delivery method to get the poison into your target."
			))
			.addForwardedPath("poison_seller_standard")
			.applyTo(conversation);

		// The remaining days are read by npc.Id once, while the conversation is built, and stay
		// fixed for that conversation.
		LocalizableText daysText = travellingMerchantsService.getDaysRemainingText(npc.Id);

		// The key merchant_time is shared by every merchant conversation, and each one forwards it
		// to its own standard menu.
		DialogOption.create("merchant_time")
			.addText(daysText)
			.addForwardedPath("poison_seller_standard")
			.applyTo(conversation);

		// The routing option is the entry point, so the flag check runs before any text is shown.
		conversation.setStart("poison_seller_start");

		return conversation;
	}
}
