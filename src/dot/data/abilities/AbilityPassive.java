package dot.data.abilities;

import dot.combat.attackmodifier.AttackModifier;
import dot.data.StatModifier;
import dot.data.StatusEffect;
import dot.interaction.triggers.ActiveTrigger;

import java.util.ArrayList;

public class AbilityPassive
{
	/**
	 * The lists start empty; perTargetModifiers starts null.
	 */
	public ArrayList<StatModifier> modifiers = new ArrayList<StatModifier>();
	public ArrayList<StatusEffect> onHitDebuffs = new ArrayList<StatusEffect>();
	public ArrayList<ActiveTrigger> triggers = new ArrayList<ActiveTrigger>();
	public AttackPerTargetModifier perTargetModifiers;
	/*Can be used to add additional effects when making a character attack
	 * (does not factor into displayed damage numbers).*/
	public ArrayList<AttackModifier> attackModifiers = new ArrayList<>();
}
