package dot.data.reputation;

import dot.data.StatModifier;
import dot.interaction.triggers.TriggerDefinition;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * A game mechanic effect with an associated trigger that gives an associated effect whenever a reputation tier is active.
 *
 */
public class ReputationEffect {

	/**
	 * The three modifier and trigger lists below have no initializer and stay null until assigned.
	 */
	public String key;
	public String description;
	public LocalizableText descriptionText;
	public String tooltip;
	public LocalizableText tooltipText;
	public String category;
	public LocalizableText categoryText;
	public ReputationEffectDisplayType display;
	public ArrayList<StatModifier> enableModifiers;
	public ArrayList<StatModifier> disableModifiers;
	public ArrayList<TriggerDefinition> enableTriggers;

	public boolean is(String key) {
		// Lookup by key goes through StringUtils.isEqual, not String.equals.
		return StringUtils.isEqual(this.key, key);
	}

}
