package dot.engine.component;

import java.awt.Color;

/** 
 * a helper to generically render a shape and interpret it as a collision box
 * or render shape based on context instead of because of intrinsics of one
 * subclass or another.
 */
public class ShapeRenderComponent {
	/**
	 * This class does not implement Serializable, and the no-argument constructor picks yellow.
	 */
	public Color color;
	
	public ShapeRenderComponent() {
		this(Color.yellow);
	}
	
	public ShapeRenderComponent(Color color) {
		this.color = color;
	}
}
