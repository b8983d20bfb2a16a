package dot.data.abilities;

import dot.Logger;
import dot.data.StatModifier;
import dot.data.requirements.Requirement;
import dot.engine.component.Entity;

import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Stat mods to apply to the attacker or defender for each target of an attack
 *
 */
public class AttackPerTargetModifier
{
	//
	// Define the states that this modifier applies in. Usually this is from the
	// perspective of when the player is the attacker or defender, but could be
	// useful against other creatures being attacked when something else is the target.
	//
	public enum AttackPlayerSide
	{
		PlayerTargetsPlayer,
		PlayerTargetsNotPlayer,
		NotPlayerTargetsPlayer,
		NotPlayerTargetsNotPlayer;

		/**
		 * Maps the two flags to exactly one of the four values.
		 */
		public static AttackPlayerSide parse(boolean attackerIsPlayer, boolean defenderIsPlayer)
		{
			if (attackerIsPlayer)
			{
				if (defenderIsPlayer)
				{
					return PlayerTargetsPlayer;
				}

				return PlayerTargetsNotPlayer;
			}

			if (defenderIsPlayer)
			{
				return NotPlayerTargetsPlayer;
			}

			return NotPlayerTargetsNotPlayer;
		}

		/**
		 * Only "notPlayer", ignoring case, counts as not player. Any other value is logged and
		 * treated as player.
		 */
		public static AttackPlayerSide parse(String attacker, String defender)
		{
			boolean attackerIsPlayer = true;
			boolean defenderIsPlayer = true;

			if (StringUtils.isEqualIgnoreCase(attacker, "notPlayer"))
			{
				attackerIsPlayer = false;
			}
			else if (!StringUtils.isEqualIgnoreCase(attacker, "player"))
			{
				Logger.warning("Invalid player / not player value '"+attacker+"'.");
			}

			if (StringUtils.isEqualIgnoreCase(defender, "notPlayer"))
			{
				defenderIsPlayer = false;
			}
			else if (!StringUtils.isEqualIgnoreCase(defender, "player"))
			{
				Logger.warning("Invalid player / not player value '"+defender+"'.");
			}

			return parse(attackerIsPlayer, defenderIsPlayer);
		}

		public static AttackPlayerSide parse(Entity attacker, Entity defender)
		{
			return parse(attacker.isPlayer(), defender.isPlayer());
		}
	}

	//
	// Apply the modifier to the attacker or defender of the attack
	//
	public static enum AttackSide
	{
		Attacker,
		Defender;

		/**
		 * An unrecognized value logs a warning and defaults to Attacker.
		 */
		public static AttackSide parse(String attackSideStr)
		{
			if (StringUtils.isEqualIgnoreCase(attackSideStr, "attacker"))
			{
				return Attacker;
			}

			if (StringUtils.isEqualIgnoreCase(attackSideStr, "defender"))
			{
				return Defender;
			}

			Logger.warning("Invalid attack side '"+attackSideStr+"'.");

			return Attacker;
		}
	}

	/**
	 * By default, a modifier applies only when the player is the attacker.
	 */
	public static final EnumSet<AttackPlayerSide> whenToUseDefault = EnumSet.of(
			AttackPlayerSide.PlayerTargetsPlayer,
			AttackPlayerSide.PlayerTargetsNotPlayer);
	public static final EnumSet<AttackPlayerSide> whenToUseAll = EnumSet.allOf(AttackPlayerSide.class);

	/**
	 * Shares the static default set. Mutating it in place changes the default for every instance
	 * that has not reassigned whenToUse.
	 */
	public EnumSet<AttackPlayerSide> whenToUse = whenToUseDefault;
	/**
	 * By default, executed against the defender and applied to the attacker.
	 */
	public AttackSide executeAgainst = AttackSide.Defender;
	public AttackSide applyTo        = AttackSide.Attacker;
	public ArrayList<StatModifier> modifiers;
	public ArrayList<AbilityAttackSpecialModifier> specialModifiers;
	public ArrayList<Requirement> requirements;
}
