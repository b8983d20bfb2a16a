/*
 * Holds conditional effects run on equipping and on unequipping. The empty constructor leaves both
 * lists null.
 */
package dot.data.items;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.util.ArrayList;

public class ItemEquipInfo {
    public ArrayList<ConditionalImmediateEffect> equipEffects;
    
    public ArrayList<ConditionalImmediateEffect> unequipEffects;

    public ItemEquipInfo() {}
}
