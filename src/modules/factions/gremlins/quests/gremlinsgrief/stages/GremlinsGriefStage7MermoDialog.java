/*
 * Supplies the Stage 7 conversation for Mermo's entity id: a greeting that forwards to a hub menu,
 * a goal reminder, and a branch where a Decay Orb buys another Awakening enchantment. The branch
 * tests the inventory through hasOrb. When that path is taken, enchantItem closes the conversation
 * and opens the enchanting picker with postEnchantAction as its callback, and that callback
 * removes one decay_orb. No call here advances the quest.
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
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

public class GremlinsGriefStage7MermoDialog extends DialogExtender {
    private static final long serialVersionUID = 467382132016462488L;

    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage7MermoDialog(Quest quest, GremlinsGriefQuestContext context) {
        this.quest = quest;
        this.context = context;
    }

    /**
     * Determines if this dialog extender should be used for the Mermo entity.
     *
     * @param entity The entity interacting with the dialogue.
     * @return True if the entity is Mermo, false otherwise.
     */
    @Override
    public boolean isValid(GameContextService service, Entity entity) {
        // Matches on the entity id alone, as in the Stage 6 dialog.
        if (entity.Id != context.mermoEntityId) {
            return false;
        }

        return true;
    }

    /**
     * Defines the dialogue options for Mermo in Stage 7.
     *
     * @param conversation The current dialogue conversation.
     */
    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
        // Find the extendable dialog option to extend
        DialogOption menu = conversation.getExtendableOption();
        // Without an extendable option nothing is defined and the start is not set.
        if (menu == null) {
            return; // No extendable option found
        }

        // Start defining dialogues
        String key = conversation.makeRootKey("gremlins_grief");
        // Seven keys from separate makeKey calls on one root; the options below link to each other
        // by these strings.
        final String _WELCOME = conversation.makeKey(key);
        final String _REVISIT = conversation.makeKey(key);
        final String _GOAL_REMINDER = conversation.makeKey(key);
        final String _POWERFUL = conversation.makeKey(key);
        final String _ENCHANT_ARMOR = conversation.makeKey(key);
        final String _ENCHANT_ARMOR_DECIDE = conversation.makeKey(key);
        final String _ENCHANT_ARMOR_NO_ORB = conversation.makeKey(key);

        // Ignores the item it receives and removes exactly one decay_orb. It is handed to
        // showEnchantingSelection rather than run here, so the orb leaves the inventory only when
        // that service invokes it.
        ICommandValue<ItemData> postEnchantAction = itemData -> {
            service.playerInventory.removeItem("decay_orb", 1);
        };

        // Clears the conversation before opening the picker, so the dialog is closed while the
        // enchanting selection is shown. The "awakening" enchantment is looked up on each run.
        ICommand enchantItem = () -> {
            service.dialogService.clearConversation();
            Enchantment enchantment = EnchantmentBank.instance.get("awakening");
            service.guiCreationService.showEnchantingSelection(enchantment, postEnchantAction);
        };

        // Ignores its argument and checks the inventory when the path is evaluated, so an orb
        // gained during this talk still counts.
        ICondition hasOrb = (s) -> {
            return service.playerInventory.hasItem("decay_orb", 1);
        };

        // Greeting back the adventurer
        DialogOption.create(_WELCOME)
            .addText(LocalizableText.T("Ah, welcome back, adventurer."))
            .addForwardedPath(_REVISIT)
            .applyTo(conversation);

        // Hub menu: the goal reminder, the no-orb reply and the [Back] response from the doubt
        // answer all return here.
        DialogOption.create(_REVISIT)
            .addText(LocalizableText.T("How can I help?"))
            .addTrackedResponse(LocalizableText.T("What is my goal again?"), _GOAL_REMINDER)
            .addResponse(LocalizableText.T("What if the Gremlin King is too powerful?"), _POWERFUL)
            .addExitResponse(LocalizableText.T("[Leave]"))
            .applyTo(conversation);

        DialogOption.create(_GOAL_REMINDER)
                .addText(LocalizableText.T("Of course, it is easy to lose sight in the face of such a daunting task."))
                .addText(LocalizableText.T("Your goal, brave one, is to step onto the battlefield, face the Gremlin King, and bring an end to his reign of decay."))
                .addText(LocalizableText.T("The Enchantment of Awakening shall serve as your shield against his aura of corruption."))
                .addForwardedPath(_REVISIT)
                .applyTo(conversation);

        // The enchant request does not check for an orb itself; it goes to the router below.
        DialogOption.create(_POWERFUL)
            .addText(LocalizableText.T("Ah, the weight of doubt is a heavy burden to bear."))
            .addText(LocalizableText.T("Should the King's power cause you trepidation, I advise bringing me another Decay Orb and a piece of armor."))
            .addText(LocalizableText.T("With these, I can craft further enchanted gear, amplifying your resistance and bolster your chances of victory."))
            .addResponse(LocalizableText.T("Please enchant another piece of armor for me."), _ENCHANT_ARMOR_DECIDE)
            .addForwardedResponse(LocalizableText.T("[Back]"), _REVISIT)
            .applyTo(conversation);

        // Text-free router: the hasOrb-guarded path to _ENCHANT_ARMOR is listed first, then an
        // unguarded path to _ENCHANT_ARMOR_NO_ORB. With one orb in the inventory, hasOrb holds and
        // the first path applies; with none, only the second path remains.
        DialogOption.create(_ENCHANT_ARMOR_DECIDE)
            .addPath(hasOrb, _ENCHANT_ARMOR)
            .addPath(_ENCHANT_ARMOR_NO_ORB)
            .applyTo(conversation);

        // Forwards back to the hub, so the player can ask again after finding an orb.
        DialogOption.create(_ENCHANT_ARMOR_NO_ORB)
            .addText(LocalizableText.T("Ah, but for this enchantment, another Decay Orb is necessary."))
            .addText(LocalizableText.T("Perchance, search the ruined fortresses of the gremlin generals for more Orbs."))
            .addText(LocalizableText.T("Or, if your spirit is steeled, you could face the Gremlin King now."))
            .addForwardedPath(_REVISIT)
            .applyTo(conversation);

        // Adds no response or forward, because enchantItem clears the conversation itself.
        DialogOption.create(_ENCHANT_ARMOR)
                .addText(LocalizableText.T("Very well, hand me your item..."))
                .addAction(enchantItem)
                .applyTo(conversation);

        // Every talk with Mermo in this stage opens with the greeting.
        conversation.setStart(_WELCOME);
    }
}
