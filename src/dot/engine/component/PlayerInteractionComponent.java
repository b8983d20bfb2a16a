package dot.engine.component;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * created on an entity indicates that the player can 'interact' with this
 * entity. since the player often does not target entities to select actions
 * like the enemies do, this is used as the communication flag instead in a
 * way. */
public class PlayerInteractionComponent implements Serializable {
	private static final long serialVersionUID = 3762449537234162183L;

	/**
	 * Starts empty rather than null, so an entity can carry this component as an interaction flag
	 * before any conditional effects are added.
	 */
	public ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();

	/**
	 * flag to help with behaviors eventually that handle triggered events like
	 * powerobjects and such, for after they are used once and can't be used
	 * again.
	 */
	public boolean wasUsed;
}
