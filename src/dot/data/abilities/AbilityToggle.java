package dot.data.abilities;

import dot.data.StatModifier;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.triggers.ActiveTrigger;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class AbilityToggle
{
	public ArrayList<StatModifier> modifiers;

	public AbilityXpGain xpGain;

	public ArrayList<ActiveTrigger> triggers;

	public ArrayList<ConditionalImmediateEffect> offEffects;
	public ArrayList<ConditionalImmediateEffect> onEffects;

	/**
	 * A text description of this toggle ability, used when the ability is first toggled on in a fight
	 */
	public String description;
	public LocalizableText descriptionText;

	public String actionText;
	public LocalizableText actionTextText;

	/**
	 * Every list starts empty so callers can iterate without null checks. xpGain and all text
	 * fields stay null.
	 */
	public AbilityToggle()
	{
		this.modifiers = new ArrayList<>();
		this.triggers = new ArrayList<>();
		this.offEffects = new ArrayList<>();
		this.onEffects = new ArrayList<>();
	}
}
