/*
 * Forwards every Loadable call to a target that a subclass supplies through get, fetched on first
 * use; a null target acts as an empty, finished step.
 */
package dot.loading;

import dot.loading.loaders.LoadingContext;

public abstract class LoadableWrapper implements Loadable {
	//Lazily pulls another loadable at runtime and delegates to it
	
	private volatile Loadable loadable;
	
	protected abstract Loadable get();
	/**
	 * Double-checked locking on the volatile field runs get once across threads; if get returns
	 * null, nothing is stored and the next call runs get again.
	 */
	protected Loadable getLoadable() {
		Loadable theLoadable = loadable;
		if (theLoadable == null) {
			synchronized (this) {
				theLoadable = loadable;
				if (theLoadable == null) {
					theLoadable = get();
					loadable = theLoadable;
				}
			}
		}
		return theLoadable;
	}
	
	@Override
	public String getDescription() {
		Loadable loadable = getLoadable();
		if (loadable == null) return "";
		return loadable.getDescription();
	}
	
	@Override
	public int percentageComplete() {
		Loadable loadable = getLoadable();
		if (loadable == null) return 100;
		return loadable.percentageComplete();
	}

	@Override
	public void start(LoadingContext context) {
		Loadable loadable = getLoadable();
		if (loadable == null) return;

		loadable.start(context);
	}
}
