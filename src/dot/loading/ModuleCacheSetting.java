package dot.loading;

/**
 * Per-module override of the global cache setting, read by prepareCache.
 */
public enum ModuleCacheSetting {
	//Use the cache files for this module, if cache is enabled
	Standard,

	//Don't load this module from the cache files
	IgnoreCache,

	//Recreate the cache for this file only, even if cache is disabled
	RecreateCache;
}
