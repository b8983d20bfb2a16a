/*
 * Serializable contents and settings of a loot container: its item stacks, an optional loot table
 * name, refresh hours, flags for locked, opened, always-show-full and kill-when-empty, and effects
 * to run on close. The plain name is final and fixed at construction from the root text of the
 * localizable name.
 */
package dot.engine.component;

import dot.data.items.ItemStack;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ContainsLootComponent implements Serializable {
    private static final long serialVersionUID = 2507205830064203770L;

    public final String name;
    public LocalizableText nameText;
    public ArrayList<ItemStack> items = new ArrayList<>();
    public boolean isOpened = false;
    public String lootTable;
    public boolean killWhenEmpty;
    public ArrayList<ImmediateEffectReference> onClose;
    public boolean alwaysShowFull;
    public int refreshHours;
    public int lootRefreshHours;
    public String refreshRequirementsFeature;
    public boolean isLocked;

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public ContainsLootComponent(LocalizableText name) {
        this.name = name.rootText();
        this.nameText = name;
        // Both refresh-hour fields start at -1.
        refreshHours = -1;
        lootRefreshHours = -1;
        killWhenEmpty = false;
        alwaysShowFull = false;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

        // When a stream carries no nameText, it is rebuilt from the stored plain name so the
        // container still has localizable text after loading.
        if (nameText == null) {
            nameText = LocalizableText.getCompatible(name);
        }
    }
}
