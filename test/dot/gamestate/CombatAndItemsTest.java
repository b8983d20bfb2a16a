/*
 * Runs combat and item scenarios against one game that is started once for the class.
 * NewGame.onGameThread runs a task on the game loop and returns its value. NewGame.waitFor polls a
 * task for a limit in milliseconds, and a null result means the condition was not met in time.
 * NewGame.press sends a key. All tests share the live map, the player and the inventory, so the
 * player's life and items carry over between tests in whatever order they run.
 */
package dot.gamestate;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatUtil;
import dot.combat.HitSplashType;
import dot.combat.steps.DetermineIfHitOrDodge;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.AbilityPassive;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.data.monsters.MonsterBank;
import dot.data.recipes.RecipeBank;
import dot.data.statuseffects.DeathByStatusEffectDamageType;
import dot.engine.component.Entity;
import dot.interaction.events.PlayerInputConsumeItemEvent;
import dot.interaction.playerstate.PlayerState;
import dot.services.tileSelection.TileSelectionMode;
import dot.tilemap.TileMap;
import dalrovel.eventbus.EventBus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon: a rat's basic attack hurts the player and the dead rat leaves bones and loot, and the
 * player steps onto the bones, floor remains that block nothing; a restoring vial heals, and a found unknown one drunk
 * before it is identified stays drunk. A retreat steps the attacker back from its target, a knockback pushes the
 * defender away from its attacker, a hit roll keeps a fractional base accuracy as stored, and a passive's modifier with
 * requirements counts once. Every state change runs on the game loop's thread.
 */
class CombatAndItemsTest {

    /**
     * This single started game is shared by every test in the class.
     */
    private static GameContextService service;

    @BeforeAll
    static void startGame() throws Exception {
        service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
    }

    @Test
    void aRatsAttackHurtsThePlayerAndTheDeadRatLeavesWalkableBonesAndLoot() throws Exception {
        Entity rat = NewGame.onGameThread(() -> {
            Entity player = service.player;
            // Finds a walkable tile in the player's area grown by one tile, searched in Thorough
            // mode, so the rat lands next to the player.
            MapPosition free = service.tileSelectionService.selectWalkableTile(service.activeMap,
                    player.getMapArea().expand(1), TileSelectionMode.Thorough);
            Entity monster = service.entityCreationService.monster(MonsterBank.instance.get("rat"), free, null);
            service.entityPlacerService.placeSimpleEntity(monster);
            return monster;
        });
        // Life is read on the game thread, so the value is not taken while the loop is changing
        // it.
        int lifeBefore = NewGame.onGameThread(() -> service.player.lifeComponent.getLife());

        Integer lifeAfter = null;
        // Attacks can miss, so up to 40 rounds are tried, and the loop stops at the first one that
        // lowers the player's life.
        for (int attack = 0; attack < 40 && lifeAfter == null; attack++) {
            NewGame.onGameThread(() -> {
                service.combatAnimationService.animateBasicAttack(rat, service.player);
                return null;
            });
            // Each attack gets 1.5 seconds to play out, and the result stays null if life has not
            // dropped by then.
            lifeAfter = NewGame.waitFor(() -> {
                int life = service.player.lifeComponent.getLife();
                return life < lifeBefore ? life : null;
            }, 1_500);
        }
        assertNotNull(lifeAfter, "one of the rat's attacks hits and hurts the player");

        MapPosition ratPosition = NewGame.onGameThread(() -> {
            MapPosition position = rat.getMapPosition();
            // Damage equal to the rat's whole remaining life kills it in one call.
            service.combatService.dealDamage(rat, service.player, rat.lifeComponent.getLife(), HitSplashType.Regular,
                    false, DeathByStatusEffectDamageType.NotSpecified);
            // The position is read before the kill, so the bones are looked for where the rat
            // stood.
            return position;
        });
        // The outer waitFor polls, and each poll reads the map on the game thread. Checked
        // exceptions from onGameThread are rethrown unchecked to fit the lambda.
        Boolean bonesAndLoot = NewGame.waitFor(() -> {
            try {
                return NewGame.onGameThread(() -> {
                    boolean bones = false;
                    boolean loot = false;
                    // Loot may lie on any of the nine tiles around the rat, but the bones must be
                    // on its own tile.
                    for (int x = ratPosition.x - 1; x <= ratPosition.x + 1; x++) {
                        for (int y = ratPosition.y - 1; y <= ratPosition.y + 1; y++) {
                            List<Entity> entities = service.mapRegionService.getEntitiesAtPosition(x, y);
                            for (Entity entity : entities) {
                                bones |= x == ratPosition.x && y == ratPosition.y && entity.isFeature("bones_small");
                                loot |= entity.containsLootComponent != null && !entity.containsLootComponent.items.isEmpty();
                            }
                        }
                    }
                    // Returning null keeps waitFor polling until bones, loot and death all hold.
                    return bones && loot && rat.isDead() ? true : null;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10_000);
        assertNotNull(bonesAndLoot, "the dead rat leaves its bones and drops its loot");
        assertFalse(service.activeMap.isBlocked(ratPosition.x, ratPosition.y), "the bones do not block their tile");

        // Waits for the player to be back in the Waiting state before pressing a key.
        assertNotNull(NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000));
        MapPosition player = service.player.getMapPosition();
        // The number pad's key toward the bones: 8 is north (y - 1), 6 east (x + 1), 5 the centre.
        NewGame.press(KeyEvent.VK_NUMPAD5 + (ratPosition.x - player.x) - 3 * (ratPosition.y - player.y));
        // Both conditions must hold together: the move has finished and the player stands on the
        // rat's old tile.
        assertNotNull(NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting)
                && service.player.getMapPosition().equals(ratPosition) ? true : null, 5_000), "the player steps onto the bones");
    }

    @Test
    void aRestoringVialHealsThePlayer() throws Exception {
        // The player first loses 5 life so that a heal can show as a rise, and one vial is added
        // so at least one is held.
        int hurt = NewGame.onGameThread(() -> {
            service.combatService.dealDamage(service.player, 5, HitSplashType.Regular, false);
            service.playerInventory.addItem(ItemBank.instance.get("restoring_vial"), 1);
            return service.player.lifeComponent.getLife();
        });
        // The vial count is read after the add, as the baseline for the used-up check.
        int vials = NewGame.onGameThread(() -> service.playerInventory.getItem("restoring_vial").amount);
        assertNotNull(NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000));

        NewGame.onGameThread(() -> {
            InventoryItem vial = service.playerInventory.getInventoryItem(ItemBank.instance.get("restoring_vial"));
            // The vial is drunk through the same input event that the player's action fires.
            EventBus.fire(new PlayerInputConsumeItemEvent(vial));
            return null;
        });
        // Any life above the hurt value counts as healed.
        Integer healed = NewGame.waitFor(() -> {
            int life = service.player.lifeComponent.getLife();
            return life > hurt ? life : null;
        }, 10_000);
        assertNotNull(healed, "drinking the vial gives health back");
        int vialsLeft = NewGame.onGameThread(() -> {
            // Using the last vial can leave no stack, so null counts as zero.
            var stack = service.playerInventory.getItem("restoring_vial");
            return stack == null ? 0 : stack.amount;
        });
        assertEquals(vials - 1, vialsLeft, "the vial is used up");
    }

    @Test
    void aFoundVialDrunkBeforeItIsIdentifiedStaysDrunk() throws Exception {
        // Counts the identified vials held before the unknown ones are added, and no stack counts
        // as zero.
        int known = NewGame.onGameThread(() -> {
            var stack = service.playerInventory.getItem("restoring_vial");
            // Found loot is made unknown as the loot pane does it: "2x Cloudy Vial".
            ArrayList<ItemStack> found = new ArrayList<>(List.of(new ItemStack(ItemBank.instance.get("restoring_vial"), 2)));
            // The list is changed in place, so afterwards its first entry is the item as the
            // player sees it.
            service.itemInteractionService.refreshItemIdentification(found);
            service.playerInventory.addItem(found.getFirst(), false);
            return stack == null ? 0 : stack.amount;
        });
        assertNotNull(NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000));

        NewGame.onGameThread(() -> {
            // While it is unidentified, the vial is looked up under the key cloudy_vial.
            EventBus.fire(new PlayerInputConsumeItemEvent(service.playerInventory.getInventoryItem(ItemBank.instance.get("cloudy_vial"))));
            return null;
        });
        // Two unknown vials were added, so an amount of 1 means exactly one was drunk.
        assertNotNull(NewGame.waitFor(() -> service.playerInventory.getItem("cloudy_vial").amount == 1 ? true : null, 10_000),
                "one of the 2 unknown vials is drunk");

        assertTrue(NewGame.onGameThread(() -> service.playerExperienceService.unlockRecipe(RecipeBank.instance.get("restoring_vial"))),
                "the player learns the restoring_vial recipe");
        // The recipe's event is queued: it identifies the unknown vial in a later frame.
        Integer vials = null;
        // Polls up to 100 times, each time on the game thread, until the unknown stack is gone.
        for (int frame = 0; frame < 100 && vials == null; frame++) {
            // While a cloudy_vial stack remains the poll returns null, and the loop goes on.
            vials = NewGame.onGameThread(() -> service.playerInventory.getItem("cloudy_vial") == null
                    ? service.playerInventory.getItem("restoring_vial").amount : null);
        }
        assertNotNull(vials, "learning the recipe identifies the unknown vial");
        // The one unknown vial left joins the vials held before. For example, 1 held before gives
        // 2, not the 3 that adding both found vials would give.
        assertEquals(known + 1, vials, "the identified stack holds the 1 vial left, not the 2 found");
    }

    @Test
    void aRetreatStepsTheAttackerOneTileAwayFromItsTarget() throws Exception {
        MapPosition[] backAndStep = NewGame.onGameThread(() -> {
            TileMap map = service.activeMap;
            // Two rats on any free row of three tiles, so the player's own surroundings do not matter.
            for (int x = 1; x < map.width - 1; x++) {
                for (int y = 0; y < map.height; y++) {
                    // All three tiles must be open and empty: the attacker's tile, the target's
                    // tile to its east, and the tile west of the attacker that it can step back
                    // to.
                    if (map.isBlocked(x - 1, y) || map.occupied[x - 1][y] != null || map.isBlocked(x, y)
                            || map.occupied[x][y] != null || map.isBlocked(x + 1, y) || map.occupied[x + 1][y] != null) {
                        continue;
                    }
                    Entity attacker = service.entityCreationService.monster(MonsterBank.instance.get("rat"), new MapPosition(x, y), null);
                    Entity target = service.entityCreationService.monster(MonsterBank.instance.get("rat"), new MapPosition(x + 1, y), null);
                    service.entityPlacerService.placeSimpleEntity(attacker);
                    service.entityPlacerService.placeSimpleEntity(target);
                    // RetreatChance moves the attacker to this tile.
                    MapPosition step = service.combatService.push(target, attacker);
                    // Both rats are taken off again, so they do not crowd the shared map in other
                    // tests.
                    service.entityPlacerService.removeEntity(attacker);
                    service.entityPlacerService.removeEntity(target);
                    // The expected retreat is one tile west, directly away from the target on the
                    // east.
                    return new MapPosition[] {new MapPosition(x - 1, y), step};
                }
            }
            // Returns null when no row fits, and the assertion below reports that case.
            return null;
        });
        assertNotNull(backAndStep, "the dungeon has a free row of three tiles");
        assertEquals(backAndStep[0], backAndStep[1], "the attacker steps back from the rat");
    }

    @Test
    void aHitRollLeavesAFractionalBaseAccuracyAsItIs() throws Exception {
        double base = NewGame.onGameThread(() -> {
            // Created at the player's position but never passed to placeSimpleEntity.
            Entity rat = service.entityCreationService.monster(MonsterBank.instance.get("rat"), service.player.getMapPosition(), null);
            rat.statsComponent.setBase(DefinedStatModifiers.Accuracy, 0.5);
            AttackResult result = CombatUtil.createAttackResult(rat, service.player, null, null,
                    new AbilityModifiersFlat(), new AbilityModifiersFlat(), new ArrayList<>(), new ArrayList<>());
            // Runs only the hit-or-dodge step, on a result built with empty modifiers and empty
            // lists.
            new DetermineIfHitOrDodge().execute(result);
            // The base is read after the roll, to see whether the roll wrote it back.
            return rat.statsComponent.get(DefinedStatModifiers.Accuracy).base;
        });
        assertEquals(0.5, base, "the rat's stored base accuracy is not rewritten by its roll");
    }

    @Test
    void aPassiveModifierWithRequirementsCountsOnce() throws Exception {
        double[] beforeAndAfter = NewGame.onGameThread(() -> {
            Entity player = service.player;
            // Stats are refreshed first, so the before value is a fresh total.
            service.refreshStatsService.refreshStats(player, true);
            double before = player.statsComponent.getTotal(DefinedStatModifiers.CritDamage);
            AbilityData passive = new AbilityData();
            passive.passive = new AbilityPassive();
            StatModifier modifier = DefinedStatModifiers.CritDamage.of(0.25);
            // An empty requirements list, which the assertion message treats as requirements that
            // are met.
            modifier.requirements = new ArrayList<>();
            passive.passive.modifiers.add(modifier);
            player.passiveEffectsComponent.passives.add(passive);
            service.refreshStatsService.refreshStats(player, true);
            double after = player.statsComponent.getTotal(DefinedStatModifiers.CritDamage);
            // The passive is taken off and stats are refreshed again, so the player is left as
            // before for other tests.
            player.passiveEffectsComponent.passives.remove(passive);
            service.refreshStatsService.refreshStats(player, true);
            return new double[] {before, after};
        });
        // The 1e-9 tolerance allows for floating-point rounding in the totals.
        assertEquals(beforeAndAfter[0] + 0.25, beforeAndAfter[1], 1e-9, "a passive's +0.25 crit damage with (met) requirements is added once");
    }

    @Test
    void aKnockbackPushesTheDefenderAwayFromTheAttacker() throws Exception {
        MapPosition[] expectedAndLanded = NewGame.onGameThread(() -> {
            TileMap map = service.activeMap;
            // Two rats on any free row of three tiles, the attacker on the west end.
            for (int x = 0; x < map.width - 2; x++) {
                for (int y = 0; y < map.height; y++) {
                    if (map.isBlocked(x, y) || map.occupied[x][y] != null || map.isBlocked(x + 1, y)
                            || map.occupied[x + 1][y] != null || map.isBlocked(x + 2, y) || map.occupied[x + 2][y] != null
                            || map.isPitTile(x + 2, y)) {
                        continue;
                    }
                    Entity attacker = service.entityCreationService.monster(MonsterBank.instance.get("rat"), new MapPosition(x, y), null);
                    Entity defender = service.entityCreationService.monster(MonsterBank.instance.get("rat"), new MapPosition(x + 1, y), null);
                    service.entityPlacerService.placeSimpleEntity(attacker);
                    service.entityPlacerService.placeSimpleEntity(defender);
                    // A knockback of 1, using a fresh, empty attack result.
                    service.knockbackService.handleKnockback(new AttackResult(), attacker, defender, 1);
                    // A copy of the defender's position is taken before both rats are removed.
                    MapPosition landed = defender.getMapPosition().copy();
                    service.entityPlacerService.removeEntity(attacker);
                    service.entityPlacerService.removeEntity(defender);
                    // The expected landing tile is one tile further east, away from the attacker
                    // on the west end.
                    return new MapPosition[] {new MapPosition(x + 2, y), landed};
                }
            }
            return null;
        });
        assertNotNull(expectedAndLanded, "the dungeon has a free row of three tiles");
        assertEquals(expectedAndLanded[0], expectedAndLanded[1], "the defender lands on the far side, away from the attacker");
    }
}
