/*
 * Pairs an NPC entity with a list of item stacks. TownItemFinder builds one per matching item and
 * merges them into one instance per NPC.
 */
package dot.mapgen3.towns;

import dot.data.items.ItemStack;
import dot.engine.component.Entity;

import java.util.ArrayList;

public class NpcItems {

    public final Entity npc;
    public final ArrayList<ItemStack> items;

    public NpcItems(Entity npc) {
        this.npc = npc;
        this.items = new ArrayList<>();
    }

    public NpcItems(Entity npc, ArrayList<ItemStack> items) {
        this.npc = npc;
        this.items = items;
    }

    public NpcItems(Entity npc, ItemStack item) {
        this.npc = npc;
        this.items = new ArrayList<>();
        this.items.add(item);
    }
}
