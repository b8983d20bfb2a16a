/*
 * Holds a book's text with its requirements and reward effect references. Both lists start empty,
 * so callers can add to them without null checks.
 */
package dot.data.items;

import dot.data.BookText;
import dot.data.requirements.Requirement;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import java.util.ArrayList;

public class ItemBookInfo {
    public BookText bookText;
    public ArrayList<Requirement> requirements;
    public ArrayList<ImmediateEffectReference> rewards;

    public ItemBookInfo() {
        this.requirements = new ArrayList<>();
        this.rewards = new ArrayList<>();
    }
}
