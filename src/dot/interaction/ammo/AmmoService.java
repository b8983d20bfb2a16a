/*
 * Checks, spends and recovers the ammunition of the player's equipped weapon during attacks. A
 * weapon with an ammo type either reloads, holding one round in its item stack's loadedAmmo, or
 * draws from the stack equipped in the Ammo slot. playerHasRequiredAmmo gates an attack and posts
 * a notification when it fails. handleAmmoUseRecovery rolls for recovery before spending the
 * round, because spending clears loadedAmmo and the roll reads it. A recovered round goes into the
 * target's death component items, and abilities whose target does not use ammo skip all of this.
 */
package dot.interaction.ammo;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityData;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.StringUtils;
import dalrovel.Utils;

public class AmmoService {
    /**
     * Shared game context; every call reads the player inventory and notification service from it
     * when the call runs.
     */
    private final GameContextService service;

    public AmmoService(GameContextService service) {
        this.service = service;
    }

    public boolean ammoUse() {
        return ammoUse(null);
    }

    /**
     * Returns true only when a round was spent, either by clearing a reloading weapon's loaded
     * round or by removing one unit of the item in the Ammo slot. It spends nothing and returns
     * false when the ability's target does not use ammo, no weapon is equipped, the weapon has no
     * ammo type or the Ammo slot is empty.
     */
    public boolean ammoUse(AbilityData ability) {
        PlayerInventory playerInventory = service.playerInventory;
        if (ability != null && ability.target != null && !ability.target.usesAmmo) {
            return false;
        }
        InventoryItem weapon = playerInventory.getEquippedWeapon();
        if (weapon == null) {
            return false;
        }
        ItemType ammoType = weapon.getAmmoType();
        if (ammoType == null) {
            return false;
        }
        boolean ammoReloads = weapon.doesReload();
        if (ammoReloads) {
            // Reloading weapons spend the round they have loaded
            weapon.itemStack.loadedAmmo = null;
            return true;
        } else {
            InventoryItem ammoStack = playerInventory.getEquipment(EquipType.Ammo);
            if (ammoStack == null) {
                return false;
            }
            int useAmount = 1;
            playerInventory.removeItem(ammoStack.itemStack.itemData, useAmount, false, false, false);
            return true;
        }
    }

    /**
     * Returns a one-unit stack of the round being fired if it is recovered, or null. Non-player
     * attackers, ammo-free abilities, weapons without an ammo type, a negative AmmoRecovery total
     * and a failed Utils.roll all give null. For a reloading weapon the round comes from
     * loadedAmmo, so this has to run before ammoUse clears it.
     */
    public ItemStack rollAmmoRecovery(Entity attackingEnemy, AbilityData ability) {
        PlayerInventory playerInventory = service.playerInventory;
        if (attackingEnemy == null || !attackingEnemy.isPlayer()) {
            return null;
        }
        if (ability != null && ability.target != null && !ability.target.usesAmmo) {
            return null;
        }
        ItemData weapon = attackingEnemy.getWeapon();
        if (weapon == null) {
            return null;
        }
        ItemType ammoType = weapon.ammo;
        if (ammoType == null) {
            return null;
        }
        StatsComponent statsComponent =
            attackingEnemy.statsComponent;
        double ammoRecovery =
            statsComponent
                .getTotal(DefinedStatModifiers.AmmoRecovery);
        if (ammoRecovery < 0) {
            return null;
        }
        if (!Utils.roll(ammoRecovery)) {
            return null;
        }
        if (weapon.ammoReload) {
            // The round is read from the player inventory's equipped weapon, which relies on the
            // attacker having been checked as the player above.
            InventoryItem equippedWeapon = playerInventory.getEquippedWeapon();
            ItemData loadedAmmo = equippedWeapon.itemStack.loadedAmmo;
            if (loadedAmmo != null) {
                return new ItemStack(equippedWeapon.itemStack.loadedAmmo, 1);
            }
        } else {
            InventoryItem equippedAmmo = playerInventory.getEquipment(EquipType.Ammo);
            if (equippedAmmo != null) {
                return new ItemStack(equippedAmmo.itemStack.itemData, 1);
            }
        }
        return null;
    }

    public ItemStack rollAmmoRecovery(Entity attackingEnemy) {
        return rollAmmoRecovery(attackingEnemy, null);
    }

    /**
     * Adds the recovered stack to the target's death component items; it does nothing when either
     * argument is null or the target has no death component.
     */
    public void recoverAmmo(Entity target, ItemStack ammoToRecover) {
        if (target == null || ammoToRecover == null) {
            return;
        }
        DeathComponent dropItemsOnDeathComponent = target.deathComponent;
        if (dropItemsOnDeathComponent == null) {
            return;
        }
        dropItemsOnDeathComponent
            .items
            .add(ammoToRecover);
    }

    public void handleAmmoUseRecovery(Entity attacker, Entity target, AbilityData ability) {
        if (attacker == null || !attacker.isPlayer()) {
            return;
        }

        // Roll before using, so the loaded round is still known
        ItemStack ammoToRecover = rollAmmoRecovery(attacker, ability);
        // Recovery is applied only when a round was actually spent, so a successful roll followed
        // by a failed use yields nothing.
        boolean ammoWasUsed = ammoUse(ability);
        if (ammoToRecover != null && ammoWasUsed) {
            recoverAmmo(target, ammoToRecover);
        }
    }

    public void handleAmmoUseRecovery(Entity attackingEnemy, Entity targetEnemy) {
        handleAmmoUseRecovery(attackingEnemy, targetEnemy, null);
    }

    public boolean playerHasRequiredAmmo() {
        return playerHasRequiredAmmo(null);
    }

    /**
     * Returns true whenever no ammo is needed. Returns false with an InvalidAction notification
     * when a reloading weapon is unloaded, the Ammo slot is empty, or the equipped ammo's key
     * differs from the weapon's ammo type.
     */
    public boolean playerHasRequiredAmmo(AbilityData ability) {
        PlayerInventory playerInventory = service.playerInventory;
        NotificationService notificationService = service.notificationService;
        if (ability != null && ability.target != null && !ability.target.usesAmmo) {
            return true;
        }
        InventoryItem weapon = playerInventory.getEquippedWeapon();
        if (weapon == null) {
            return true;
        }
        ItemType ammoType = weapon.getAmmoType();
        if (ammoType == null) {
            return true;
        }
        boolean ammoReloads = weapon.doesReload();
        if (ammoReloads) {
            if (!weapon.itemStack.isLoaded()) {
                notificationService.addMessage(GameContextService.L("Your weapon must first be loaded"), NotificationType.InvalidAction);
                return false;
            } else {
                return true;
            }
        } else {
            InventoryItem ammoStack = playerInventory.getEquipment(EquipType.Ammo);
            if (ammoStack == null) {
                notificationService.addMessage(GameContextService.L("Requires %1$s to be equipped",
                        GameContextService.LocalizationDescription.__description__("%1$s is the name of the item."),
                        new Object[]{StringUtils.pluralizeLocal(GameContextService.L(ammoType.nameText))}),
                    NotificationType.InvalidAction
                );
                return false;

            }
            if (!ammoStack.isType(ammoType.key)) {
                notificationService.addMessage(GameContextService.L("Equipped ammo is wrong type"), NotificationType.InvalidAction);
                return false;
            }
            return true;
        }
    }
}
