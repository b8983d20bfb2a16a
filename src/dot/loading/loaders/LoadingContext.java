/*
 * Mutable holder passed to each loading step, carrying the game context plus screen, render and
 * system-manager references and an elapsed-time count.
 */
package dot.loading.loaders;

import dot.GameContextService;
import dot.engine.GameSystemManager;
import dot.engine.RenderContext;

import dalrovel.gui.ScreenInfo;

public class LoadingContext {

	public ScreenInfo screenInfo;
	public GameContextService service;

	public RenderContext renderContext;
	public GameSystemManager gameSystemManager;
	public int timePassed;

	public LoadingContext(GameContextService service) {
		this.service = service;
	}

	/**
	 * This form leaves service null, so it must be assigned before any step that reads
	 * context.service runs.
	 */
	public LoadingContext() {
	}

}
