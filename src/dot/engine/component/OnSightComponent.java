package dot.engine.component;

import dot.interaction.immediateeffects.ImmediateEffectReference;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The list starts empty rather than null, so callers can iterate or add without a null check.
 */
public class OnSightComponent implements Serializable {
	private static final long serialVersionUID = 2274097923346722956L;
	
	/** effects to be played when onsight conditions are met */
	public ArrayList<ImmediateEffectReference> onSightEffects = new ArrayList<>();
}
