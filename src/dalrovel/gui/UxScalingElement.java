/*
 * Contract for elements that can reset their scale on request.
 */
package dalrovel.gui;

public interface UxScalingElement {
	void resetScale();
}
