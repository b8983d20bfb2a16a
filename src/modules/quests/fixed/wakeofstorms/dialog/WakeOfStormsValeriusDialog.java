/*
 * Builds the branching conversation for the Tempest Order instructor each time create is called,
 * reading the Wake of Storms quest context once to choose routes. The _START node sends players
 * who have started the quest and heard the introduction straight to the main menu. Everyone else
 * sees the intro, and its help response is routed by the same two flags to a referral, a one-time
 * unlock line or the menu. The menu leads to three tracked topics, and one chain adds a staff item
 * to the player's inventory before returning to the menu.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.items.PlayerInventory;

import dalrovel.ICommand;

import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestActions;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestContext;

public class WakeOfStormsValeriusDialog extends DialogConversationFactory {

	public WakeOfStormsValeriusDialog() {
		// This factory key is reused in create as the root from which every node key of the
		// conversation is derived.
		super("tempest_order_valerius");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		final DialogConversation conversation = new DialogConversation();
		// Each makeKey call derives a separate node key from this root, and the nodes below refer
		// to one another only by these keys.
		final String key = conversation.makeRootKey(this.key);
		final String _START = conversation.makeKey(key);
		final String _INTRO = conversation.makeKey(key);
		final String _WHO = conversation.makeKey(key);
		final String _ASK_RECRUIT = conversation.makeKey(key);
		final String _ORDER_FUTURE = conversation.makeKey(key);
		final String _MAIN = conversation.makeKey(key);
		final String _ASK_MAGIC = conversation.makeKey(key);
		final String _HELP_BEFORE_QUEST = conversation.makeKey(key);
		final String _HANDLE_HELP_RESPONSE = conversation.makeKey(key);
		final String _HELP_UNLOCK = conversation.makeKey(key);
		final String _MAGIC_INSIST = conversation.makeKey(key);

		final WakeOfStormsQuestContext questContext = WakeOfStormsQuestActions.getQuestContext();
		// Both flags are read once, when the conversation is built, so a change made during it
		// (such as the introduction action below) only affects routing the next time create runs.
		boolean didQuestStart = questContext.quest != null;
		boolean didIntroduceValerius = questContext.didHearValeriusIntroduction;
		// Runs in the unlock branch, so on a later conversation _START skips the intro as long as
		// the quest has also started.
		final ICommand heardValeriusIntroduction = () -> questContext.didHearValeriusIntroduction = true;

		// Looks up the staff by its item id in the global item bank and adds a stack of one to the
		// player's inventory; it runs again on every pass through the insisting branch.
		ICommand giveStaff = () -> {
			PlayerInventory playerInventory = service.playerInventory;
			ItemData staff = ItemBank.instance.items.get("tempest_staff");
			playerInventory.addItem(new ItemStack(staff, 1), true);
		};

		// Paths are tried in order: with the quest started and the intro heard the player lands on
		// _MAIN, otherwise the unconditional second path shows the intro.
		DialogOption.create(_START)
				.addPath(didQuestStart && didIntroduceValerius, _MAIN)
				.addPath(_INTRO)
				.applyTo(conversation);

		DialogOption.create(_INTRO)
				.addText(T("As you can see, we are extremely busy."))
				.addText(T("The recapture of our Sanctums requires careful coordination. That's hardly something you could assist with."))
				.addResponse(T("I'm here to help."), _HANDLE_HELP_RESPONSE)
				.addExitResponse(T("[Leave]"))
				.applyTo(conversation);

		// Help branch: present the quest requirement before revealing Valerius's intro.
		DialogOption.create(_HANDLE_HELP_RESPONSE)
				.addPath(!didQuestStart, _HELP_BEFORE_QUEST)
				.addPath(!didIntroduceValerius, _HELP_UNLOCK)
				.addPath(_MAIN)
				.markExtendable()
				.applyTo(conversation);

		// Quest not started: send them to Eldrin instead.
		DialogOption.create(_HELP_BEFORE_QUEST)
				.addText(T("Then speak with Eldrin. I don't handle strays off the street."))
				.addForwardedPath(_INTRO)
				.applyTo(conversation);

		// Quest started, intro not heard: mark the introduction as heard then go to MAIN.
		DialogOption.create(_HELP_UNLOCK)
				.addAction(heardValeriusIntroduction)
				.addText(T("Assistance from outside the Order is neither required nor requested."))
				.addText(T("Proceed as you like. I wash my hands of the outcome."))
				.addForwardedPath(_MAIN)
				.applyTo(conversation);

		// Hub for the topics: each topic node forwards back here, so the player can keep asking
		// until choosing the exit.
		DialogOption.create(_MAIN)
				.addText(T("Well?"))
				.addTrackedResponse(T("Who are you?"), _WHO)
				.addTrackedResponse(T("You really think the Order will recover?"), _ORDER_FUTURE)
				.addTrackedResponse(T("Can you teach me Tempest Magic?"), _ASK_MAGIC)
				.addExitResponse(T("[Leave]"))
				.applyTo(conversation);

		// "[Back]" returns to the menu with no action; only the insisting response leads on to the
		// staff.
		DialogOption.create(_ASK_MAGIC)
				.addText(T("Hah! You think this is something you can learn in a day?"))
				.addText(T("It takes years of focused attunement. Study. Sacrifice."))
				.addText(T("And without access to the artifact, there's no proper way to guide you."))
				.addResponse(T("Believe me, I can learn."), _MAGIC_INSIST)
				.addForwardedResponse(T("[Back]"), _MAIN)
				.applyTo(conversation);

		// Reached only from _ASK_MAGIC. After these lines the staff action fires and the
		// conversation forwards back to the menu.
		DialogOption.create(_MAGIC_INSIST)
				.addText(T("You're worse than my students. And they were quite empty-headed, believe me."))
				.addText(T("Still... if Eldrin is willing to accept your help, I won't object."))
				.addText(T("I did manage to bring a Tempest staff when we fled Caeluthen. It's nowhere near as powerful as the artifact, but it holds a flicker of power."))
				.addText(T("Take the staff. Wield it, feel it, and if you have the skill, your body may start to attune."))
				.addText(T("And try not to burn your eyebrows off... you'd be surprised how often that happens."))
				.addAction(giveStaff)
				.addForwardedPath(_MAIN)
				.applyTo(conversation);

		DialogOption.create(_WHO)
				.addText(T("Valerius Thorne. Instructor of elemental theory. Thirty years service to the Order."))
				.addText(T("I trained mages who became Archmages. I watched this guild rise. And it will rise again."))
				.addForwardedPath(_MAIN)
				.applyTo(conversation);

		DialogOption.create(_ORDER_FUTURE)
				.addText(T("You doubt our recovery? The Tempest Order was here long before you or I were born."))
				.addText(T("Do not be confused. We aren't like that vapid council of wizards the King kept around. We are an ancient Order, keepers of tradition and true magic."))
				.addText(T("One man's treachery changes nothing."))
				.addForwardedPath(_MAIN)
				.applyTo(conversation);

		DialogOption.create(_ORDER_FUTURE)
				.addText(T("Of course we'll recover. The Tempest Order isn't like that vapid council of wizards the King kept around for appearances."))
				.addText(T("We represent centuries of tradition and true magical authority."))
				.addText(T("One traitor and a few shattered Sanctums won't dismantle what we've spent generations building."))
				.addForwardedPath(_MAIN)
				.applyTo(conversation);

		// The entry is the routing node _START, which has no text of its own, so the flag check
		// decides which line the player sees first.
		conversation.setStart(_START);
		return conversation;
	}
}
