/*
 * Builds the dialog tree for the keepers staffsmith NPC, or returns a refusal dialog from
 * DialogUtil. The start option skips the introduction once the met_keepers_staffsmith flag is set;
 * the introduction sets that flag and inserts the NPC's name. The standard menu offers trade,
 * repair and shared maintenance entries, and two local questions.
 * SharedDialog.BlacksmithMaintenance is then applied to the same conversation with the staff
 * discount settings.
 */
package modules.dialog.dialogs;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;

public class KeepersStaffsmithDialog extends DialogConversationFactory {

	public KeepersStaffsmithDialog() {
		super("keepers_staffsmith");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		var conversation = new DialogConversation();

		ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		ICommand meetNpc = () -> service.setFlag("met_keepers_staffsmith", "1");
		ICondition hasMetNpc = (s) -> service.getFlag("met_keepers_staffsmith").equals("1");

		var npcName = npc.npcComponent.getNameText();

		// The flagged path is checked first; without the flag, the player goes to the
		// introduction, whose action sets the flag for later visits.
		DialogOption.create("keepers_staffsmith_start")
			.addPath(hasMetNpc, "keepers_staffsmith_standard")
			.addPath("keepers_staffsmith_introduce")
			.applyTo(conversation);

		// The {name} placeholder in the first line is replaced with the NPC's name text taken from
		// its npcComponent.
		DialogOption.create("keepers_staffsmith_introduce")
			.addText(T("Always nice to see a new face. I'm {name} the Staffsmith."))
			.withTextReplacement("{name}", npcName)
			.addText(T("If you're looking for a fine staff, you've come to the right place."))
			.withAction(meetNpc)
			.addPath("keepers_staffsmith_standard")
			.applyTo(conversation);

		// The repair and maintaining responses point to blacksmith_ keys rather than
		// keepers_staffsmith_ ones, so they rely on options registered on this conversation under
		// those names.
		DialogOption.create("keepers_staffsmith_standard")
			.markExtendable()
			.addText(T("What do you need?"))
			.addResponse(T("What do you have to trade?"), tradeCommand)
			.addResponse(T("I need you to repair my gear."), "blacksmith_repair_decide")
			.addTrackedResponse(T("What's your role here?"), "keepers_staffsmith_role")
			.addTrackedResponse(T("Can you tell me about maintaining gear?"), "blacksmith_maintaining") //shared response
			.addTrackedResponse(T("Can you tell me about your wares?"), "keepers_staffsmith_wares")
			.addResponse(T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Both local answers forward back to keepers_staffsmith_standard after their text.
		DialogOption.create("keepers_staffsmith_wares")
			.addText(T("I make staffs. Combat staffs for magic use, but also combat staff for melee use."))
			.addText(T("I also offer a 30% discount for repairs on all staff-type weapons."))
			.addForwardedPath("keepers_staffsmith_standard")
			.applyTo(conversation);

		DialogOption.create("keepers_staffsmith_role")
			.addText(T("I make sure every member of the guild has a quality staff."))
			.addText(T("I also sell to travellers, if they have the stone."))
			.addForwardedPath("keepers_staffsmith_standard")
			.applyTo(conversation);

		String discountTypes = "staff";
		// Receives the conversation, the standard key to fall back to, the discount type string,
		// an item id and a numeric factor, and is called before setStart on the same conversation
		// that is returned.
		SharedDialog.BlacksmithMaintenance(service, conversation, "keepers_staffsmith_standard", discountTypes, "polished_stone", 0.2);

		conversation.setStart("keepers_staffsmith_start");

		return conversation;
	}

}
