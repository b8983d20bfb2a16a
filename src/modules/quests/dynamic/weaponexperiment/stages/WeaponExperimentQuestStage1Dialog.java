/*
 * Adds the item hand-in branch to the quest giver's conversation while stage 1 is active. A
 * response on the NPC's extendable menu leads to a node that checks the player's inventory for the
 * offer's items. If the check passes, a success node advances the quest and takes the items;
 * otherwise a fail node sends the player away. Each outcome ends the conversation.
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.dialog.dialogs.SharedDialog;
import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage1Dialog extends DialogExtender {

	private static final long serialVersionUID = -3004509616391677039L;
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;

	public WeaponExperimentQuestStage1Dialog(Quest quest, WeaponExperimentQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public boolean isValid(GameContextService service, Entity npc) {
		// Matches by entity id, so only the NPC stored in the offer gets these options.
		if (npc.Id != questOffer.npcEntityId) { return false; }

		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation dialog) {
		DialogOption menu = dialog.getExtendableOption();
		// Without an extendable option there is nowhere to attach the response, so no nodes are
		// added.
		if (menu == null) { return; }

		// One root key per branch; the three keys made from it name the response node and its two
		// outcome nodes.
		String key = dialog.makeRootKey("weapon_experiment");
		String _RESPOND = dialog.makeKey(key);
		String _SUCCESS = dialog.makeKey(key);
		String _FAIL = dialog.makeKey(key);

		ArrayList<SimpleItemStack> itemList = questOffer.items;
		SimpleItemStack.createListText(itemList);

		ICommand acceptQuest = () -> {
			service.dialogService.clearConversation();
			service.questService.acceptQuest(questOffer);
		};

		// Evaluated against the inventory in the context it is given, so the player's items at the
		// time the path is chosen decide the outcome.
		ICondition playerHasItems = context -> context.playerInventory.hasItems(questOffer.items);

		menu.addResponse(LocalizableText.T("I have the items you've requested."), _RESPOND);
		SharedDialog.ItemsHelp(questOffer.items, dialog, menu);

		// The conditional path to _SUCCESS is listed first, and the unconditional _FAIL path
		// covers every other case.
		DialogOption.create(_RESPOND).addPath(playerHasItems, _SUCCESS).addPath(_FAIL).applyTo(dialog);

		// Advances the quest and then removes the items. Items are only taken on this success
		// path, so failing the check costs the player nothing.
		ICommand success = () -> {
			service.questService.nextStage(quest);
			service.playerInventory.removeItems(questOffer.items);
		};

		DialogOption.create(_SUCCESS)
				.addText(LocalizableText.T("These seem to be in fine condition, I'll get started on the prototype right away."))
				.addText(LocalizableText.T("Come back in one day and it should be ready."))
				.addAction(success)
				.addAction(() -> service.dialogService.clearConversation())
				.applyTo(dialog);

		DialogOption.create(_FAIL).addText(LocalizableText.T("Ah yes... wait, what? Come back when you have everything!"))
				.addAction(() -> service.dialogService.clearConversation())
				.applyTo(dialog);
	}
}
