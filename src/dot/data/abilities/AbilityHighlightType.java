package dot.data.abilities;

import java.io.Serializable;

public enum AbilityHighlightType implements Serializable
{
	/**
	 * Default state, neither toggled on nor waiting for a target.
	 */
	NoHighlight,
	/*Ability is toggled on*/
	Toggled,
	/*The ability is waiting for player input*/
	SelectingTarget,
}
