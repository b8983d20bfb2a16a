package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;

import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

public class ArtifactQuestStage2Dialog extends DialogExtender {
	private static final long serialVersionUID = 1827601924181086103L;
	
	private final ArtifactQuestOffer questOffer;
	private final Quest quest;
	
	public ArtifactQuestStage2Dialog(Quest quest, ArtifactQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
	}
		
	@Override
	public boolean isValid(GameContextService service, Entity npc) {
		// This null check on the npc component comes before the source check so the comparison
		// never reads null.
		if(npc.npcComponent == null) return false; 
		if(npc.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}

		
	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation){		
		var menu = conversation.getExtendableOption();
		if(menu == null) return;
		
		// Passes when the wisdom skill is at least 15. Wisdom 15 returns true; wisdom 14 returns
		// false and routes to quest_respond_bad.
		ICondition isStronger = contextService ->{
			int wisdomLevel = contextService.playerSkills.wisdom;
			if(wisdomLevel >= 15) return true;
			return false;
		};


		String key = conversation.makeRootKey("artifact"); 
		String _RESPOND = conversation.makeKey(key);
		String _RESPOND2 = conversation.makeKey(key);				
		String _RESPOND3 = conversation.makeKey(key);

		menu.addResponse(LocalizableText.T("I've become stronger."), _RESPOND);
			// The conditional path to quest_respond_good is listed before the unconditional
			// quest_respond_bad path. The fragment check below uses the same pattern.
			DialogOption.create(_RESPOND)
					
					.addPath(isStronger, "quest_respond_good")
					.addPath("quest_respond_bad")					
				 	.applyTo(conversation);

			DialogOption.create("quest_respond_bad")
					.addText(LocalizableText.T("My gut says there's still more for you to learn. Come back when you're ready."))
					.addLeaveAction(service)
				 	.applyTo(conversation);

			DialogOption.create("quest_respond_good").addText(LocalizableText.T("You actually did it… I am moderately impressed."))
					.addText(LocalizableText.T("But no time for compliments. Now that I see you're more than bug meat, I may be able to help you."))
					.addResponse(LocalizableText.T("You were going to tell me about the ascension fragment."), "quest_respond_1")				 	
				 	.applyTo(conversation);

			 DialogOption.create("quest_respond_1")
					.addText(LocalizableText.T("Yes, that accursed fragment you possess. It's been the subject of my musings."))
					.addText(LocalizableText.T("There's a locator spell I've been working on. It can pin-point any powerful source of magic."))
					.addText(LocalizableText.T("If malevolent energies infest this reality, rest assured, my spell will unearth their hiding place."))
					.addText(LocalizableText.T("But the spell needs a magical charge. That's where your fragment comes in."))
					.addResponse(LocalizableText.T("You want me to give it to you?"), "quest_respond_2")
				 	.applyTo(conversation);

			 DialogOption.create("quest_respond_2").addText(LocalizableText.T("That's the short of it."))
					.addResponse(LocalizableText.T("Ok (give fragment)."), "quest_respond_3_decide")
					.addResponse(LocalizableText.T("Sorry, I don't trust you."), "quest_respond_4")
					.applyTo(conversation);

			 // Refusing runs no action, so the quest is not advanced in this branch.
			 DialogOption.create("quest_respond_4").addText(LocalizableText.T("Regrettable, but it is your decision."))
					.addText(LocalizableText.T("I'll be here if you change your mind."))
				 	.applyTo(conversation);

			// Checks for at least one "ascension_fragment" at the moment the path is taken. It
			// reads the outer service captured by the lambda, not its own argument s.
			ICondition hasFragment = s -> service.playerInventory.hasItem("ascension_fragment", 1);
			DialogOption.create("quest_respond_3_decide")
					.addPath(hasFragment, "quest_respond_3")
					.addPath("quest_respond_3_no")
				 	.applyTo(conversation);

			// Without the fragment the player is only told to bring it, and no state changes.
			DialogOption.create("quest_respond_3_no").addText(LocalizableText.T("Where is it?"))
					.addText(LocalizableText.T("You'll need to bring the fragment here so I can cast the spell."))
				 	.applyTo(conversation);
				
			DialogOption.create("quest_respond_3").addText(LocalizableText.T("Thank you."))
					.addText(LocalizableText.T("One more thing. You'll have to keep what you see here between you and me."))
					.addText(LocalizableText.T("The council of wizards banned locator spells hundreds of years ago."))
					.addText(LocalizableText.T("But they're not around so much any more. Hiding in the capital I suppose..."))
					.addText(LocalizableText.T("Still, it doesn't hurt to be safe."))
					.addResponse(LocalizableText.T("Are you going to cast the spell or not?"), "quest_respond_5")				
				 	.applyTo(conversation);

			
			// All effects of handing over the fragment sit in this action. Exactly one fragment is
			// removed, then the quest advances, and then the sound and notification follow. It is
			// the only place in this dialog that removes an item or advances the quest.
			DialogOption.create("quest_respond_5").addText(LocalizableText.T("Oh my, you are impatient."))
					.addAction( () -> {
						service.playerInventory.removeItem("ascension_fragment", 1);						
						service.questService.nextStage(quest);
						service.soundService.playSound("magic_buff_02");
						service.notificationService.addMessage(GameContextService.L("Sagohai casts the locator spell."));
					})
					.addText(LocalizableText.T("Here it goes."))
					.addResponse(LocalizableText.T("What happened?"), "quest_respond_6")				
				 	.applyTo(conversation);

			
			// The closing node only shows text and exits, because the stage change already
			// happened in quest_respond_5's action.
			DialogOption.create("quest_respond_6")
					.addText(LocalizableText.T("..."))
					.addText(LocalizableText.T("The spell was not as successful as I had hoped. It's possible there are too many interfering sources of magic."))
					.addText(LocalizableText.T("One source that I could make out was a tall tower in the middle of the island."))
					.addText(LocalizableText.T("If you're willing to help, the tower would be a place to start."))
					.addExitAction()
				 	.applyTo(conversation);
	}



}
