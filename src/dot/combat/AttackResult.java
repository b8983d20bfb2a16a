/*
 * Collects everything known about one attack as it is resolved: the flags for how it was avoided,
 * the damage per damage type, the attacker's ability modifiers and the defender's modifiers,
 * applied effects, sub-attacks and life snapshots. Stat lookups go through getStat, which uses the
 * attack's own modifier set for the attacker, defenderModifiers for the defender, and only stats
 * component totals for anyone else. onHitDebuffTest builds on getStat to roll a chance against a
 * resistance. Call startLifeTracking before damage is applied and finishLifeTracking after it,
 * because the death checks compare those two snapshots. createDeveloperCombatLog turns the fields
 * into a text report, and isHit decides whether it prints the miss section or the hit section.
 */
package dot.combat;

import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierMagicAffinity;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityBaseType;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.engine.component.LifeComponent;
import dot.engine.component.StatsComponent;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.FormatTaggedString;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AttackResult {

	/**
	 * Creates the collections so callers can add to them without null checks. modifiers,
	 * defenderModifiers and statusEffects are not set here, so they must be assigned before
	 * getStat is called for the attacker or defender and before the developer log is built.
	 */
	public AttackResult()
	{
		attackDodged = false;
		hideHitSplash = false;
		isCountered = false;
		isDeflected = false;
		isRetreat = false;
		isAttackEscaped = false;
		isDecapitated = false;
		hideDeathMessage = false;
		totalDamageAfterResists = 0;
		appliedEffects = new ApplyEffectsResult();
		subAttacks = new ArrayList<AttackResult>();
		damageDealt = new HashMap<DamageType, AttackDamageResult>();
		specialModifiers = new ArrayList<AbilityAttackSpecialModifier>();
	}
	
	public AbilityBaseType abilityUsed;
	/**
	 * Both rolls start as NotApplied, so an attack that never rolls them still reads as not
	 * triggered.
	 */
	public AttemptedDebuffResult knockbackResult = AttemptedDebuffResult.NotApplied;
	public AttemptedDebuffResult critResult = AttemptedDebuffResult.NotApplied;
	public ApplyEffectsResult appliedEffects;
	public boolean attackDodgedFromMiss;
	public boolean attackDodgedFromDodge;
	/**
	 * This is the flag that isHit reads; attackDodgedFromMiss and attackDodgedFromDodge only
	 * choose the wording in logMiss.
	 */
	public boolean attackDodged = false;
	public int totalDamageAfterResists = 0;
	public Entity attacker;
	public Entity defender;
	public int animationWait;
	public boolean isEffectsOnly;
	public int realDamage; // Real damage subtracts the damage they would lose from their remaining health.
	public int multiStrikeDamage;
	/**
	 * Only one level of these is read by getAllAttacks, getAllTargets and the multi-strike log
	 * section. The log reads each sub-attack's defender name, so each sub-attack needs a defender.
	 */
	public ArrayList<AttackResult> subAttacks;
	public Entity multiStrikeTarget; // Target for AOE multi strike
	public boolean isSubAttack; // If it is a sub attack, ex ability that onHit triggers a multi strike, that multistrike ability is a sub attack
	public boolean hideHitSplash = false;
	public int selfDamage;
	public int damageReflected;
	public boolean isCountered = false;
	public boolean isDeflected = false;
	public boolean isParried;
	public boolean isRetreat = false;
	public MapPosition newPosition;
	public boolean isMissileAttack;
	public boolean isAttackEscaped = false;
	public boolean isDecapitated = false;
	public int damageDeflected;
	public int trueDamage;
	public int lifeSteal; // Life stolen by attacker
	public LocalizableText deflectedToTarget;
	public String lastAttackEffectTheyText;
	public String lastAttackEffectYouText;
	public String lastDefendEffectTheyText;
	public String lastDefendEffectYouText;
	public MapPosition newDefenderPosition;
	public ArrayList<FormatTaggedString> extraCombatLogMessages = new ArrayList<FormatTaggedString>();
	public boolean hideDeathMessage = false;
	/**
	 * Entries are created on demand by getDamageResult, so a type appears here only after it has
	 * been asked for or added to.
	 */
	public HashMap<DamageType, AttackDamageResult> damageDealt;
	public double globalDamageMultiplier;
	public ArrayList<AbilityAttackSpecialModifier> specialModifiers;
	/**
	 * The attacker's ability modifier set, read by getStat and getStatIgnoreModifiersOnly. Its
	 * keys decide which stats the developer log lists.
	 */
	public AbilityModifiersFlat modifiers;
	public AbilityModifiersFlat defenderModifiers;
	public int realPhysicalDamage;
	public int trueDamageBeforeEffects;
	public ArrayList<StatusEffectDefinition> statusEffects;
	/**
	 * When true, getStat for the attacker skips the stats component and uses only the ability
	 * modifiers.
	 */
	public boolean isModifiersOnly;
	public boolean didProcessParry;
	public boolean didProcessHit;
	public boolean didProcessRetreat;
	public double hitChance;
	/**
	 * Decides which stats count for the attacker. On a non-magic attack, Magic-affinity stats read
	 * as 0. On a magic attack, NonMagic-affinity stats ignore the stats component.
	 */
	public boolean isMagic;
	/**
	 * The before and after pairs are filled by startLifeTracking and finishLifeTracking, and they
	 * stay 0 for an entity without a life component.
	 */
	public double attackerLifeBefore;
	public double attackerLifeAfter;
	public double defenderLifeBefore;
	public double defenderLifeAfter;
	public boolean didWallStun;

	public String toString()
	{
		// A null ability stands for a basic attack here and also in isDirectPhysicalAttack and
		// isMelee.
		if (abilityUsed == null)
		{
			return "basic attack";
		}
		
		return abilityUsed.toString();
	}
	
	/**
	 * Example: fire 10 alone gives the fire color, and fire 10 with ice 5 gives Fellflame. Fire
	 * 10, ice 5 and poison 3 falls through to the highest entry, which is fire. The fallback
	 * searches every entry, including zero-damage ones, so Regular is returned only when
	 * damageDealt is empty.
	 */
	public HitSplashType getHitSplashType() {
		// Get all non-zero damage types
		var damagedTypes = damageDealt.values().stream()
		    .filter(x -> x.damageAfterResists > 0)
		    .collect(Collectors.toList());
		// If exactly one type dealt damage, return its hit splash type
		if (damagedTypes.size() == 1) {
		    var firstDamage = damagedTypes.get(0);
		    return new HitSplashType(firstDamage.type.hitSplashColor);
		}
		// If exactly two types dealt damage, check if it's an ice-fire combo
		if (damagedTypes.size() == 2) {
		    var firstDamage = damagedTypes.get(0);
		    var secondDamage = damagedTypes.get(1);
		    if (isFireIceCombo(firstDamage.type, secondDamage.type)) {
		        return new HitSplashType(HitSplashType.Fellflame.damageColor);
		    }
		}
		// If none of the above, return the hit splash type of the type with the highest damage
		var highestDamage = damageDealt.values().stream()
		    .max(Comparator.comparingInt(damage -> damage.damageAfterResists))
		    .orElse(null);

		return highestDamage != null ? new HitSplashType(highestDamage.type.hitSplashColor) : HitSplashType.Regular;
	}

	/**
	 * The check does not depend on order and compares the damage type key strings.
	 */
	private boolean isFireIceCombo(DamageType firstType, DamageType secondType) {
	    return (firstType.key.equals("fire") && secondType.key.equals("ice")) ||
	           (firstType.key.equals("ice") && secondType.key.equals("fire"));
	}

	/**
	 * Adds the same flat amount to both ends of the range. For example, addDamage("fire", 4) on a
	 * fire entry of 2..6 makes it 6..10, and the entry is created first if it does not exist yet.
	 */
	public void addDamage(String typeKey, double amount) {
		
		var type = DamageTypeBank.instance.get(typeKey);
		var damageDealt = getDamageResult(type);
		damageDealt.minimum += amount;
		damageDealt.maximum += amount;
	}

	/**
	 * Returns the same object for repeated calls with one type, so changes made through it build
	 * up in damageDealt.
	 */
	public AttackDamageResult getDamageResult(DamageType type) {
		var damageResult = damageDealt.get(type);
		if (damageResult == null) {
			damageResult = new AttackDamageResult(type);
			damageDealt.put(type, damageResult);
		}
		return damageResult;
	}

	public boolean hasSpecialModifier(AbilityAttackSpecialModifierType modifier) {
		
		// A null list counts as having no modifiers.
		if (specialModifiers == null) return false;
		
		return specialModifiers.stream().anyMatch(x -> x.type == modifier);
	}
	
	/// Gets stats from only the attack's ability modifiers
	/// and the entity's stats component
	public double getStatIgnoreModifiersOnly(StatModifierType type, Entity entity) {
		
		// Unlike getStat, this applies no attacker or defender check and no magic or
		// modifiers-only filter. It always adds the attack's ability modifiers to the given
		// entity's stats total, so modifiers must be non-null.
		if (type == null) return 0;
		
		var statsComponent = entity.statsComponent;
		if (statsComponent == null) return 0;
		
		double total = modifiers.get(type);
		total += statsComponent.getTotal(type);
		return total;
	}

	public double getStat(StatModifierType type, Entity entity)
	{
		if (type == null) return 0;

		if (entity == null)
		{
			Logger.warning("No entity to get stat from.");
			return 0;
		}
		
		// Entities are compared by reference, so a copy of the attacker would take the bystander
		// path below.
		if (entity == attacker)
		{
			// Example: on a non-magic attack, a Magic-affinity stat returns 0 even when both
			// sources carry a value.
			if (!isMagic)
			{
				if (type.magicAffinity == StatModifierMagicAffinity.Magic)
				{
					return 0;
				}
			}
			
			// Example: an ability bonus of 0.1 and a stats total of 0.2 give 0.3, or just 0.1 when
			// outside modifiers are ignored.
			double total = modifiers.get(type);

			var ignoreOutsideModifiers = shouldIgnoreOutsideModifiers(type);
			if (!ignoreOutsideModifiers)
			{
				var statsComponent = entity.statsComponent;
				if (statsComponent != null)
				{
					total += statsComponent.getTotal(type);
				}
			}
			
			return total;
		}
		else if (entity == defender)
		{
			// The defender always gets defenderModifiers plus its stats total, and the magic and
			// modifiers-only filters do not apply here.
			double total = defenderModifiers.get(type);
			var statsComponent = entity.statsComponent;
			if (statsComponent != null)
			{
				total += statsComponent.getTotal(type);
			}
			return total;
		}
		
		// For a bystander, only its own stats total counts, and 0 is returned when it has none.
		var statsComponent = entity.statsComponent;
		if (statsComponent == null) return 0;
		
		return statsComponent.getTotal(type);
	}
	
	private boolean shouldIgnoreOutsideModifiers(StatModifierType type) {
		
		// A modifiers-only attack ignores every stat's outside source. Otherwise only NonMagic
		// stats on a magic attack are ignored.
		if (isModifiersOnly)
		{
			return true;
		}

		if (isMagic && type.magicAffinity == StatModifierMagicAffinity.NonMagic)
		{
			return true;
		}

		return false;
	}

	public boolean isDamagePrevented()
	{
		// Counter, deflect and parry count here, but dodge and escape do not, unlike isHit.
		if (isCountered) return true;
		if (isDeflected) return true;
		if (isParried) return true;
		return false;
	}

	public int getTotalDamageBeforeResists()
	{
		// The per-type doubles are summed first and then rounded once. For example, 2.4 + 2.4 =
		// 4.8 gives 5, where rounding each value would give 4.
		double total = damageDealt.values().stream().mapToDouble(x -> x.damageBeforeResists).sum();
		return (int)Math.round(total);
	}

	public AttemptedDebuffResult onHitDebuffTest(StatModifierType type, StatModifierType resistType)
	{
		// This is the same roll with no extra chance.
		return onHitDebuffTest(type, resistType, 0);
	}
	
	public AttemptedDebuffResult onHitDebuffTest(StatModifierType type, StatModifierType resistType, double bonus)
	{
		// If the chance is 0 or below, the method returns NotApplied before any random roll.
		double debuffChance = bonus + getStat(type, attacker);
		if (debuffChance <= 0) return AttemptedDebuffResult.NotApplied;

		double resist = getStat(resistType, defender);
		// A negative resist becomes extra chance. For example, a chance of 0.3 with a resist of
		// -0.2 is rolled as 0.5, and the debuff then applies without a resist roll.
		if (resist < 0)
		{
			debuffChance += Math.abs(resist);
		}

		double roll = Utils.randDouble();
		// The debuff triggers only when the roll is strictly below the chance.
		if (debuffChance <= roll)
		{
			return AttemptedDebuffResult.NotApplied;
		}

		if (resist <= 0)
		{
			return AttemptedDebuffResult.Applied;
		}
		
		// A positive resist costs a second random roll. For example, with a resist of 0.4 and a
		// resistRoll of 0.25, the result is Resisted, and a resistRoll of 0.5 gives Applied.
		double resistRoll = Utils.randDouble();
		if (resist > resistRoll)
		{
			return AttemptedDebuffResult.Resisted;
		}
		
		return AttemptedDebuffResult.Applied;
	}

	public boolean isHit() {

		// An attack with no defender is never a hit, and each avoidance flag rules out a hit on
		// its own.
		if (defender == null) return false;
		if (isCountered) return false;
		if (isParried) return false;
		if (isDeflected) return false;
		if (isAttackEscaped) return false;
		if (attackDodged) return false;
		return true;
	}

	public ArrayList<AttackResult> getAllAttacks() {

		// This attack comes first, then its direct sub-attacks. Sub-attacks of sub-attacks are not
		// included.
		var attacks = Utils.arrayListOf(this);
		attacks.addAll(subAttacks);
		return attacks;
	}

	public ArrayList<Entity> getAllTargets() {
		
		// The same entity can appear more than once if several attacks target it, and null
		// defenders are skipped.
		ArrayList<Entity> targets = new ArrayList<Entity>();
		if (defender != null)
		{
			targets.add(defender);
		}
		
		for (var target : subAttacks)
		{
			if (target.defender != null)
			{
				targets.add(target.defender);
			}
		}
		
		return targets;
	}

	public void addExtraCombatLogMessage(FormatTaggedString message) {
		
		this.extraCombatLogMessages.add(message);
	}
	
	public void addExtraCombatLogMessage(String message) {
		
		this.extraCombatLogMessages.add(new FormatTaggedString(message));
	}
	
	/**
	 * Before and after are set to the same value, so the death checks report nothing until
	 * finishLifeTracking records a change.
	 */
	public void startLifeTracking() {
		if (attacker != null) {
			var lifeComponent = attacker.lifeComponent;
			if (lifeComponent != null) {
				var life = lifeComponent.getLife();
				attackerLifeBefore = life;
				attackerLifeAfter = life;
			}
		}
		if (defender != null) {
			var lifeComponent = defender.lifeComponent;
			if (lifeComponent != null) {
				var life = lifeComponent.getLife();
				defenderLifeBefore = life;
				defenderLifeAfter = life;
			}
		}
	}
	
	/**
	 * Only the after values are updated, so startLifeTracking must already have set the before
	 * values.
	 */
	public void finishLifeTracking() {
		if (attacker != null) {
			var lifeComponent = attacker.lifeComponent;
			if (lifeComponent != null) {
				attackerLifeAfter = lifeComponent.getLife(); 
			}
		}
		
		if (defender != null) {
			var lifeComponent = defender.lifeComponent;
			if (lifeComponent != null) {
				defenderLifeAfter = lifeComponent.getLife();
			}
		}
	}
	
	public boolean hasAttackerDied() {
		
		if (attacker == null) {
			return false;
		}
		
		var lifeComponent = attacker.lifeComponent;
		if (lifeComponent == null) {
			return false;
		}
		
		// A death counts only when life crosses from above 0 to 0 or below. For example, 5 to 0 is
		// true, but 0 to -3 is false because the entity was already at 0.
		return (attackerLifeBefore > 0 && attackerLifeAfter <= 0);
	}
	
	public boolean hasDefenderDied() {
		
		if (defender == null) {
			return false;
		}
		
		var lifeComponent = defender.lifeComponent;
		if (lifeComponent == null) {
			return false;
		}
		
		// The same crossing rule applies to the defender.
		return (defenderLifeBefore > 0 && defenderLifeAfter <= 0);
	}
	
	/**
	 * Only a few fields are read from sub-attacks, and modifiers and statusEffects must be
	 * non-null when this is called.
	 */
	public String createDeveloperCombatLog() {
	    StringBuilder log = new StringBuilder();
	    log.append("===== ATTACK LOG =====\n");

	    if (abilityUsed != null) {
	        log.append("Ability Name: ").append(abilityUsed.name).append("\n");
	    }
	    if (attacker == null ) {
	        log.append("Attacker: None\n");
	    } else {
	        log.append("Attacker: ").append(attacker.getName()).append(" - Id(")
	                .append(attacker.Id).append(") ").append(attacker.getMapPosition()).append("\n");
	    }

	    if (defender == null) {
	        log.append("Defender: None\n");
	    } else {
	        log.append("Defender: ").append(defender.getName()).append(" - Id(")
	                .append(defender.Id).append(") ").append(defender.getMapPosition()).append("\n");
	    }

	    log.append("\n--- ATTACK DETAILS ---\n");

	    if (this.isMissileAttack) {
	        log.append("\nThis attack was a ranged missile.\n");
	    }

	    if (this.isEffectsOnly) {
	        log.append("This was an effects-only attack. Player stats did not influence the attack.\n");
	    }

	    // The miss and hit sections are both keyed on isHit, so exactly one of them is printed.
	    if (!isHit()) {
	        logMiss(log);
	    } else {
	        log.append("The attack landed successfully.\n");
	        log.append("Hit Chance: ").append(StringUtils.displayAsPercent(hitChance)).append("\n");
	    }
	    
	    
	    if (!specialModifiers.isEmpty()) {
	    	log.append("\n--- SPECIAL MODIFIERS ---\n");
	    	for (var mod : specialModifiers) {
	    		log.append("Special Modifier Applied: ").append(mod.type.key).append(" (Amount: ").append(mod.amount).append(")\n");
	    	}
	    }
	    
	    if (isHit()) {
	        log.append("\n--- DAMAGE INFO ---\n");
	        logHit(log);
	    }
	    
	    	    
	    log.append("\n--- ATTACKER'S STATS ---\n");
	    // Only stats that carry an ability modifier key are listed, so a stat set only on the
	    // stats component never appears here. Keys with no known stat type are skipped.
	    for (var entry : modifiers.modifiers.entrySet()) {
	    	String statKey = entry.getKey();
	    	var stat = StatModifierTypes.instance.getSafe(statKey);
	    	if (stat == null) continue;
	    	
	    	double abilityBonus = modifiers.get(stat);
	        double baseValue = 0;
	        // The final value goes through getStat, so the affinity rules hold. A Magic stat on a
	        // non-magic attack reads as 0 and is hidden.
	        double finalValue = getStat(stat, attacker);

	        // Get base value from the attacker's stats component, but possibly ignore it based on the flags
	        if (attacker != null && !shouldIgnoreOutsideModifiers(stat) && attacker.statsComponent != null) {
	            baseValue = attacker.statsComponent.getTotal(stat);
	        }

	        // Check if the final value is not 0 before showing
	        if (finalValue != 0) {
	        	var finalValueFormatted = stat.getFormattedText(finalValue, false, false);
	        	
	            log.append(stat.description).append(": ").append(finalValueFormatted).append("\n");

	            // Show base value and ability bonus if the ability bonus is non-zero
	            if (abilityBonus != 0) {
		        	
		        	if (!shouldIgnoreOutsideModifiers(stat))
		        	{
		        		var baseValueFormatted = stat.getFormattedText(baseValue, false, false);
		        		log.append("    Base Value: ").append(baseValueFormatted).append("\n");
		        	} else {
	                    log.append("    Base Value: [Ignored]\n");
	                }
		        	
		        	var abilityBonusFormatted = stat.getFormattedText(abilityBonus, false, false);
		        	log.append("    Ability Bonus: ").append(abilityBonusFormatted).append("\n");
	            }
	        }
	    }
	    
	    logOnHitEffects(log);
	    
	    if (!statusEffects.isEmpty()) {
	    	log.append("\n--- STATUS EFFECTS ---\n");
	    	for (var effect : statusEffects) {
	    		log.append("Status Effect Applied: ").append(effect.name).append("\n");
	    	}
	    }
	    
	    logSpecialActions(log);
	    
	    
	    // Multi-Strike Information
	    if (!this.subAttacks.isEmpty()) {
	        log.append("\n--- MULTI-STRIKE INFO ---\n");
	        for (AttackResult sub : this.subAttacks) {
	            log.append("Sub-Attack against: ").append(sub.defender.getName())
	                    .append(" -> Damage: ").append(sub.totalDamageAfterResists).append("\n");
	        }
	    }
	    
	    if (!extraCombatLogMessages.isEmpty()) {
	    	log.append("\n--- EXTRA MESSAGES ---\n");
	        for (FormatTaggedString message : extraCombatLogMessages) {
	            log.append(message).append("\n");
	        }
	    }


	    log.append("=======================\n\n");

	    return log.toString();
	}

	private void logHit(StringBuilder log) {
		
	    // Critical Hit Information
	    if (this.critResult == AttemptedDebuffResult.Applied) {
	        log.append("The attack was a critical hit.\n");
	        
	        double critChance = getStat(DefinedStatModifiers.CritChance, attacker);
	        log.append("\tCrit Chance: ").append(DefinedStatModifiers.CritChance.getFormattedText(critChance, false, false)).append("\n");
	        
	        double critDamage = getStat(DefinedStatModifiers.CritDamage, attacker);
	        log.append("\tCrit Bonus Damage: ").append(DefinedStatModifiers.CritDamage.getFormattedText(critDamage, false, false)).append("\n");
	       
	        if (defender != null)
	        {
	        	double critResist = getStat(DefinedStatModifiers.CritResist, defender);
	            if (critResist != 0) {
	            	log.append("\tDefender Crit Resist: ").append(DefinedStatModifiers.CritResist.getFormattedText(critResist, false, false)).append("\n");
	            }
	        }
	    } else {
	        log.append("The attack was not critical hit.\n");
	    }

	    // Damage Information
	    log.append("Total Damage Before Resists: ").append(getTotalDamageBeforeResists()).append("\n");
	    log.append("Total Damage After Resists: ").append(this.totalDamageAfterResists).append("\n");
	    log.append("Real Damage Dealt (considering health remaining): ").append(this.realDamage).append("\n");
	    if (this.multiStrikeDamage > 0)
	    {
	    	log.append("Multistrike Damage: ").append(this.multiStrikeDamage).append("\n");
	    }

	    if (this.trueDamage > 0) {
	        log.append("True Damage Dealt: ").append(this.trueDamage).append("\n");
	    }

	    if (this.damageReflected > 0) {
	        log.append("Damage Reflected: ").append(this.damageReflected).append("\n");
	    }

	    if (this.damageDeflected > 0) {
	        log.append("Damage Deflected: ").append(this.damageDeflected).append("\n");
	        if (deflectedToTarget != null)
	        {
	        	log.append("Deflected to: ").append(deflectedToTarget.rootText()).append("\n");
	        }
	    }
	}

	private void logMiss(StringBuilder log) {
	    log.append("The attack did not hit. Reason: ");

	    // The first matching flag names the reason, in this priority order: counter, parry,
	    // deflect, escape, then dodge.
	    if (isCountered) {
	        log.append("Countered by the defender.\n");
	    } else if (isParried) {
	        log.append("Parried by the defender.\n");
	    } else if (isDeflected) {
	        log.append("Deflected by the defender.\n");
	    } else if (isAttackEscaped) {
	        log.append("The defender escaped the attack.\n");
	    } else if (attackDodged) {
	        // If attackDodged is set without either source flag, only the Hit Chance line follows
	        // the reason prefix.
	        if (attackDodgedFromMiss) {
	            log.append("The attack missed its target.\n");
	        } else if (attackDodgedFromDodge) {
	            log.append("The defender successfully dodged.\n");
	        }
	        log.append("Hit Chance: ").append(StringUtils.displayAsPercent(hitChance)).append("\n");
	    } else {
	        log.append("Unknown reason.\n");
	    }
	}

	private void logSpecialActions(StringBuilder log) {
	    // Lines are gathered first so the section heading prints only when at least one action
	    // applies.
	    ArrayList<String> specialActions = new ArrayList<>();

	    // Special Actions
	    if (this.isDecapitated) specialActions.add("The defender was decapitated!");
	    if (this.isRetreat) specialActions.add("The attacker retreated after the attack.");
	    if (this.isAttackEscaped) specialActions.add("The defender escaped the attack.");

	    if (this.damageDeflected > 0) specialActions.add("Damage Deflected: " + this.damageDeflected);
	    if (this.trueDamage > 0) specialActions.add("True Damage Dealt: " + this.trueDamage);
	    if (this.lifeSteal > 0) specialActions.add("Life Stolen: " + this.lifeSteal + " health restored to the attacker.");
	    if (this.appliedEffects.energyDrained > 0) specialActions.add("Energy Drained: " + this.appliedEffects.energyDrained);

	    if (this.newPosition != null) specialActions.add("The attacker moved to a new position after the attack: " + this.newPosition);
	    if (this.newDefenderPosition != null) specialActions.add("The defender moved to a new position: " + this.newDefenderPosition);

	    if (!specialActions.isEmpty()) {
	        log.append("\n--- SPECIAL ACTIONS ---\n");
	        for (String action : specialActions) {
	            log.append(action).append("\n");
	        }
	    }
	}
	
	private void logOnHitEffects(StringBuilder log) {
	    ArrayList<String> onHitEffects = new ArrayList<>();

	    // Ability effects on hit
	    if (this.appliedEffects.woundApplied) onHitEffects.add("The defender received a wound.");
	    // Only Applied outcomes are listed. Resisted debuffs leave no line in this section.
	    if (this.appliedEffects.bleedApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was bled.");
	    if (this.appliedEffects.crippleApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was crippled.");
	    if (this.appliedEffects.poisonApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was poisoned.");
	    if (this.appliedEffects.burnApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was burned.");
	    if (this.appliedEffects.frostbiteApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender suffered frostbite.");
	    if (this.appliedEffects.stunApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was stunned.");
	    if (this.appliedEffects.snareApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was snared.");
	    if (this.appliedEffects.slowApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was slowed.");
	    if (this.appliedEffects.blightApplied == AttemptedDebuffResult.Applied) onHitEffects.add("The defender was blighted.");

	    if (this.appliedEffects.bleedDoubleApplied) onHitEffects.add("The defender was double-bled.");

	    if (!onHitEffects.isEmpty()) {
	        log.append("\n--- ON-HIT EFFECTS ---\n");
	        for (String effect : onHitEffects) {
	            log.append(effect).append("\n");
	        }
	    }
	}

	public boolean isDirectPhysicalAttack() {
		
		// Includes attacks that shoot projectiles.. those are still physical and not magical
		if (this.abilityUsed == null)
		{
			return true;
		}
		
		// An ability attack counts only when it is not effects-only, not magic, and has neither
		// the NonAggressive nor the NonPhysical modifier.
		if (!this.isEffectsOnly && !this.isMagic && !hasSpecialModifier(AbilityAttackSpecialModifierType.NonAggressive) && !hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical))
		{
			return true;
		}
		
		return false;
	}

	public boolean isNonAggressive() {
		
		// This test only counts ability attacks
		return (this.abilityUsed != null && hasSpecialModifier(AbilityAttackSpecialModifierType.NonAggressive));
	}

	public boolean isMelee() {
		
		// For an ability, the ability's own melee flag decides, and the NonPhysical modifier
		// overrides it to false.
		if (this.abilityUsed != null)
		{
			// The ability decides whether it is melee, unless it is marked non-physical.
			if (!this.abilityUsed.isMelee())
			{
				return false;
			}
			
			if (hasSpecialModifier(AbilityAttackSpecialModifierType.NonPhysical))
			{
				return false;
			}
			
			return true;
		}

		if (this.attacker != null)
		{
			 // For a basic attack, the equipment component decides whenever one is present, and
			 // stats are consulted only without it.
			 var equipmentComponent = attacker.equipmentComponent;
			 if (equipmentComponent != null)
			 {
				 return equipmentComponent.isMeleeMode();
			 }
			 
			 var statsComponent = attacker.statsComponent;
			 if (statsComponent != null)
			 {
				 // The base Range is used, not the total. A base range of 2 counts as melee and 3
				 // does not. With neither component, the result is false.
				 var range = statsComponent.getBase(DefinedStatModifiers.Range);
				 if (range <= 2)
				 {
					 return true;
				 }
			 }
		}
		
		 return false;
	}
}
