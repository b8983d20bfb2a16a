/*
 * Builds the Boneworker's conversation on each request unless a refusal check cuts in first. The
 * start option routes on the met_boneworker flag: a first meeting runs the introduction, which
 * sets the flag, and later meetings go straight to the standard menu. From the standard menu the
 * player can trade, ask how long the merchant stays, ask about ogres or leave, and each topic
 * forwards back to that menu.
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

public class BoneworkerDialog extends DialogConversationFactory {

	private final TravellingMerchantsService travellingMerchantsService;

	/**
	 * The superclass receives the key boneworker, and the stored service later supplies the
	 * days-remaining text.
	 */
	public BoneworkerDialog(TravellingMerchantsService travellingMerchantsService) {
		super("boneworker");

		this.travellingMerchantsService = travellingMerchantsService;
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {

		// Trade refusal is checked before general refusal, and either one returns its own dialog
		// before any option below is built.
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
			// This literal must match the one hasMetNpc reads, or every visit would replay the
			// introduction.
			service.setFlag("met_boneworker", "1");
		};

		// conditions
		ICondition hasMetNpc = s -> service.getFlag("met_boneworker").equals("1");

		// start
		DialogOption.create("boneworker_start")
				.addPath(hasMetNpc, "boneworker_standard")
				.addPath("boneworker_introduce")
				.applyTo(conversation);

		// the first meeting
		DialogOption.create("boneworker_introduce")
				.addText(LocalizableText.T("Well, well, well, what do we have here? Another customer, I presume."))
				.addText(LocalizableText.T("I am the Boneworker, and you must be new to these parts."))
				.addText(LocalizableText.T("I have the finest bone armor made from the strongest ogre bones."))
				.withAction(meetNpc)
				.addForwardedPath("boneworker_standard")
				.applyTo(conversation);

		// standard
		DialogOption.create("boneworker_standard")
				.markExtendable()
				.addText(LocalizableText.T("What can I get for you?"))
				.addResponse(LocalizableText.T("What do you have to trade?"), tradeCommand)
				.addResponse(LocalizableText.T("How long are you in town for?"), "merchant_time")

				.addTrackedResponse(LocalizableText.T("Can you tell me about ogres and their bones?"), "boneworker_ogres")

				.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		// Runs after both keys it is given have been applied to the conversation.
		service.townDialogService.injectContextMessages(conversation, npc, "boneworker_start", "boneworker_standard");

		DialogOption.create("boneworker_ogres")
				.addText(LocalizableText.T("Ah, the mighty ogres. They have some of the strongest bones in the land, and make for the best armor."))
				.addText(LocalizableText.T("I only take the bones of the ones who have passed on, of course. I'm not that heartless!"))
				.addForwardedPath("boneworker_standard")
				.applyTo(conversation);

		// Fetched once per create call using the npc's Id, so the answer reflects the moment the
		// conversation was built, not the moment it is read.
		LocalizableText daysText = travellingMerchantsService.getDaysRemainingText(npc.Id);

		DialogOption.create("merchant_time")
				.addText(daysText)
				.addForwardedPath("boneworker_standard")
				.applyTo(conversation);

		// The conversation begins at the routing option, never directly at the introduction or the
		// menu.
		conversation.setStart("boneworker_start");

		return conversation;
	}
}
