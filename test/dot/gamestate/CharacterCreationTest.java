/*
 * Builds a character in a started game by driving the creation panes directly on the game thread.
 * It then checks the player's skills, abilities, hotbar, gear, inventory and class key.
 * NewGame.start supplies the running context, each pane call runs inside NewGame.onGameThread, and
 * the checks read the context afterwards.
 */
package dot.gamestate;

import dalrovel.gui.UxElement;
import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.data.skills.Skills;
import dot.gui.ComplexButton;
import dot.gui.TextBox;
import dot.gui.charactercreation.CharacterCreationContext;
import dot.gui.charactercreation.confirm.ConfirmPane;
import dot.gui.charactercreation.selectbackground.BackgroundPane;
import dot.gui.charactercreation.selectitems.SelectItemsPane;
import dot.interaction.abilities.HotBarContent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Creates a Brawler through the wizard's own panes: the background pane selects the loadout, the
 * player's skill and trait picks go into the shared context as the skill and trait panes put them,
 * the gear pane rolls and equips the loadout's loot, and the confirm pane's Start applies it all.
 */
class CharacterCreationTest {

    @Test
    void brawlerWithPicksHasItsSkillsTraitsAbilityAndGear() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        NewGame.onGameThread(() -> {
            LoadoutData brawler = LoadoutBank.instance.get("class_brawler");
            CharacterCreationContext context = new CharacterCreationContext();
            new BackgroundPane(service, context, new ArrayList<>(List.of(brawler))).selectItem(brawler);
            // Fills slot 0 of the major and minor pick arrays. The assertions expect level 5 for a
            // major pick and level 2 for a minor pick.
            context.selectedMajorSkills[0] = Skills.get("medicine");
            context.selectedMinorSkills[0] = Skills.get("cooking");
            context.selectedTraits.add(AbilityBank.instance.get("swift"));

            // The pane is created only for what its constructor does, and the object itself is
            // then dropped.
            new SelectItemsPane(service, context);

            ConfirmPane confirm = new ConfirmPane(service, context);
            // The first TextBox on the confirm pane is used as the name field.
            child(confirm, TextBox.class, x -> true).text = "Brawler";
            // The Start button is found by its localized label, so the lookup matches in any
            // language. Running its action applies the creation.
            child(confirm, ComplexButton.class, x -> GameContextService.L("Start").equals(x.text)).action.execute();
            // onGameThread takes a task that returns a value, and null is returned because nothing
            // is needed back.
            return null;
        });

        var skills = service.playerSkills;
        assertEquals(5, skills.getSkillLevel("dreadheart"), "major skill of the background");
        assertEquals(5, skills.getSkillLevel("medicine"), "picked major skill");
        assertEquals(2, skills.getSkillLevel("unarmed"), "minor skill of the background");
        assertEquals(2, skills.getSkillLevel("cooking"), "picked minor skill");

        List<String> abilities = service.playerAbilities.unlockedAbilities.stream().map(a -> a.key).toList();
        assertTrue(abilities.containsAll(List.of("swift", "wild_roar")), abilities.toString());
        // hotbarCache is a two-level array. Flattening it and skipping empty slots lets the
        // ability match in any bar and slot.
        assertTrue(Arrays.stream(service.hotbarService.hotbarCache).flatMap(Arrays::stream).filter(Objects::nonNull)
                .map((HotBarContent c) -> c.key).anyMatch("wild_roar"::equals), "the class ability is on the hotbar");

        List<String> equipped = service.player.equipmentComponent.equippedItems.stream().map(i -> i.itemData.key).toList();
        assertTrue(equipped.containsAll(List.of("padded_gloves", "padded_boots")), equipped.toString());
        assertTrue(service.playerInventory.items.stream().anyMatch(i -> i.itemStack.itemData.key.equals("roasted_haunch")));
        assertEquals("class_brawler", service.playerClassKey);
    }

    /**
     * Returns the first direct child of the given type that passes the match. Nested children are
     * not searched, and if none is found the test fails.
     */
    private static <T> T child(UxElement parent, Class<T> type, java.util.function.Predicate<T> match) {
        for (UxElement child : parent.childItems) {
            if (type.isInstance(child) && match.test(type.cast(child))) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + parent);
    }
}
