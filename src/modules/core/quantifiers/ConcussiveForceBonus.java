package modules.core.quantifiers;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;
import dot.items.PlayerInventory;

import dalrovel.Params;

public class ConcussiveForceBonus implements Quantifier {

    @Override
    public String getKey() {
        return "ConcussiveForceBonus";
    }

    /**
     * Always reads the player's equipped weapon, ignoring source and target. No weapon yields 0.
     */
    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        PlayerInventory playerInventory = game.playerInventory;
        double offset = params.getDouble("offset", 100.0);

        InventoryItem weapon = playerInventory.getEquippedWeapon();
        if (weapon == null) {
            return 0;
        }

        // TODO: This should be exposing at the stat layer, not the item layer.
        // Also, don't fallback to a default value if a modifier isn't set...?
        Double weaponAttackSpeed = weapon.itemStack.itemData.modifiers.stream()
                .filter(x -> x.type == DefinedStatModifiers.AttackSpeed)
                .map(x -> x.amount)
                .findFirst()
                .orElse(100.0);

        // A weapon without an AttackSpeed modifier counts as 100. Only speeds below offset add a
        // bonus, e.g. offset 100 and speed 60 give 40 / 1000 = 0.04.
        double effectiveDelta = Math.max(offset - weaponAttackSpeed, 0);
        return effectiveDelta / 1000.0;
    }

}
