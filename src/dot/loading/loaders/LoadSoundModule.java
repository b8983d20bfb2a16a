/*
 * Loads the sounds module by wrapping a new SoundsModule in a LoadModule, running it with the same
 * context, and then requesting garbage collection.
 */
package dot.loading.loaders;

import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

import modules.sounds.SoundsModule;

public class LoadSoundModule implements Loadable {

	public String getDescription() {
		return JavaScanner.M("Loading sounds");
	}

	public void start(LoadingContext context) {
		SoundsModule soundsModule = new SoundsModule();
		LoadModule moduleLoader = new LoadModule(soundsModule);
		moduleLoader.start(context);
		// System.gc is only a request, and the JVM may ignore it.
		System.gc();
	}
}
