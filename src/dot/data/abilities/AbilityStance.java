package dot.data.abilities;

import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.triggers.TriggerDefinition;

import java.util.ArrayList;

public class AbilityStance
{
	public int turns;
	public ArrayList<StatModifier> modifiers = new ArrayList<StatModifier>();
	public StatusEffectDefinition postStanceStatusEffect;
	public AbilityXpGain xpGain;
	//Will be applied every turn while in the stance
	public ArrayList<ImmediateEffectReference> immediateEffects;
	public ArrayList<ConditionalImmediateEffect> exitActions = new ArrayList<>();
	//Will start when the stance activates and end when the stance turns end
	public ArrayList<TriggerDefinition> triggers;
	public ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();
	/**
	 * Kept so existing data can still be read.
	 */
	@Deprecated public ArrayList<AbilityStanceExtender> extenders;
}
