/*
 * Adds the turn-in conversation for an accepted elderberry quest to the quest giver. apply adds
 * two player lines to the conversation's extendable option. One line leads to an inventory check
 * and the other to a hint about where elderberries grow. On success the required items are
 * exchanged for the rewards, and the quest is completed with the offer's wisdom and reputation
 * values.
 */
package modules.quests.dynamic.elderberry.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.elderberry.ElderberryQuestOffer;

public class ElderberryQuestStage1Dialog extends DialogExtender{

	private static final long serialVersionUID = 219344419508789095L;
	private final ElderberryQuestOffer questOffer;
	private final Quest quest;


	public ElderberryQuestStage1Dialog(Quest quest,ElderberryQuestOffer questOffer){
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public boolean isValid(final GameContextService service,Entity entity) {
		return entity.Id == this.questOffer.npcEntityId;
		
	}

	@Override
	public void apply(final GameContextService service,Entity npc,DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable option there is nowhere to attach the responses, so no dialog is
		// added.
		if (menu==null){return;}

		
		// All four branch ids are derived through makeKey from this root key made from
		// "elderberry".
		String key = conversation.makeRootKey("elderberry");
		String _WHERE = conversation.makeKey(key);
		String _SUCCESS = conversation.makeKey(key);
		String _FAIL = conversation.makeKey(key);
		String _HELP = conversation.makeKey(key);		
		
		LocalizableText itemAndQuantityText = SimpleItemStack.createListText(questOffer.selectedItemAndQuantity);
		menu.addResponse(LocalizableText.T("I have the %1$s for you._::_item_text",GameContextService.LocalizationValue.__value__("I have the %1$s for you."),GameContextService.LocalizationDescription.__description__("%1$s is the amount and the name of the item to bring, e.g. \"1 Elderberry\"."),itemAndQuantityText), _HELP);

		
		ICondition playerHasItems = s -> s.playerInventory.hasItems(questOffer.selectedItemAndQuantity);
		// _HELP has no text of its own. It goes to _SUCCESS when playerInventory.hasItems is true
		// for the required stacks (3 elderberries) and otherwise to _FAIL.
		DialogOption.create(_HELP).addPath(playerHasItems, _SUCCESS).addPath(_FAIL).applyTo(conversation);
				

		// The rewards are added before the required items are removed, and the quest is completed
		// last with the offer's wisdom and reputation rewards.
		ICommand questSuccess = () ->  {
			service.playerInventory.addItems(questOffer.rewardItems, true);
			service.playerInventory.removeItems(questOffer.selectedItemAndQuantity);
			service.questService.completeQuest(quest,questOffer.wisdomReward,questOffer.reputationReward);
		};
		
		DialogOption.create(_SUCCESS)
		.addText(LocalizableText.T("Ah, this is exactly what I asked for. And so speedy too!"))
		.addText(LocalizableText.T("I can feel my weariness lifting already..."))
		.addText(LocalizableText.T("Here is your reward, as I promised."))
		.addAction(questSuccess)
		.addAction(() -> service.dialogService.clearConversation())
		.applyTo(conversation);

		
		DialogOption.create(_FAIL)
		.addText(LocalizableText.T("No, you don't."))
		.addText(LocalizableText.T("Come back when you have what I asked for."))
		.addAction(() -> service.dialogService.clearConversation())
		.applyTo(conversation);
		
		
		
		// The required item's display name is looked up again from the offer's key for use in the
		// hint response.
		ItemData selected = ItemBank.instance.get(questOffer.selectedItem);//NB: ideally this should never return a null.
		menu.addResponse(LocalizableText.T("I'm having trouble finding some %1$s for you.",GameContextService.LocalizationDescription.__description__("%1$s is the name of the required item, e.g. \"Elderberry\" or \"Living Water\".\n"),selected.nameText), _WHERE);
		

		// The hint option ends with an exit action and leaves the quest state unchanged.
		DialogOption.create(_WHERE)
		.addText(LocalizableText.T("Elderberries are a fickle bunch, hiding in plain sight among common berry bushes."))
		.addText(LocalizableText.T("Scour the plains and forests, and with luck, you'll find the some. Patience is the key, young harvester."))
		.addExitAction()
		.applyTo(conversation);
			
	}

}
