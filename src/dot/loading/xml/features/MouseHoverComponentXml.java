package dot.loading.xml.features;

import java.io.Serializable;

/**
 * Hover area of a feature. Missing values read as 0.0.
 */
public class MouseHoverComponentXml implements Serializable {
	private static final long serialVersionUID = -2801708488341534971L;

	public double hoverOffsetX;
	public double hoverOffsetY;
	public double hoverWidth;
	public double hoverHeight;
}
