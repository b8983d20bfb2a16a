/*
 * Cache choices that a settings config carries into GameSettings.cacheSetting.
 */
package dot.data.debug;

public enum CacheSetting {
	Ignore,
	Create,
	Load
}
