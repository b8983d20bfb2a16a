/*
 * Builds the woodcutter shopkeeper conversation. The first meeting sets a persistent flag, and
 * from then on every visit starts at the standard menu. Trading opens the NPC's shop, with a
 * low-stock warning first unless the first woodcutting quest's context holds a started quest. Once
 * the flag is set, the menu also offers a furniture topic that leads to house-buying advice. That
 * advice changes with whether any house has been bought, and its price comes from the current
 * zone's dungeon key.
 */
package modules.quests.fixed.woodcutting.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;

import modules.dialog.dialogs.SharedDialog;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Actions;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;

public class WoodcutterDialog extends DialogConversationFactory {
	/**
	 * The introduction stores "1" under this flag, and _START compares the flag against "1" to
	 * decide whether to skip the intro.
	 */
	private static final String MET_FLAG = "met_gidley";

	private static final String _FURNITURE = "gidley_furniture_menu";
	private static final String _HOUSE = "gidley_house";

	/**
	 * getHouseCost picks one of these by the dungeon key's prefix; the city price is also always
	 * quoted as the second figure in the house text.
	 */
	private static final int HOUSE_COST_TOWN = 1200;
	private static final int HOUSE_COST_CITY = 5_000;
	private static final int HOUSE_COST_ELSEWHERE = 1_000;

	public WoodcutterDialog() {
		super("woodcutter_dialog");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		final DialogConversation conversation = new DialogConversation();

		final String key = conversation.makeRootKey("woodcutter_intro");
		final String _START = conversation.makeKey(key);
		final String _INTRODUCE = conversation.makeKey(key);
		final String _STANDARD = conversation.makeKey(key);
		final String _TRADE = conversation.makeKey(key);
		final String _TRADE_LOW_STOCK = conversation.makeKey(key);

		// Clears the active conversation first, then opens the shop for this NPC.
		final ICommand tradeCommand = () -> {
			service.dialogService.clearConversation();
			service.mapInteractionService.openShop(npc);
		};

		final ICommand meetGidley = () -> service.setFlag(MET_FLAG, "1");
		final ICondition hasMetGidley = s -> s.getFlag(MET_FLAG).equals("1");
		// Checks whether the oak quest has been started.
		final ICondition hasStartedOakQuest = s -> hasStartedOakQuest();

		// Returning players with the met flag go straight to the standard menu; the first visit
		// shows the introduction, which sets the flag.
		DialogOption.create(_START)
				.addPath(hasMetGidley, _STANDARD)
				.addPath(_INTRODUCE)
				.applyTo(conversation);

		DialogOption.create(_INTRODUCE)
				.addText(T("Hm. Wasn't expecting anyone."))
				.addText(T("Are you looking for furniture? This is my shop. Benches, cupboards, chests..."))
				.addText(T("Say what you're after and I'll tell you if I've got it."))
				.addAction(meetGidley)
				.addForwardedPath(_STANDARD)
				.applyTo(conversation);

		// Kept in a variable because more responses are added after applyTo: the furniture
		// question from addFurnitureQuestions, then the exit, which is added last.
		final DialogOption mainDialog = DialogOption.create(_STANDARD)
				.addText(T("Aye. What is it?"))
				.markExtendable()
				.addResponse(T("What do you have to trade?"), _TRADE)
				.applyTo(conversation);

		// With the oak quest started, trading runs the shop command at once; otherwise the
		// low-stock lines are shown and the same command then opens the shop.
		DialogOption.create(_TRADE)
				.addPath(hasStartedOakQuest, tradeCommand)
				.addPath(_TRADE_LOW_STOCK)
				.applyTo(conversation);

		DialogOption.create(_TRADE_LOW_STOCK)
				.addText(T("I'll warn you, there's little here I'd part with."))
				.addText(T("Can't get decent wood, so what I do build I'd sooner keep hold of."))
				.addText(T("Take a look all the same."))
				.addAction(tradeCommand)
				.applyTo(conversation);

		addFurnitureQuestions(service, conversation, mainDialog, hasMetGidley);

		mainDialog.addExitResponse(T("[Leave]"));

		conversation.setStart(_START);
		return conversation;
	}

	private void addFurnitureQuestions(GameContextService service, DialogConversation conversation, DialogOption mainDialog, ICondition hasMetGidley) {
		// Both values are fixed when the conversation is built, so buying a house or changing zone
		// only changes the text the next time create runs.
		boolean hasHouse = SharedDialog.hasBoughtAnyHouse(service);
		int houseCostHere = getHouseCost(service);

		// Offered only while the met flag equals "1".
		mainDialog.addForwardedResponseIf(T("Can you tell me about your wares?"), _FURNITURE, hasMetGidley);

		DialogOption.create(_FURNITURE)
				.addText(T("Furniture makes your life easier. A chest keeps what you'd rather not haul about. A workbench lets you work at something properly."))
				.addText(T("I build them, you carry them off, set them down in your home."))
				.addTrackedResponse(T("How do I get a house?"), _HOUSE)
				.addForwardedResponse(T("[Back]"), mainDialog.key)
				.applyTo(conversation);

		// A player with a house gets one line. A player without one gets three: who sells houses,
		// the price pair, and the need to be known in town first. In a zone whose dungeon key
		// starts with "town", the price line reads 1200 and 5000.
		DialogOption.create(_HOUSE)
				.addTextIf(T("You've already got one. Same way as anyone. You paid the governor for it."), hasHouse)

				.addTextIf(T("The governor sells them. Same fellow who runs the town."), !hasHouse)
				.addTextIf(T("%1$s gold in a town this size. %2$s in the city, so I'm told.",
						GameContextService.LocalizationDescription.__description__("%1$s is the price of a house in this town, in gold, e.g. \"1200\".\n%2$s is the price of a house in a city, in gold, e.g. \"5000\".\n"),
						houseCostHere, HOUSE_COST_CITY), !hasHouse)
				.addTextIf(T("And he'll not sell to a stranger. You've to be known here first. Do the town some good and he'll come round to it."), !hasHouse)
				.addForwardedPath(_FURNITURE)
				.applyTo(conversation);
	}

	private int getHouseCost(GameContextService service) {
		// Prefix checks on the zone's dungeon key: "town…" gives 1200, "city…" gives 5000, and a
		// null or any other key gives 1000. For example, a key of "city_harbor" returns 5000.
		String dungeonKey = service.currentZone.dungeonKey;
		if (dungeonKey == null) return HOUSE_COST_ELSEWHERE;
		if (dungeonKey.startsWith("town")) return HOUSE_COST_TOWN;
		if (dungeonKey.startsWith("city")) return HOUSE_COST_CITY;
		return HOUSE_COST_ELSEWHERE;
	}

	private boolean hasStartedOakQuest() {
		WoodcuttingQuest1Context context = WoodcuttingQuest1Actions.getQuestContext();
		// Checks the context for null as well as its quest, so a missing context counts as the
		// quest not being started.
		return context != null && context.quest != null;
	}
}
