/*
 * Adds the weapon-experiment offer to the giving NPC's conversation. A quest entry opens a pitch
 * that lists the required items. Refusing ends the talk, while accepting leads to a closing line
 * and then accepts the offer.
 */
package modules.quests.dynamic.weaponexperiment;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class WeaponExperimentQuestOfferDialog extends DialogExtender {
	
	private static final long serialVersionUID = 4938338794448651745L;
	private final int npcEntityId;
	private final WeaponExperimentQuestOffer questOffer;

	public WeaponExperimentQuestOfferDialog(WeaponExperimentQuestOffer questOffer, int npcEntityId) 
	{
		this.npcEntityId = npcEntityId;
		this.questOffer = questOffer;
	}
	
	@Override
	public boolean isValid(GameContextService service, Entity npc) 
	{
		// Only the NPC whose id was given at construction gets the entry.
		if (npc.Id != npcEntityId) { 
			return false; 
		}
		
		return true;
	}
	
	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		
		LocalizableText trailerText = T("I'm experimenting with a new weapon type.");
		LocalizableText askText = T("Ask about weapon experiment.");
		// This key both registers the quest entry and names the pitch option, so the two must
		// match.
		String key = "quest_weapon_experiment";
		
		conversation.addQuestEntry(trailerText, askText, key);
		
		ArrayList<SimpleItemStack> itemList = questOffer.items;
		LocalizableText itemListText = SimpleItemStack.createListText(itemList);
		
		// Runs from the quest_accept option, after its closing line is shown.
		ICommand acceptQuest = () -> {
			service.dialogService.clearConversation();
			service.questService.acceptQuest(questOffer);
		};
		
		ICommand rejectQuest = () -> 
			service.dialogService.clearConversation();
		
		// The acceptance response jumps to the quest_accept option defined below instead of
		// running an action directly.
		DialogOption.create(key)
			.addText(T("I've been thinking about new ways to craft deadly weapons, and could use the help of a brave adventurer like you."))
			.addText(T("Could you harvest {itemList} and bring them to me?"))
				.withTextReplacement("{itemList}", itemListText)
			.addResponse(T("Not interested."), rejectQuest)
			.addResponse(T("I'll help you (accept quest)."), "quest_accept")
			.applyTo(conversation)
			;
		
		DialogOption.create("quest_accept")
			.addText(T("Great! Once you've brought them to me I'll forge the weapon."))
			.addAction(acceptQuest)
			.applyTo(conversation);
		
	}
	
}
