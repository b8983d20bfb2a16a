/*
 * Holds a stat's base value plus equipment, skill, effect and passive bonuses, and subtotal adds
 * all five. clear resets the bonuses but keeps the base, and add sums another set into this one
 * part by part. log prints only the positive parts.
 */
package dot.combat;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class StatSet implements Serializable {

    private static final long serialVersionUID = 8799050361718288557L;
    
    public double base;
    public double equipmentBonus;
    public double skillsBonus;
    public double effectsBonus;
    public double passiveBonus;
    public String sourceName;
    public LocalizableText sourceNameText;

	public StatSet(double base) {
		this.base = base;
	}

    public void clear() {
        equipmentBonus = 0d;
        skillsBonus = 0d;
        effectsBonus = 0d;
        passiveBonus = 0d;
    }

    public double subtotal() {
        return base + equipmentBonus + skillsBonus + effectsBonus + passiveBonus;
    }

    public String log() {
        String value = "";
        if (base > 0d) value += "  Base: " + base + "\n";
        if (equipmentBonus > 0d) value += "  Equipment: " + equipmentBonus + "\n";
        if (skillsBonus > 0d) value += "  Skills: " + skillsBonus + "\n";
        if (passiveBonus > 0d) value += "  Passives: " + passiveBonus + "\n";
        if (effectsBonus > 0d) value += "  Status Effects: " + effectsBonus + "\n";
        // The trailing newline is removed; when no part is positive, the result is empty.
        if (value.length() > 0) value = value.substring(0, value.length() - 1);
        return value;
    }

	public boolean isEmpty() {
		return effectsBonus == 0d && equipmentBonus == 0d && passiveBonus == 0d && skillsBonus == 0d && base == 0d;
	}

	public void add(StatSet value) {
         base += value.base;
         equipmentBonus += value.equipmentBonus;
         skillsBonus += value.skillsBonus;
         effectsBonus += value.effectsBonus;
         passiveBonus += value.passiveBonus;
	}

	/**
	 * After default deserialization, a null sourceNameText is rebuilt from sourceName so that sets
	 * deserialized without it still have one.
	 */
	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException  {
        input.defaultReadObject();
	    if(sourceNameText == null) {
	        sourceNameText = LocalizableText.getCompatible(sourceName);
        }
	}

}
