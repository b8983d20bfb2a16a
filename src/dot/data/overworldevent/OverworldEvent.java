package dot.data.overworldevent;

import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * A data object describing a type of overworld event that the game might pick.
 */
public class OverworldEvent {
	public String key=null;
	/**
	 * The level the player must be to encounter this event. -1 means there's no minimum
	 */
	public int minimumLevel=-1;
	/**
	 * The level the player must be below to encounter this event. -1 means there's no maximum
	 */
	public int maximumLevel=-1;
	public ArrayList<String> validBiomes;
	public LocalizableText text;
	public OverworldEventFactionInfo factionInfo;
	
	public ArrayList<ImmediateEffectReference> immediateEffects;

	/**
	 * Each modifier covers a half-open range, minimum inclusive and maximum exclusive, and sits
	 * alongside the base weighting below.
	 */
	public ArrayList<OverworldEventWeightingModifier> weightingModifiers;
	//Weighting affects how often this type of event happens. By default everything has a 1. Setting this to 0.5 means it only shows up half as often.
	public double weighting=1;
	public ArrayList<ICommand> oneTimeExitActions;
	
	/**
	 * Lists start empty, not null, so callers can add or iterate at once. Text and factionInfo
	 * stay null until set.
	 */
	public OverworldEvent() {
		this.validBiomes = new ArrayList<String>();
		this.weightingModifiers = new ArrayList<OverworldEventWeightingModifier>();
		this.immediateEffects = new ArrayList<ImmediateEffectReference>();
		this.oneTimeExitActions = new ArrayList<ICommand>();
	}

}
