/*
 * Builds Mermo's stage-5 conversation, attached only to the entity whose Id matches the context's
 * Mermo id, and starting directly at the main menu. Choosing to hand over armor clears the
 * conversation and opens the enchanting selection screen for the "awakening" enchantment. That
 * screen's callback receives the chosen item, records its names in the shared context, removes one
 * decay orb and advances the quest. The remaining nodes are lore branches.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICommandValue;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

/**
 * Extension for Mermo's dialog during stage 5, letting the player have a piece
 * of armor enchanted with the Enchantment of Awakening.
 */
public class GremlinsGriefStage5MermoDialog extends DialogExtender {
	private static final long serialVersionUID = 467382132016462488L;

	private final Quest quest;
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage5MermoDialog(Quest quest, GremlinsGriefQuestContext context) {
		this.quest = quest;
		this.context = context;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		if (entity.Id != context.mermoEntityId) {
			return false;
		}

		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

		DialogOption menu = conversation.getExtendableOption();
		// Returns before any node or start key is set when there is no extendable option.
		if (menu == null) {
			return;
		}

		String key = conversation.makeRootKey("gremlins_grief");

		// Dialogue nodes
		final String _MAIN_PHASE = conversation.makeKey(key);
		final String _ENCHANT_ARMOR = conversation.makeKey(key);
		final String _KING = conversation.makeKey(key);
		final String _PLAN = conversation.makeKey(key);
		final String _MERMOS_FATE = conversation.makeKey(key);
		final String _AFTER_KING = conversation.makeKey(key);

		// Main conversation node
		DialogOption mainNode = DialogOption.create(_MAIN_PHASE)
				.addText(LocalizableText.T("Ah, back again, my courageous adventurer! How may I assist you today?"))
				.addResponse(LocalizableText.T("I've selected a piece of armor for you to enchant."), _ENCHANT_ARMOR)
				.addTrackedResponse(LocalizableText.T("What's our plan now?"), _PLAN)
				.addTrackedResponse(LocalizableText.T("Tell me more about the Gremlin King."), _KING)
				.addExitResponse(LocalizableText.T("[Leave]"));
		mainNode.applyTo(conversation);

		// Plan node
		DialogOption.create(_PLAN).addText(LocalizableText.T(
				"When you're ready, return to me with the orb and a piece of armor, and I'll apply the Enchantment of Awakening."))
				.addText(LocalizableText.T(
						"This enchantment will render you immune to the Gremlin King's lethal aura."))
				.addText(LocalizableText
						.T("At which point you can confront the King and put an end to his reign of decay."))
				.addTrackedResponse(LocalizableText.T("What happens after we defeat the King?"), _AFTER_KING)
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// King node
		DialogOption.create(_KING).addText(LocalizableText.T(
				"Ah, the Gremlin King... he has become a formidable adversary, heavily corrupted by the Decay."))
				.addText(LocalizableText.T(
						"His very presence emits an aura so potent that it can snuff out life itself. It's a dire situation."))
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// After King node
		DialogOption.create(_AFTER_KING).addText(LocalizableText.T(
				"With the Gremlin King defeated, we shall be freed from the grip of decay. All gremlins will revert to our natural uncorrupted state."))
				.addTrackedResponse(LocalizableText.T("What will happen to you?"), _MERMOS_FATE)

				.applyTo(conversation);

		// Mermo's fate node
		DialogOption.create(_MERMOS_FATE).addText(LocalizableText.T("Ah, my fate... truly it's not important."))
				.addText(LocalizableText.T(
						"While the decay will dissipate from this realm, and I will be spared from its immediate effects, what lies beyond is a mystery."))
				.addText(LocalizableText.T("It's possible, I may... lose some part of what I have become."))
				.addText(LocalizableText.T(
						"Let us focus on the task at hand, the defeat of the Gremlin King, and worry about the future when it arrives."))

				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Handed to the enchanting screen as its callback, so it runs only when that screen
		// invokes it with an item.
		ICommandValue<ItemData> postEnchantAction = (itemData) -> {

			// The names are stored before the quest advances, because
			// GremlinsGriefStage5.nextStage reads enchantedItemNameText to build the stage-6
			// description.
			context.enchantedItemName = itemData.name;
			context.enchantedItemNameText = itemData.nameText;

			// Takes one decay orb, the one the stage-4 completion action returned to the player.
			service.playerInventory.removeItem("decay_orb", 1);
			service.questService.nextStage(quest);
		};

		ICommand enchantItem = () -> {
			// The conversation is cleared first. The quest moves on only through the callback, not
			// through this action itself.
			service.dialogService.clearConversation();

			// The enchantment is looked up by name in the shared bank each time the action runs.
			Enchantment enchantment = EnchantmentBank.instance.get("awakening");
			service.guiCreationService.showEnchantingSelection(enchantment, postEnchantAction);
		};

		// Enchant armor node
		DialogOption.create(_ENCHANT_ARMOR).addText(LocalizableText.T("Excellent, just hand me the item..."))
				.addAction(enchantItem).applyTo(conversation);

		// Unlike stages 3 and 4 there is no greeting node; the conversation opens on the menu.
		conversation.setStart(_MAIN_PHASE);
	}
}
