/*
 * Picks a weapon whose weapon skill is Swords and whose level requirement is 1, equips it, and
 * reads the player's Swords mastery stat along with the "weapon_clumsiness" status effect. A copy
 * of the sword with a requirement of 2 is then equipped and must bring up that effect with a
 * message naming both numbers. After one Swords level-up, mastery must be 2 and the effect gone.
 * The helpers run their game reads and writes on the game thread through the shared static
 * service.
 */
package dot.gamestate;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.playerstate.PlayerState;
import dalrovel.eventbus.EventBus;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Weapon mastery in the starter dungeon: a sword equipped as the player does unlocks Swords, whose level is the
 * Swords mastery the weapon's requirement is compared with. At the requirement the player is not Inept; below it
 * the Inept status says by how much; a Swords level gained lifts the mastery to the requirement again.
 */
class WeaponMasteryTest {

    /**
     * This is static so the static helpers can reach it, and it is set at the start of the test.
     */
    private static GameContextService service;

    @Test
    void swordsMasteryFollowsTheSwordsLevelAndDecidesInept() throws Exception {
        service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        SkillData swords = Skills.get("swords");
        // The first weapon in the item bank that uses the Swords skill and requires level 1 is
        // taken; if none exists, orElseThrow fails the test.
        ItemData sword = ItemBank.instance.items.values().stream()
                .filter(x -> x.itemType.isWeapon() && x.getWeaponSkill() == swords && x.levelRequirement == 1)
                .findFirst().orElseThrow();

        equip(sword);
        assertEquals(1.0, mastery(swords), "Swords level 1 is Swords mastery 1");
        assertNull(inept(), "mastery at the sword's requirement of 1");

        // The copy is a separate ItemData, so equip's identity check can tell it apart from the
        // original sword.
        ItemData heavierSword = sword.copy();
        heavierSword.levelRequirement = 2;
        equip(heavierSword);
        ActiveStatusEffect inept = inept();
        assertNotNull(inept, "mastery 1 is below the requirement of 2");
        assertTrue(inept.description.contains("Weapon requires 2 mastery to be used effectively, your mastery is 1."),
                inept.description);

        NewGame.onGameThread(() -> {
            // A single skill level-up on the game thread moves Swords from level 1 to 2, and
            // mastery is expected to follow it.
            service.playerExperienceService.levelUpSkill(swords);
            return null;
        });
        assertEquals(2.0, mastery(swords), "Swords level 2 is Swords mastery 2");
        assertNull(inept(), "mastery at the requirement of 2 again");
    }

    private static void equip(ItemData weapon) throws Exception {
        // Each equip waits for Waiting first, so a second equip is not sent while the first is
        // still being handled.
        assertNotNull(NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000));
        NewGame.onGameThread(() -> {
            service.playerInventory.addItem(weapon, 1);
            EventBus.fire(new PlayerInputEquipItemEvent(service.playerInventory.getInventoryItem(weapon)));
            return null;
        });
        assertNotNull(NewGame.waitFor(() -> service.player.getWeapon() == weapon ? true : null, 10_000), "the weapon is equipped");
    }

    private static double mastery(SkillData skill) throws Exception {
        // Mastery is the total of the stat the skill names as its mastery stat; for Swords at
        // level 1 it reads 1.0.
        return NewGame.onGameThread(() -> service.player.statsComponent.getTotal(skill.associatedMasteryStat));
    }

    private static ActiveStatusEffect inept() throws Exception {
        // A null result means the player has no "weapon_clumsiness" effect, which is how the test
        // reads "not Inept".
        return NewGame.onGameThread(() -> service.statusEffectsService.getFirstByKey(service.player, "weapon_clumsiness"));
    }
}
