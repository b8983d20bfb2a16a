package dot.data.abilities;

import dot.data.requirements.Requirement;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.util.ArrayList;

/**
 * Monster Ability Data
 */
public class MonsterAbilityData extends AbilityBaseType
{
	/**
	 * Ranges up to and including this value count as melee in isMelee.
	 */
	public static final int MAX_MELEE_RANGE = 2;

	/**
	 * Only attacks is initialized; the other lists stay null. requiresTarget starts true, unlike
	 * the other boolean flags.
	 */
	public MonsterAbilityData()
	{
		this.attacks = new ArrayList<>();

		this.requiresTarget = true;
	}

	public int cooldown;

	public double energyCost;

	/**
	 * List of aggregate-based attacks
	 */
	public ArrayList<AbilityAttack> attacks;
	
	/**
	 * Range used for target selection, does not require line of sight
	 */
	public int range;

	/**
	 * If the creature is 'lunging' to its target, this is true. The difference
	 * is that normally the creature moves and then attacks a target in range,
	 * but here the creature does the action toward a target, but first lunges toward
	 * the tile the target is on.
	 */
	public boolean isLunge;

	public double chanceToUse;
	public String chanceToUseCalculator;

	/**
	 * If true, when creature uses this attack they will swap places with their target
	 */
	public boolean isSwap;

	/**
	 * Indicates that should this ability 'hit' the player, don't show the
	 * informational 'splash box'.
	 */
	public boolean hideHitSplash;

	public boolean isPlayerOnly;

	/**
	 * Monster ability that can only be used by creatures, not the Player
	 */
	public boolean isCreatureOnly;

	public boolean requiresInPlayerView;

	public boolean requiresTarget;

	public int maximumSelfHealth;

	public String changeSprite;
	

	public ArrayList<ConditionalImmediateEffect> selfEffects;

	public ArrayList<Requirement> requirements;
	
	public int minimumDistance;

	public ArrayList<ConditionalImmediateEffect> nonTargetEffects;
	

	public boolean endTurn;

	public MonsterAbilityDataSpecialTargeting specialTargeting;
	
	/**
	 * Melee if the base type says so, or if range is at most MAX_MELEE_RANGE. Ranges 0, 1 and 2
	 * are melee and 3 is not. An unset range of 0 therefore counts as melee.
	 */
	@Override
	public boolean isMelee()
	{
		if(super.isMelee())
		{
			return true;
		}
		
		return this.range <= MAX_MELEE_RANGE;
	}		
}
