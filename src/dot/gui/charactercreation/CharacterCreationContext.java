/*
 * Holds the choices that earlier wizard steps write and later steps read: loadout, skills, traits,
 * items, appearance and whether to hide gear. The container keeps one instance across step changes
 * and rescaling.
 */
package dot.gui.charactercreation;

import dot.data.abilities.AbilityData;
import dot.data.items.ItemStack;
import dot.data.loadouts.LoadoutData;
import dot.data.skills.SkillData;

import java.util.ArrayList;

public class CharacterCreationContext {

    public LoadoutData selectedLoadout;
    public SkillData[] selectedMinorSkills;
    public SkillData[] selectedMajorSkills;
    public ArrayList<AbilityData> selectedTraits;
    public int selectedCardIndex = 5;
    /**
     * If this is left null, Shared.equipItems generates loot from the loadout instead.
     */
    public ArrayList<ItemStack> selectedItems;
    public boolean hideGear;

    public int selectedHairColor;
    public int selectedHairStyle;
    public int selectedBeardColor;
    public int selectedBeardStyle;
}
