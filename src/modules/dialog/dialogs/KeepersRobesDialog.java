/*
 * Builds the dialog tree for the keepers robe seller, or returns a refusal dialog from DialogUtil.
 * Its option keys are generated from the conversation rather than written as literal strings.
 * Trade is gated: choosing trade leads to an explanation and then to a scan. The scan's
 * hasGoodEnergy condition decides whether the player is sent on to the shop or turned back to the
 * standard menu. The role and wares answers forward back to the standard menu.
 */
package modules.dialog.dialogs;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;

public class KeepersRobesDialog extends DialogConversationFactory {

	public KeepersRobesDialog() {
		super("keepers_robes");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		var conversation = new DialogConversation();

		ICommand tradeCommand = () -> { service.dialogService.clearConversation(); service.mapInteractionService.openShop(npc); };
		ICommand leaveCommand = () -> service.dialogService.clearConversation();
		ICommand meetNpc = () -> service.setFlag("met_keepers_robes", "1");
		ICondition hasMetNpc = (s) -> service.getFlag("met_keepers_robes").equals("1");
		// Evaluated when the scan option is reached. It returns false if the player's total
		// TyrosAttunement stat is above zero or if any inventory item stack is cursed, and true
		// otherwise; for example, attunement 0 and no cursed stacks pass.
		ICondition hasGoodEnergy = (s) -> {
			var player = service.player;
			var playerStats = player.statsComponent;
			var playerInventory = service.playerInventory;

			var tyrosAttunement = playerStats.getTotal(DefinedStatModifiers.TyrosAttunement);
			if (tyrosAttunement > 0) return false;

			var hasCursedItem = playerInventory.items.stream().anyMatch(x -> x.itemStack.isCursed());
			if (hasCursedItem) return false;

			return true;
		};

		// All keys are derived from one root made from this factory's key. Every path below refers
		// to these same variables, so they only have to agree with each other within this call.
		String key = conversation.makeRootKey(this.key);
		String _START = conversation.makeKey(key);
		String _INTRODUCE = conversation.makeKey(key);
		String _STANDARD = conversation.makeKey(key);
		String _ROLE = conversation.makeKey(key);
		String _WARES = conversation.makeKey(key);
		String _ENERGY_CHECK = conversation.makeKey(key);
		String _ENERGY_SCAN = conversation.makeKey(key);
		String _ENERGY_ALLOWED = conversation.makeKey(key);
		String _ENERGY_DENIED = conversation.makeKey(key);

		DialogOption.create(_START)
			.addPath(hasMetNpc, _STANDARD)
			.addPath(_INTRODUCE)
			.applyTo(conversation);

		DialogOption.create(_INTRODUCE)
			.addText(T("Peace to you, traveler."))
			.withAction(meetNpc)
			.addPath(_STANDARD)
			.applyTo(conversation);

		// Unlike the other keepers menus, the trade response points to _ENERGY_CHECK rather than
		// tradeCommand, so the shop is only reachable through the scan.
		DialogOption.create(_STANDARD)
			.markExtendable()
			.addText(T("How can I help?"))
			.addResponse(T("What do you have to trade?"), _ENERGY_CHECK)
			.addTrackedResponse(T("What's your role here?"), _ROLE)
			.addTrackedResponse(T("Can you tell me about your wares?"), _WARES)
			.addResponse(T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// [Back] is forwarded to the standard menu, while agreeing moves on to the scan.
		DialogOption.create(_ENERGY_CHECK)
			.addText(T("The robes I sell are not ordinary garments. They resonate with the rhythm of the Mother."))
			.addText(T("We offer them only to those whose contain no foreign energies. I'll need to attune myself to your presence before we continue."))
			.addResponse(T("Sure, go ahead."), _ENERGY_SCAN)
			.addForwardedResponse(T("[Back]"), _STANDARD)
			.applyTo(conversation);

		// Holds no text. The conditional path is listed first, so a passing check reaches
		// _ENERGY_ALLOWED, and every other case falls through to _ENERGY_DENIED.
		DialogOption.create(_ENERGY_SCAN)
			.addPath(hasGoodEnergy, _ENERGY_ALLOWED)
			.addPath(_ENERGY_DENIED)
			.applyTo(conversation);

		DialogOption.create(_ENERGY_DENIED)
			.addText(T("Your energy is turbulent. Fire, storm, shadow... it clings to you like a plague."))
			.addText(T("I cannot offer you these robes."))
			.addForwardedPath(_STANDARD)
			.applyTo(conversation);

		// The only route to the shop here: after the two lines, tradeCommand clears the
		// conversation and opens this NPC's shop, and the exit action follows.
		DialogOption.create(_ENERGY_ALLOWED)
			.addText(T("Yes... I feel it. Your energy carries nothing foreign."))
			.addText(T("We may trade freely."))
			.addAction(tradeCommand)
			.addExitAction()
			.applyTo(conversation);

		DialogOption.create(_ROLE)
			.addText(T("I craft and care for our guild robes."))
			.addText(T("The cloth is woven from plant fibers. Once a new robe is woven, I perform the ceremony that binds it to the Mother's rhythm."))
			.addText(T("I am honoured the guild has chosen me to carry this great responsibility."))
			.addForwardedPath(_STANDARD)
			.applyTo(conversation);

		DialogOption.create(_WARES)
			.addText(T("I offer robes of the Mother. They're worn by our guild, but we share them with any who can pay and whose spirit is untouched by foreign magic."))
			.addText(T("The Seeker Robe is our standard garment. From time to time, I also craft Steward Robes. They're more difficult to prepare, and not always in stock."))
			.addText(T("Each robe is attuned to the Mother's frequency."))
			.addForwardedPath(_STANDARD)
			.applyTo(conversation);

		conversation.setStart(_START);

		return conversation;
	}

}
