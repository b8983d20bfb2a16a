package dot.data.abilities;

import java.util.ArrayList;

/*Used by abilities to specify a special modification of some kind to TurnInformation
 * for handling by the ability target animation class*/
public class AbilityAttackSpecialModifierType
{
	/*Don't continue with the normal hit calculation for the ability. If this
	 * is set, ability target animation callbacks are required to fill in damage and effects.*/
	public static AbilityAttackSpecialModifierType AlwaysHit = new AbilityAttackSpecialModifierType("AlwaysHit");
	/*This attack always hits, and crits*/
	public static AbilityAttackSpecialModifierType AlwaysCrit = new AbilityAttackSpecialModifierType("AlwaysCrit");

	/*Use with amount to reduce cd*/
	@Deprecated
	public static AbilityAttackSpecialModifierType ReduceCoolDownOnKill = new AbilityAttackSpecialModifierType("ReduceCoolDownOnKill");

	/*Use with amount to gain energy (normal energy gain modifiers still apply, however)*/
	@Deprecated
	public static AbilityAttackSpecialModifierType GainEnergyOnKill = new AbilityAttackSpecialModifierType("GainEnergyOnKill");
	
	/*Don't do any damage from base unarmed or weapon damage*/
	public static AbilityAttackSpecialModifierType EffectsOnly = new AbilityAttackSpecialModifierType("EffectsOnly");
	
	/*This attack does have a dynamic damage system even if the unit has no weapon.
	 * Occasionally this is used to simulate showing damage numbers that are not dependent 
	 * on any actual user stats but is driven from the terrain or other floating calculation.*/
	public static AbilityAttackSpecialModifierType ModifiersOnly = new AbilityAttackSpecialModifierType("ModifiersOnly");
	
	/*Don't do any damage from the ability's base damage (but do use it in other calculations, such as AoE pulses)*/
	public static AbilityAttackSpecialModifierType IgnoreBaseDamage = new AbilityAttackSpecialModifierType("IgnoreBaseDamage");
	
	/*Don't do any damage from a unit's normal damage bonuses that are not specific to the ability. Does
	 * not take effect for healz*/
	public static AbilityAttackSpecialModifierType IgnoreRegularDamage = new AbilityAttackSpecialModifierType("IgnoreRegularDamage");
	
	/*This attack can be done by AIs that are prevented from attacking*/
	public static AbilityAttackSpecialModifierType NonAggressive = new AbilityAttackSpecialModifierType("nonAggressive");
	
	/*This move doesn't trigger aggro*/
	public static AbilityAttackSpecialModifierType DoesNotAggro = new AbilityAttackSpecialModifierType("DoesNotAggro");
	
	/*Doesn't use a physical attacking weapon and can bypass siege rocks*/
	public static AbilityAttackSpecialModifierType NonPhysical = new AbilityAttackSpecialModifierType("nonPhysical");

	/*The move will stop when it hits terrain*/
	public static AbilityAttackSpecialModifierType NoSlide = new AbilityAttackSpecialModifierType("NoSlide");

	/*This move is a magic ability Does affect things like magic pierce*/
	public static AbilityAttackSpecialModifierType IsMagic = new AbilityAttackSpecialModifierType("IsMagic");

	/**
	 * Keys differ in case ("nonAggressive", "nonPhysical"), but Get matches case-insensitively, so
	 * either spelling resolves.
	 */
	public final String key;
	
	/**
	 * Private, so the only instances are the static constants above. This is why callers compare
	 * types with == instead of equals.
	 */
	private AbilityAttackSpecialModifierType(String key)
	{
		this.key = key;
	}
	
	/**
	 * Looks up a type by key, ignoring case. A constant added above must also be added to this
	 * list, or Get throws for its key. A null key throws NullPointerException.
	 */
	public static AbilityAttackSpecialModifierType Get(String key)
	{
		ArrayList<AbilityAttackSpecialModifierType> types = new ArrayList<AbilityAttackSpecialModifierType>();
		types.add(AlwaysHit);
		types.add(AlwaysCrit);
		types.add(ReduceCoolDownOnKill);
		types.add(GainEnergyOnKill);
		types.add(EffectsOnly);
		types.add(NoSlide);
		types.add(IgnoreRegularDamage);
		types.add(ModifiersOnly);
		types.add(IgnoreBaseDamage);
		types.add(NonAggressive);
		types.add(NonPhysical);
		types.add(DoesNotAggro);
		types.add(IsMagic);
		
		// The lowercased key is the one shown in the exception message.
		key = key.toLowerCase();
		
		for (AbilityAttackSpecialModifierType type : types)
		{
			if (type.key.toLowerCase().equals(key))
			{
				return type;
			}
		}
		
		// An unknown key fails loudly instead of returning null, so a misspelled key in data stops
		// loading.
		throw new RuntimeException("Unrecognized attack special modifier " + key);
	}
	
	/**
	 * Returns a new modifier on every call, so changing its amount does not affect other attacks.
	 */
	public AbilityAttackSpecialModifier of(int amount)
	{
		return new AbilityAttackSpecialModifier(this, amount);
	}
}
