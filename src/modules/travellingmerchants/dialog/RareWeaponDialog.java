/*
 * Builds the rare weapon dealer's conversation on each request, returning a refusal dialog instead
 * when the trade or dialog refusal check fires. The met_rare_weapons flag routes the start: the
 * first time it leads to the introduction, whose action sets the flag, and afterwards it leads to
 * the standard menu. That menu offers trade, days remaining, a rarest-weapons topic, a tracked
 * favorite-weapon topic and leave, and every topic forwards back to the menu.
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

public class RareWeaponDialog extends DialogConversationFactory {

	private final TravellingMerchantsService travellingMerchantsService;

	/**
	 * Uses the key rare_weapon, while the flag below is spelled met_rare_weapons, with the plural.
	 */
	public RareWeaponDialog(TravellingMerchantsService travellingMerchantsService) {
		super("rare_weapon");

		this.travellingMerchantsService = travellingMerchantsService;
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {

		// The trade check comes first, so a trade refusal is shown even when the general dialog
		// refusal would also apply.
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		DialogConversation conversation = new DialogConversation();

		// commands
		ICommand tradeCommand = () -> {
			service.dialogService.clearConversation();
			service.mapInteractionService.openShop(npc);
		};
		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		ICommand meetNpc = () -> {
			// Runs as the introduction's action, so the flag is set the first time the
			// introduction is shown.
			service.setFlag("met_rare_weapons", "1");
		};

		// conditions
		ICondition hasMetNpc = s -> service.getFlag("met_rare_weapons").equals("1");

		// start
		DialogOption.create("rare_weapon_start")
				.addPath(hasMetNpc, "rare_weapon_standard")
				.addPath("rare_weapon_introduce")
				.applyTo(conversation);

		// the first meeting
		DialogOption.create("rare_weapon_introduce")
				.addText(LocalizableText.T("Greetings, traveler. I am the Exotic Arms Dealer. I have traveled far and wide to find the rarest weapons known to man."))
				.addText(LocalizableText.T("My weapons are not just for show, they are practical too."))
				.addText(LocalizableText.T("Take a look, you might find something you've never seen before."))
				.withAction(meetNpc)
				.addForwardedPath("rare_weapon_standard")
				.applyTo(conversation);

		// standard
		DialogOption.create("rare_weapon_standard")
				.markExtendable()
				.addText(LocalizableText.T("What kind of weapon are you looking for today?"))
				.addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
				.addResponse(LocalizableText.T("How long are you in town for?"), "merchant_time")
				.addResponse(LocalizableText.T("Tell me about some of your rarest weapons."), "rare_weapon_rarest")
				.addTrackedResponse(LocalizableText.T("Can you tell me about your favorite weapon?"), "rare_weapon_favorite")
				.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		// Called after the start and standard options have been applied, and given exactly those
		// two keys.
		service.townDialogService.injectContextMessages(conversation, npc, "rare_weapon_start", "rare_weapon_standard");

		// Reached through a plain response and forwards back to the standard menu after three
		// lines.
		DialogOption.create("rare_weapon_rarest")
				.addText(LocalizableText.T("I've been in the weapons trade for a long time."))
				.addText(LocalizableText.T("I used to work for the Empire before the kingdom fell apart. That gave me access to some of the best resources and connections that money can buy."))
				.addText(LocalizableText.T("I've held onto some of those connections, which means my inventory is constantly stocked with the rarest weapons you'll ever see."))
				.addForwardedPath("rare_weapon_standard")
				.applyTo(conversation);

		// Reached through the tracked response, unlike the rarest-weapons topic.
		DialogOption.create("rare_weapon_favorite")
				.addText(LocalizableText.T("My favorite weapon, you say? That would have to be the Zweihander."))
				.addText(LocalizableText.T("It's a massive two-handed sword that can cut through anything, even solid steel."))
				.addText(LocalizableText.T("Its power is unmatched, and its reach is unparalleled."))
				.addForwardedPath("rare_weapon_standard")
				.applyTo(conversation);

		// Resolved by npc.Id at build time, so the merchant_time option shows the value from when
		// this conversation was created.
		LocalizableText daysText = travellingMerchantsService.getDaysRemainingText(npc.Id);

		DialogOption.create("merchant_time")
				.addText(daysText)
				.addForwardedPath("rare_weapon_standard")
				.applyTo(conversation);

		// Entry goes through the routing option, so the met flag is checked on every conversation.
		conversation.setStart("rare_weapon_start");

		return conversation;
	}
}
