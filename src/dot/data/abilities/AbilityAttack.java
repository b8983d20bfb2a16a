package dot.data.abilities;

import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.render.AnimationContext;

import java.util.ArrayList;

/*A modifier for an ability and for attacks triggered by that ability*/
    public class AbilityAttack
    {
    	/**
    	 * modifiers, debuffs and specialModifiers start empty. The effect lists,
    	 * perTargetModifiers and postAttackAbility below start null and must be null-checked
    	 * before use.
    	 */
    	public ArrayList<StatModifier> modifiers = new ArrayList<>();
			public ArrayList<StatusEffectDefinition> debuffs = new ArrayList<>();
		public ArrayList<AbilityAttackSpecialModifier> specialModifiers = new ArrayList<>();
    	public int count;
			public AnimationContext animation;
			public boolean singleAnimation;
			/**
			 * May be null when the attack defines no tile effects.
			 */
			public ArrayList<ConditionalImmediateEffect> tileEffects;
			public ArrayList<ConditionalImmediateEffect> originTileEffects;
			public ArrayList<ConditionalImmediateEffect> targetEffects;
			public ArrayList<ConditionalImmediateEffect> selfEffects;
			/*Set to true if the animation for an attack is provided by the ability animation
			 * and the weapon animation provided by the entity weapon should be skipped*/
			public boolean hideWeaponAnimation = false;
			public AttackPerTargetModifier perTargetModifiers;
			public ArrayList<AbilityData> postAttackAbility;
    }
