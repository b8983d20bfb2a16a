/*
 * Serializable trap data: effects that each carry a condition, plus flags for firing once only,
 * whether the trap has been sprung, and hiding its path highlight.
 */
package dot.engine.component;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.io.Serializable;
import java.util.ArrayList;

public class TrapComponent implements Serializable {
	public ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();

	@Deprecated
	public String sound;
	
	public boolean onceOnly;

	public boolean isSprung;
	
	public boolean hideTrapPathHighlight;
	
	private static final long serialVersionUID = -7359195751602351307L;

	
}
