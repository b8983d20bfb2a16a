/*
 * Bundles the inputs of one attack from attacker to target, which AttackResultWrapper hands to
 * CombatUtil.createAttackResult when a result is first needed.
 */
package dot.combat.animation;

import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttack;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.MonsterAbilityData;
import dot.engine.component.Entity;

import java.util.ArrayList;

public class AttackDetails {
	public MonsterAbilityData monsterAbility;
	public Entity attacker;
	public Entity target;
	public ArrayList<StatusEffectDefinition> statusEffects;
	public AbilityModifiersFlat modifiers;
	public AbilityModifiersFlat targetModifiers;
	public ArrayList<AbilityAttackSpecialModifier> specialModifiers;
	public AbilityData ability;
	public AbilityAttack attack;
	
	/**
	 * Lists and modifier holders start empty so callers can add to them directly; ability, attack
	 * and monsterAbility stay null until set.
	 */
	public AttackDetails(Entity attacker, Entity target) {
		this.attacker = attacker;
		this.target = target;
		this.statusEffects = new ArrayList<>();
		this.modifiers = new AbilityModifiersFlat();
		this.targetModifiers = new AbilityModifiersFlat();
		this.specialModifiers = new ArrayList<>();
	}
}
