/*
 * Callback contract with one no-argument cameraMoved notification.
 */
package dalrovel.camera;

public interface ICameraObserver
{
	void cameraMoved();
}
