/*
 * Builds a short conversation for generic guild member NPCs. It has a random greeting and one
 * question about the member's role. Which of five role answers a given NPC gives is fixed per NPC
 * by getFlag. The first time an NPC is talked to, getFlag copies a global rotating counter onto
 * that NPC and then advances the counter. As a result, successive new members get different
 * answers, and each one keeps its answer afterwards.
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
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class KeepersMemberDialog extends DialogConversationFactory {

	public KeepersMemberDialog() {
		super("keepers_member");
	}

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {
		if (DialogUtil.refuseTrade(service)) return DialogUtil.refuseTradeDialog(service, npc);
		if (DialogUtil.refuseDialog(service)) return DialogUtil.refuseDialog(service, npc);

		var conversation = new DialogConversation();

		// Must run before answerKey is built, because the answer option's key includes this
		// per-NPC value.
		var flag = getFlag(service, npc);

		ICommand leaveCommand = () -> service.dialogService.clearConversation();

		var greetings = new ArrayList<LocalizableText>();
		greetings.add(T("Hello."));
		greetings.add(T("Hello traveller."));
		greetings.add(T("What can I do for you?"));
		greetings.add(T("The Mother embrace you."));
		// A fresh greeting is drawn each time create runs, so the same NPC may greet differently
		// on each visit.
		var greeting = Utils.randomItem(greetings);

		// For example, a flag of "3" gives the key keepers_member_role3. That key is used for both
		// the tracked response and the matching answer option.
		var answerKey = "keepers_member_role" + flag;

		DialogOption.create("member_start")
			.markExtendable()
			.addText(greeting)
			.addTrackedResponse(T("What's your role here?"), answerKey)
			.addResponse(T("[Leave]"), leaveCommand)
			.applyTo(conversation);

		// Each branch registers its answer under the same answerKey; only the branch whose value
		// equals the flag runs.
		if (flag.equals("1")) {
			DialogOption.create(answerKey)
				.addText(T("I've been here for a years now. I joined the Leafborn when I saw the terrible effects of magic."))
				.addText(T("If there must be magic in the world, let it be in the hands of those who are wise."))
				.addForwardedPath("member_start")
				.applyTo(conversation);
		}

		if (flag.equals("2")) {
			DialogOption.create(answerKey)
				.addText(T("I'm a member of the guild. The Leafborn protected and took care of me when no one else would."))
				.addText(T("The mother protects us all. I see that now."))
				.addForwardedPath("member_start")
				.applyTo(conversation);
		}

		if (flag.equals("3")) {
			DialogOption.create(answerKey)
				.addText(T("This is my home. I was born here in the guild, and have earned the title of Seeker."))
				.addText(T("Seeker is the first rank. When I am ready, I'll become a fully fledged Steward."))
				.addForwardedPath("member_start")
				.applyTo(conversation);
		}

		if (flag.equals("4")) {
			DialogOption.create(answerKey)
				.addText(T("I'm a member of the guild, with the rank of Seeker."))
				.addText(T("Originally I came here seeking magical power, but the more I learned the less I desired it."))
				.addText(T("The elders say those who seek power deserve it least."))
				.addText(T("Not to mention, channeling magic can be dangerous!"))
				.addForwardedPath("member_start")
				.applyTo(conversation);
		}

		if (flag.equals("5")) {
			DialogOption.create(answerKey)
				.addText(T("As a member of the guild I help out however I can."))
				.addText(T("Whatever I do, I try best to keep my mind centered."))
				.addText(T("Have you read Doolanova's Edicts & Edification? It has been an immense help to me."))
				.addForwardedPath("member_start")
				.applyTo(conversation);
		}

		conversation.setStart("member_start");

		return conversation;
	}

	/**
	 * Returns the NPC's stored member_dialogue value if there is one. Otherwise it assigns the
	 * global next_member_dialogue value (default "1") to the NPC and moves the global value on by
	 * one, wrapping from 5 back to 1.
	 */
	private String getFlag(GameContextService service, Entity npc) {
		var flag = npc.npcComponent.flags.get("member_dialogue");

		if (flag != null) return flag;

		var next = service.flags.get("next_member_dialogue");
		if (next == null) next = "1";

		// Stored on the NPC before the counter moves, so later calls for this NPC return at the
		// first check and never advance the counter again.
		npc.npcComponent.flags.put("member_dialogue", next);

		// Worked example: next "5" parses to 5, plus 1 gives 6, which is above 5, so it resets to
		// 1. A value that cannot be parsed counts as 0, so the counter becomes 1.
		var newFlagInt = Utils.parseInt(next, 0) + 1;
		if (newFlagInt > 5) newFlagInt = 1;
		var newFlag = "" + newFlagInt;

		service.flags.put("next_member_dialogue", newFlag);

		return next;
	}
}
