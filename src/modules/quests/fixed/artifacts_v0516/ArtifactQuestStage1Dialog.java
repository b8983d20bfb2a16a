/*
 * Adds the first artifact conversation to any NPC whose npc component source is Sagohai. apply
 * hangs a new reply off the conversation's extendable menu and chains five dialog nodes through
 * keys made from one root. Only the last node's action changes game state: it clears the
 * conversation and asks the quest service to advance this extender's quest.
 */
package modules.quests.fixed.artifacts_v0516;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

public class ArtifactQuestStage1Dialog extends DialogExtender {
	private static final long serialVersionUID = 1827601924181086103L;
	
	private final ArtifactQuestOffer questOffer;
	private final Quest quest;
	
	public ArtifactQuestStage1Dialog(Quest quest, ArtifactQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
	}
		
	@Override
	public boolean isValid(GameContextService service, Entity npc) {
		// NPCs without an npc component are rejected first, so the source check below never reads
		// a null component.
		if(npc.npcComponent == null) return false; 
		if(npc.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
		
	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation){		
		var menu = conversation.getExtendableOption();
		// Without an extendable menu there is nowhere to hang the opening reply, so the whole
		// chain is skipped.
		if(menu == null) return;

		// Each makeKey call gives one key per node from the same root. Each key links a response
		// to the node that answers it.
		String key = conversation.makeRootKey("artifacts"); 
		String _RESPOND = conversation.makeKey(key);
		String _RESPOND2 = conversation.makeKey(key);				
		String _RESPOND4 = conversation.makeKey(key);
		String _RESPOND5 = conversation.makeKey(key);
		String _RESPOND6 = conversation.makeKey(key);

		menu.addResponse(LocalizableText.T("Do you know what this is? (show ascension fragment)"), _RESPOND);
			DialogOption.create(_RESPOND).addText(LocalizableText.T("Good gods, man! Hide that abomination before it attracts calamities beyond mere mortals."))
					.addResponse(LocalizableText.T("Why, what is it?"), _RESPOND2)
				 	.applyTo(conversation);

			DialogOption.create(_RESPOND2).addText(LocalizableText.T("That relic pulses with a dark energy. Its highly sought after."))
					.addText(LocalizableText.T("Assassins and occultists would gladly sever your spine to obtain it."))
					.addResponse(LocalizableText.T("I can handle myself."), _RESPOND4)
				 	.applyTo(conversation);

			 DialogOption.create(_RESPOND4).addText(LocalizableText.T("*muttering* Ah, the hubris of fledgling champions. As if strength could be gauged solely by boldness."))
					.addResponse(LocalizableText.T("I cleared a temple filled with vile creatures."), _RESPOND5)
				 	.applyTo(conversation);

			 DialogOption.create(_RESPOND5).addText(LocalizableText.T("What kind of creatures?"))
					.addResponse(LocalizableText.T("Centipedes mostly. I slayed them all."), _RESPOND6)
				 	.applyTo(conversation);

			DialogOption.create(_RESPOND6).addText(LocalizableText.T("That is rather impressive."))
					.addText(LocalizableText.T("I'll tell you what. Return when you are little stronger and I may be able to help you."))
					.addText(LocalizableText.T("Until then, be wary whom you brandish that relic to."))
					.addAction(() -> {
						service.dialogService.clearConversation();
						service.questService.nextStage(quest);
					})					
				 	.applyTo(conversation);
			
	}



}
