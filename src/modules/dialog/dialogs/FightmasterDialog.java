/*
 * Builds the conversation for the fightmaster NPC, or a refusal conversation when trade or talk is
 * refused. The start node sends a returning player to the standard menu and a new one to an
 * introduction, which sets a meeting flag and then leads into the menu. From the menu the player
 * can trade, ask for repairs, or open the tracked topics on upkeep and wares. The wares topic
 * opens a submenu of item topics, and each one returns to that submenu. The method sets the start
 * node last.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import static dalrovel.localization.LocalizableText.T;

public class FightmasterDialog extends DialogConversationFactory
{
	public FightmasterDialog()
	{
		super("fightmaster");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc)
	{
		if (DialogUtil.refuseTrade(service))
		{
			return DialogUtil.refuseTradeDialog(service, npc);
		}

		if (DialogUtil.refuseDialog(service))
		{
			return DialogUtil.refuseDialog(service, npc);
		}

		DialogConversation conversation = new DialogConversation();

		// The conversation is cleared before the shop opens, so both happen from the single
		// response.
		ICommand tradeCommand = () ->
		{
			service.dialogService.clearConversation();
			service.mapInteractionService.openShop(npc);
		};

		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		// The flag key is fixed, so meeting any fightmaster marks every fightmaster NPC as met.
		ICommand meetNpc = () -> service.setFlag("met_fightmaster", "1");
		ICondition hasMetNpc = s -> service.getFlag("met_fightmaster").equals("1");

		LocalizableText npcName = npc.npcComponent.getNameText();

		DialogOption.create("fightmaster_start")
				.addPath(hasMetNpc, "fightmaster_standard")
				.addPath("fightmaster_introduce")
				.applyTo(conversation);

		// Only the first text line holds the {name} placeholder. The second line lists the goods
		// and needs no replacement.
		DialogOption.create("fightmaster_introduce")
				.addText(T("Welcome! I'm {name} the Fightmaster."))
				.withTextReplacement("{name}", npcName)
				.addText(T("I sell wraps, gloves, knuckles, gauntlets. Everything a fighter needs."))
				.withAction(meetNpc)
				.addPath("fightmaster_standard")
				.applyTo(conversation);

		// Trade and leave run commands, while the repair and maintenance responses jump to keys
		// with a blacksmith_ prefix rather than fightmaster_ ones.
		DialogOption.create("fightmaster_standard")
				.markExtendable()
				.addText(T("What do you need?"))
				.addResponse(T("What do you have to trade?"), tradeCommand)
				.addResponse(T("I need you to repair my gear."), "blacksmith_repair_decide")
				.addTrackedResponse(T("Can you tell me about maintaining gear?"), "blacksmith_maintaining")
				.addTrackedResponse(T("Can you tell me about your wares?"), "fightmaster_wares")
				.addResponse(T("[Leave]"), leaveCommand)
				.applyTo(conversation);

		// Called after the start and standard nodes are applied and before the wares nodes, with
		// the two node keys it needs.
		service.townDialogService.injectContextMessages(conversation, npc, "fightmaster_start", "fightmaster_standard");

		// Each of the five topics forwards back here after its text, so only the [Back] response
		// returns to the standard menu.
		DialogOption.create("fightmaster_wares")
				.addText(T("I sell gear for unarmed fighters. Hand wraps, gloves, knuckles, and striker gauntlets."))
				.addTrackedResponse(T("Why would I wear hand wraps?"), "fightmaster_wraps")
				.addTrackedResponse(T("What about gloves?"), "fightmaster_gloves")
				.addTrackedResponse(T("Tell me about knuckles."), "fightmaster_knuckles")
				.addTrackedResponse(T("And striker gauntlets?"), "fightmaster_gauntlets")
				.addTrackedResponse(T("Any advice on fighting with fists?"), "fightmaster_momentum")
				.addResponse(T("[Back]"), "fightmaster_standard")
				.applyTo(conversation);

		DialogOption.create("fightmaster_wraps")
				.addText(T("Wraps are the fastest thing I sell, and the lightest. Linen and hide, nothing more."))
				.addForwardedPath("fightmaster_wares")
				.applyTo(conversation);

		DialogOption.create("fightmaster_gloves")
				.addText(T("Padded gloves take the shock out of a punch, which means your hands last and so do you."))
				.addForwardedPath("fightmaster_wares")
				.applyTo(conversation);

		DialogOption.create("fightmaster_knuckles")
				.addText(T("Metal across the knuckle. Cheap to make, and they open a man up something terrible."))
				.addForwardedPath("fightmaster_wares")
				.applyTo(conversation);

		// Two text lines are shown in order; the second contrasts gauntlet weight with wraps.
		DialogOption.create("fightmaster_gauntlets")
				.addText(T("Striker gauntlets. Plate to the wrist, with a face on the back of the hand built for breaking things."))
				.addText(T("Heavy, so you'll swing slower than you would in wraps. But they hit hard."))
				.addForwardedPath("fightmaster_wares")
				.applyTo(conversation);

		DialogOption.create("fightmaster_momentum")
				.addText(T("A fist fighter builds momentum. Keep swinging and every blow after the last one lands harder than it should."))
				.addText(T("And stay in close range! Your opponents weapons will be hard to swing fighting up close."))
				.addForwardedPath("fightmaster_wares")
				.applyTo(conversation);

		// Receives fightmaster_standard as a node key, along with the currency name and factor
		// shown.
		SharedDialog.BlacksmithMaintenance(service, conversation, "fightmaster_standard", "", "gold", 1.0);

		// The start key is set last, after every node it can reach has been applied.
		conversation.setStart("fightmaster_start");

		return conversation;
	}
}
