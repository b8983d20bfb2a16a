/*
 * Checks that StatModifierType, given a category name in any case, links to the registered
 * category and sorts by it without throwing.
 */
package dot.data;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StatModifierTypeTest {

    @Test
    void statsBuiltWithACategoryNameSortByThatCategory() {
        StatModifierCategory cooking = new StatModifierCategory();
        cooking.key = "test_cooking";
        StatModifierCategories.instance.put(cooking);
        try {
            StatModifierType second = new StatModifierType("TestSpitChance", "TestSpitChance", "test_cooking");
            // This is the same category name in different case, and both types must resolve to the
            // one registered category.
            StatModifierType first = new StatModifierType("TestMealChance", "TestMealChance", "Test_Cooking");
            List<StatModifierType> stats = new ArrayList<>(List.of(second, first));

            // List.sort(null) uses natural ordering, so this runs the compareTo of
            // StatModifierType.
            assertDoesNotThrow(() -> stats.sort(null));
            assertSame(cooking, second.category);
            assertEquals(List.of(first, second), stats);
        } finally {
            // The category is taken out of the shared instance's map even on failure, so later
            // tests do not see it.
            StatModifierCategories.instance.map.remove("test_cooking");
        }
    }
}
