package dot.engine.component;

import java.io.Serializable;

import modules.core.behaviors.Behaviour;

/** component to track delayed reactions and behavior set at the end of turn */
public class PostTurnBehaviorComponent implements Serializable {
	private static final long serialVersionUID = -5691282431243180643L;
	
	/**
	 * Not transient, so the Behaviour is written with the component and must itself be
	 * serializable when saved.
	 */
	public Behaviour behavior;

	public PostTurnBehaviorComponent(Behaviour behavior) {
		this.behavior = behavior;
	}
}
