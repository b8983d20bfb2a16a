/*
 * Builds the rare armor merchant's conversation each time it is needed, unless a refusal check
 * returns its own dialog first. The start option sends players whose met_rare_armor flag is "1" to
 * the standard menu, and sends the rest to an introduction that sets the flag and then forwards to
 * that menu. The menu offers trade, days remaining, a rarest-pieces topic, a tracked
 * favorite-armor topic and leave, and both topics lead back to it.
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

public class RareArmorDialog extends DialogConversationFactory {

	private final TravellingMerchantsService travellingMerchantsService;

	/**
	 * Passes rare_armor to the superclass and keeps the service, which is used only for the
	 * days-remaining text.
	 */
	public RareArmorDialog(TravellingMerchantsService travellingMerchantsService) {
		super("rare_armor");

		this.travellingMerchantsService = travellingMerchantsService;
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {

		// Returns early with a refusal dialog, so none of the commands, flags or options below are
		// created.
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		DialogConversation conversation = new DialogConversation();

		// commands
		ICommand tradeCommand = () -> {
			service.dialogService.clearConversation();
			service.mapInteractionService.openShop(npc);
		};
		// Closes the conversation without opening the shop, unlike tradeCommand, which closes it
		// and then opens the npc's shop.
		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		ICommand meetNpc = () -> {
			// This must stay identical to the literal checked in hasMetNpc, or the introduction
			// would play on every visit.
			service.setFlag("met_rare_armor", "1");
		};

		// conditions
		ICondition hasMetNpc = s -> service.getFlag("met_rare_armor").equals("1");

		// start
		DialogOption.create("rare_armor_start")
				.addPath(hasMetNpc, "rare_armor_standard")
				.addPath("rare_armor_introduce")
				.applyTo(conversation);

		// the first meeting
		DialogOption.create("rare_armor_introduce")
				.addText(LocalizableText.T("Welcome, adventurer. You look like someone who can appreciate the finest and rarest armor in the land."))
				.addText(LocalizableText.T("I've collected pieces from all over the kingdom, and you won't find better anywhere else."))
				.withAction(meetNpc)
				.addForwardedPath("rare_armor_standard")
				.applyTo(conversation);

		// standard
		DialogOption.create("rare_armor_standard")
				.markExtendable()
				.addText(LocalizableText.T("What are you looking for today?"))
				.addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
				.addResponse(LocalizableText.T("How long are you in town for?"), "merchant_time")
				.addResponse(LocalizableText.T("Tell me about some of your rarest pieces."), "rare_armor_rarest")
				.addTrackedResponse(LocalizableText.T("Can you tell me about your favorite armor?"), "rare_armor_favorite")
				.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		// Both option keys handed over here have already been applied to the conversation.
		service.townDialogService.injectContextMessages(conversation, npc, "rare_armor_start", "rare_armor_standard");

		// Reached through a plain response, while the favorite topic below is reached through a
		// tracked one.
		DialogOption.create("rare_armor_rarest")
				.addText(LocalizableText.T("My inventory is constantly changing, but sometimes I have the rarest pieces you'll ever see. "))
				.addText(LocalizableText.T("I've had a Wyrmscale chestplate, said to have belonged to the greatest beast slayer in history."))
				.addText(LocalizableText.T("And then there was a mystical helm, forged by the Dyrisians of the Eastern Isles."))
				.addText(LocalizableText.T("Those are just a few examples."))
				.addForwardedPath("rare_armor_standard")
				.applyTo(conversation);

		// After its three lines this topic forwards to the standard menu, like every other topic.
		DialogOption.create("rare_armor_favorite")
				.addText(LocalizableText.T("My favorite armor, you say? That's a tough question, but I'd have to say the Adamant Plate."))
				.addText(LocalizableText.T("It's a masterpiece of craftsmanship."))
				.addText(LocalizableText.T("Unfortunately, it's not always in stock as it can be difficult to locate. But I'll do my best to get my hands on it for you if you're interested."))

				.addForwardedPath("rare_armor_standard")
				.applyTo(conversation);

		// The remaining days are fetched for npc.Id once per create call, so a conversation that
		// stays open keeps the value it was built with.
		LocalizableText daysText = travellingMerchantsService.getDaysRemainingText(npc.Id);

		DialogOption.create("merchant_time")
				.addText(daysText)
				.addForwardedPath("rare_armor_standard")
				.applyTo(conversation);

		// Starting at the routing option is what lets the met flag choose between the introduction
		// and the menu.
		conversation.setStart("rare_armor_start");

		return conversation;
	}
}
