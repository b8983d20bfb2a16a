/*
 * One change to a stat: a type and amount, optionally scaled by a skill or another stat,
 * multiplied by an item or a status effect, and gated by an ability key and requirements. The
 * type, scaling skill and scaling stat are transient. writeObject stores them and the multiplier
 * item as key strings after the default fields, and readObject looks them up again in that same
 * order.
 */
package dot.data;

import dot.data.abilities.AbilityData;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class StatModifier implements Serializable
{
	private static final long	serialVersionUID	= -1367521327931208672L;

	public transient StatModifierType	type;

	public double					amount;
	public transient SkillData					scalingSkill;
	public transient StatModifierType	scalingStat;
	public StatModifierConversion conversion;
	public ItemData				multiplierItem;
	public String				requiresAbility;
	public boolean				positiveOnly;
	public boolean				curseMultiply;

	public String				multiplierStatusEffect;

	public ArrayList<Requirement>	requirements;
	public AbilityData ability;

	/**
	 * Leaves type null; copy and deserialization fill it in afterwards.
	 */
	public StatModifier()
	{
		scalingSkill = null;
	}

	public StatModifier(StatModifierType type, double amount)
	{
		this.type = type;
		this.amount = amount;
		this.scalingSkill = null;
	}

	@Override
	public String toString()
	{
		return type + "(" + amount + ")";
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
	{
		ois.defaultReadObject();

		// An empty string marks a missing skill, stat or item, and that field is then left null.
		String typeStr = ois.readUTF();
		type = StatModifierTypes.instance.get(typeStr);

		String skillStr = ois.readUTF();
		if (!skillStr.equals(""))
		{
			scalingSkill = Skills.get(skillStr);
		}

		String statStr = ois.readUTF();
		if (!statStr.equals(""))
		{
			scalingStat = StatModifierTypes.instance.getSafeWithWarning(statStr);
		}

		String itemStr = ois.readUTF();
		if (!itemStr.equals(""))
		{
			// multiplierItem is also a default-serialized field, and this lookup by key replaces
			// the value that defaultReadObject restored.
			multiplierItem = ItemBank.instance.getSafeWithWarning(itemStr);
		}

	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.defaultWriteObject();

		// type must be set before saving, or this line throws a NullPointerException.
		oos.writeUTF(type.key);

		if (scalingSkill == null)
		{
			oos.writeUTF("");
		}
		else
		{
			oos.writeUTF(scalingSkill.key);
		}

		if (scalingStat == null)
		{
			oos.writeUTF("");
		}
		else
		{
			oos.writeUTF(scalingStat.key);
		}

		if (multiplierItem == null)
		{
			oos.writeUTF("");
		}
		else
		{
			oos.writeUTF(multiplierItem.key);

		}

	}

	/**
	 * Makes a new requirements list holding the same Requirement objects, while every other
	 * reference is shared with the original.
	 */
	public StatModifier copy()
	{
		StatModifier copy = new StatModifier();
		copy.amount = amount;
		copy.scalingSkill = scalingSkill;
		copy.scalingStat = scalingStat;
		copy.type = type;
		copy.requiresAbility = requiresAbility;

		if (requirements != null)
		{
			copy.requirements = new ArrayList<>(requirements);
		}

		copy.multiplierStatusEffect = multiplierStatusEffect;
		copy.multiplierItem = multiplierItem;
		copy.curseMultiply = curseMultiply;
		copy.positiveOnly = positiveOnly;
		copy.conversion = conversion;
		copy.ability = ability;

		return copy;
	}

	public boolean isNegative()
	{
		// An amount counts as negative when it works against the player. A beneficial type is
		// negative below zero, while a type that is not beneficial is negative above zero. So
		// amount 5 on such a type gives -5 < 0, which is true, and zero is never negative.
		boolean detrimental = (type.beneficial ? amount : -amount) < 0;
		return detrimental;
	}
}
