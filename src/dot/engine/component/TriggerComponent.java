/*
 * Serializable trigger data: conditional effects to apply, a flag limiting the trigger to the
 * player, and an eventRemoveReference string.
 */
package dot.engine.component;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.io.Serializable;
import java.util.ArrayList;

public class TriggerComponent implements Serializable {
	public boolean isPlayerOnly;

	public ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();

	public String eventRemoveReference;
	
	private static final long serialVersionUID = -9180310771529079728L;

}
