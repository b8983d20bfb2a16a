/*
 * Builds the Sagohai conversation after the cellar creature is dead. A shared ArtifactQuestContext
 * holds two flags. didTellSagohaiCreatureKilled decides at build time whether an opening kill
 * report is added and which option starts the conversation. didShowSagohaiFragment decides whether
 * main offers the fragment response or the help response. The fragment branch calls
 * ArtifactQuestActions.showedSagohaiFragment and returns to _MAIN. The help branch leads to the
 * staff request, which hands over supplies and records the player's agreement.
 */
package modules.quests.fixed.artifacts.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;

public class SagohaiStage4Dialog extends DialogExtender {
	private static final long serialVersionUID = 1827601924181086103L;
	
	public boolean isValid(GameContextService service, Entity npc) {
		if (npc.npcComponent == null) return false;
		if (npc.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		String key = conversation.makeRootKey("artifacts_stage4");
		String _START_KILLED = conversation.makeKey(key);
		String _MAIN = conversation.makeKey(key);
		String _KILLED = conversation.makeKey(key);
		String _FRAGMENT = conversation.makeKey(key);
		String _FRAGMENT2 = conversation.makeKey(key);
		String _FRAGMENT3 = conversation.makeKey(key);
		String _FRAGMENT4 = conversation.makeKey(key);
		String _STAFF = conversation.makeKey(key);
		String _STAFF_QUESTION = conversation.makeKey(key);
		String _HELP = conversation.makeKey(key);
		String _HELP2 = conversation.makeKey(key);
		
		ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();
		
		// The two conditions are exact opposites, so main offers exactly one of the fragment and
		// help responses. Both read the field on the shared context object each time they run, not
		// a value copied here.
		ICondition didShowFragment = (contextService) -> context.didShowSagohaiFragment;
		ICondition didNotShowFragment = (contextService) -> context.didShowSagohaiFragment == false;
		
		// The kill-report options are registered only while the flag is still false. Once the flag
		// is set, later builds skip them and start directly at _MAIN.
		if (context.didTellSagohaiCreatureKilled == false) {
			DialogOption startKilled = DialogOption.create(_START_KILLED)
				.addText(LocalizableText.T("Yes?"))
				.addResponse(LocalizableText.T("I killed the beast."), _KILLED)
				.applyTo(conversation);
			
			// Besides the kill report, leaving is the intro's only other response.
			startKilled.addExitResponse(LocalizableText.T("[Leave]"));
			
			DialogOption.create(_KILLED)
				.addText(LocalizableText.T("What did you see in there? What was it?"))
				.addText(LocalizableText.T("Actually, don't tell me. What's important is you killed it, and you're alive."))
				.addText(LocalizableText.T("I thank you for your assistance. Now, I believe you had a question?"))
				.addAction(() -> {
					// Setting the flag here makes the next build of this conversation skip the
					// intro. In this conversation the forwarded path then carries on to _MAIN.
					context.didTellSagohaiCreatureKilled = true;
				})
				.addForwardedPath(_MAIN)
				.applyTo(conversation);
			
		}
		
		DialogOption main = DialogOption.create(_MAIN)
			.addText(LocalizableText.T("Yes?"))
			.addResponseIf(LocalizableText.T("Do you know what this is? (show ascension fragment)"), _FRAGMENT, didNotShowFragment)
			.addResponseIf(LocalizableText.T("Can I help with your work?"), _HELP, didShowFragment)
			.applyTo(conversation);
		
		SagohaiSharedDialog.addStandardMainResponses(conversation, key, main);
		
		
		DialogOption.create(_HELP)
			.addText(LocalizableText.T("I can't continue my work properly. Not yet. You see, there's one more thing... the reason I couldn't face that beast in the cellar myself."))
			.addText(LocalizableText.T("..."))
			.addResponse(LocalizableText.T("What is it?"), _HELP2)
			.applyTo(conversation);
		
		
		DialogOption.create(_HELP2)
			.addText(LocalizableText.T("I've lost my staff. Oh it's rather embarrassing isn't it?"))
			.addText(LocalizableText.T("I was out in the woods, trying to understand why the Gremlins were behaving so strangely,"))
			.addText(LocalizableText.T("when a pack of gremlin scouts appeared behind me, startled me and—well—I dropped it. Fled before I could grab it."))
			.addText(LocalizableText.T("I know the area of the forest they ran off to. I can mark it on your map."))
			.addText(LocalizableText.T("Fetch my staff for me, would you? And don't laugh! Losing it is already torment enough."))
			.addResponse(LocalizableText.T("I'll find your staff."), _STAFF)
			.addTrackedResponse(LocalizableText.T("Can't you defend yourself?"), _STAFF_QUESTION)
			.applyTo(conversation);
		
		// After the explanation the dialog forwards back to _HELP2, so the player returns to the
		// staff request and can still accept it. This question is added with addTrackedResponse
		// rather than addResponse.
		DialogOption.create(_STAFF_QUESTION)
			.addText(LocalizableText.T("I used to think I could take on monsters. These days, I'm not so sure."))
			.addText(LocalizableText.T("It's as if my mind has been clouded. Or maybe it's the world that's clouded. Something's not right I tell you."))
			.addText(LocalizableText.T("Sometimes I get so caught up, I forget who I am, forget my sense of danger or purpose..."))
			.addForwardedPath(_HELP2)
			.applyTo(conversation);
		
		DialogOption.create(_STAFF)
			.addText(LocalizableText.T("Truly? Thank you. But before you rush off, the Gremlins can be surprisingly tenacious. You should be prepared."))
			.addText(LocalizableText.T("Here, I don't have much, but take this. A few bandages, some cooked potatoes, and this..."))
			.addText(LocalizableText.T("It's a Blink Potion I brewed. If you find yourself surrounded, one sip should get you out of trouble. The destination is... unpredictable."))
			.addText(LocalizableText.T("Now, about my staff. They likely tucked it away in one of their little mud huts. You'll need to search them. Please, be careful."))
			.addAction(() -> {
				ArtifactQuestActions.giveStaffQuestCarePackage();
				ArtifactQuestActions.agreeToFetchSagohaiStaff();
			})
			.addExitAction()
			.applyTo(conversation);
		
		
		DialogOption.create(_FRAGMENT)
			.addText(LocalizableText.T("What's this you've found? Let me see..."))
			.addText(LocalizableText.T("Ah... now this is something. It's extraordinary."))
			.addText(LocalizableText.T("Exquisite, really."))
			.addText(LocalizableText.T("Clearly magical... foreign magic."))
			.addText(LocalizableText.T("Where did you find it?"))
			.addResponse(LocalizableText.T("It came from a glass orb, in an old ruin."), _FRAGMENT2)
			.applyTo(conversation);
		
		DialogOption.create(_FRAGMENT2)
			.addText(LocalizableText.T("A glass orb? That sounds like... hmm. It's been a long time since I've heard anyone mention the old harvesters."))
			.addResponse(LocalizableText.T("A harvester?"), _FRAGMENT3)
			.applyTo(conversation);
		
		
		DialogOption.create(_FRAGMENT3)
			.addText(LocalizableText.T("It's a device for collecting magic. Wizards would leave them in strange places, just waiting, hoping to catch something. Most never caught anything at all."))
			.addText(LocalizableText.T("But this... this is no ordinary trace of magic."))
			.addText(LocalizableText.T("Why would an old harvester, lying dormant for years, suddenly find a rare fragment?"))
			.addResponse(LocalizableText.T("Do you know what it is?"), _FRAGMENT4)
			.applyTo(conversation);
		
		DialogOption.create(_FRAGMENT4)
			.addText(LocalizableText.T("No, not exactly. But it may be a clue to my own work. I've been studying magic like this."))
			.addText(LocalizableText.T("There's something happening in the world, something new, or very old waking up again."))
			.addAction(() -> ArtifactQuestActions.showedSagohaiFragment())
			.addForwardedPath(_MAIN)
			.applyTo(conversation);
		
		// This must use the same flag test as the block above. If the start pointed at
		// _START_KILLED while that option was not registered, the conversation would begin at an
		// id with no option.
		if (context.didTellSagohaiCreatureKilled == false) {
			conversation.setStart(_START_KILLED);
		}
		else {
			conversation.setStart(_MAIN);
		}
	}
}
