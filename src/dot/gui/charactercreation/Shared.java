/*
 * Static helpers for the wizard panes. equipItems rebuilds the player's inventory from the chosen
 * or generated items and equips all armour, weapons, ammo and jewellery. unlockWeaponSkills and
 * discoverMagicSkills both read service.playerInventory, so they reflect the items only after
 * equipItems has run. addWizardButtons adds Next and, if asked, Previous buttons to an element and
 * fires the events that CharacterCreationContainer subscribes to.
 */
package dot.gui.charactercreation;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.data.loadouts.LoadoutData;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.SkillState;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.charactercreation.events.CharacterCreationWizardNextClicked;
import dot.gui.charactercreation.events.CharacterCreationWizardPrevClicked;
import dot.interaction.refactored.PlayerDiscoversMagicSkillFromEquippedItem;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;
import dot.sound.SoundService;

import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.util.ArrayList;

public class Shared {

    /**
     * When context.selectedItems is null, context.selectedLoadout must be set, because loot is
     * then generated from it.
     */
    public static void equipItems(GameContextService service, CharacterCreationContext context) {
        LoadoutData loadout = context.selectedLoadout;
        ArrayList<ItemStack> lootItems = context.selectedItems;
        PlayerInventory playerInventory = service.playerInventory;
        SoundService soundService = service.soundService;

        // Generated loot is kept only in the local variable and not stored in the context, so each
        // call with null items generates again.
        if (lootItems == null) {
            lootItems = loadout.lootable.generateLoot();
        }

        // Inventory events are disabled while the inventory is cleared, refilled and equipped, and
        // are re-enabled at the end.
        playerInventory.disableEvents();

        playerInventory.clearAll();
        // Clearing the equipped items along with the inventory means nothing from an earlier run
        // stays equipped.
        if (service.player.equipmentComponent != null) {
            service.player.equipmentComponent.equippedItems.clear();
        }

        for (ItemStack lootItem : lootItems) {
            InventoryItem inventoryItem = new InventoryItem(lootItem.copy());
            playerInventory.addItem(inventoryItem);
        }

        for (InventoryItem item : playerInventory.items) {
            // Every item of these four kinds is equipped, and any other item stays unequipped in
            // the inventory.
            if (item.isArmor() || item.isWeapon() || item.isAmmo() || item.isJewellery()) {
                playerInventory.equipItem(item);
            }
        }

        playerInventory.enableEvents();
    }

    public static void unlockWeaponSkills(GameContextService service) {
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        PlayerSkills playerSkills = service.playerSkills;
        // For each inventory item, its weapon mastery skill and its weapon skill are both checked.
        // Each one is unlocked only while its state is Unknown, so skills already known are left
        // alone.
        for (InventoryItem inventoryItem : service.playerInventory.items) {
            SkillData weaponMastery = inventoryItem.getWeaponMasterySkillSafe();
            if (weaponMastery != null) {
                SkillSet skillSetMastery = playerSkills.getSkillSet(weaponMastery);
                if (skillSetMastery.state == SkillState.Unknown) {
                    playerExperienceService.unlockSkill(weaponMastery);
                }
            }

            SkillData weaponSkill = inventoryItem.getWeaponSkill();
            if (weaponSkill != null) {
                SkillSet skillSetSkill = playerSkills.getSkillSet(weaponSkill);
                if (skillSetSkill.state == SkillState.Unknown) {
                    playerExperienceService.unlockSkill(weaponSkill);
                }
            }
        }
    }

    public static void discoverMagicSkills(GameContextService service) {
        // Discover magic skills in gear.
        PlayerInventory playerInventory = service.playerInventory;
        // Discovery runs on every inventory item, not only on equipped ones.
        for (InventoryItem item : playerInventory.items) {
            PlayerDiscoversMagicSkillFromEquippedItem.discoverFromEquippedItem(service, item.itemStack);
        }
    }

    /**
     * Uses the localised default labels for the Next and Previous buttons.
     */
    public static void addWizardButtons(GameContextService service, UxConcreteElement element, ICondition confirm, boolean includePrevious) {
        addWizardButtons(service, element, confirm, includePrevious, GameContextService.L("Next >"), GameContextService.L("< Previous"));
    }

    /**
     * Positions are absolute and taken from element.shape when this is called. Next is anchored to
     * the bottom-right corner, and Previous sits to its left, separated by the margin. Example
     * with an identity uiScale, x = 100 and width = 600: Next is at 585 and Previous at 463, the
     * pair is 237 wide, and newX is 100 plus half of 363 (about 281), so both buttons shift left
     * by about 182.
     */
    public static void addWizardButtons(GameContextService service, UxConcreteElement element, ICondition confirm, boolean includePrevious, String continueText, String previousText) {
        int buttonMargin = Utils.uiScale(7);

        int yAt = element.shape.y + element.shape.height;
        int xAt = element.shape.x + element.shape.width;
        ComplexButton nextButton = new ComplexButton(service, continueText, () -> {
            // A null condition always proceeds. A false result blocks both the sound and the
            // event.
            if (confirm != null && !confirm.test(service)) {
                return;
            }
            service.soundService.playSound("card_1");
            EventBus.fire(new CharacterCreationWizardNextClicked());
        });

        int buttonWidth = Utils.uiScale(115);
        int buttonHeight = Utils.uiScale(42);

        xAt -= buttonWidth;
        yAt -= buttonHeight;

        nextButton.shape.y = yAt;
        nextButton.shape.x = xAt;
        nextButton.shape.width = buttonWidth;
        nextButton.shape.height = buttonHeight;
        nextButton.borderSize = 2;
        nextButton.borderColor = new Color(10392724);
        nextButton.backgroundColor = new Color(3291195);
        nextButton.textColor = DefinedColors.PanelText;
        nextButton.textFont = Utils.uiScale(DefinedFonts.Text17Bold);

        element.childItems.add(nextButton);

        // Without a Previous button, Next stays at the bottom-right corner and is not centred.
        if (!includePrevious) {
            return;
        }

        ComplexButton prevButton = new ComplexButton(service, previousText, () -> {
            service.soundService.playSound("card_1");
            EventBus.fire(new CharacterCreationWizardPrevClicked());
        });

        xAt -= buttonWidth + buttonMargin;

        prevButton.shape.y = yAt;
        prevButton.shape.x = xAt;
        prevButton.shape.width = buttonWidth;
        prevButton.shape.height = buttonHeight;
        prevButton.borderSize = 2;
        prevButton.borderColor = new Color(10392724);
        prevButton.backgroundColor = new Color(131842);
        prevButton.textColor = DefinedColors.PanelText;
        prevButton.textFont = Utils.uiScale(DefinedFonts.Text17Bold);

        element.childItems.add(prevButton);

        // totalWidth runs from the left edge of Previous to the right edge of Next, so the pair is
        // centred as one block within the element.
        int totalWidth = nextButton.shape.x + nextButton.shape.width - prevButton.shape.x;
        int thisWidth = element.shape.width;
        int newX = element.shape.x + Utils.half(thisWidth - totalWidth);
        int diff = newX - prevButton.shape.x;
        prevButton.shape.x += diff;
        nextButton.shape.x += diff;

    }
}
