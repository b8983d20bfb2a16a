/*
 * Loading step that builds a fresh RenderContext and GameSystemManager and stores them on the
 * LoadingContext. OverworldGameState.load() later takes both from there. Before adding the render,
 * timer and animation systems, it clears the systems held by EntityManager.
 */
package dot.gamestate.state.overworld.loading;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.GameSystemManager;
import dot.engine.RenderContext;
import dot.engine.systems.AnimationSystem;
import dot.engine.systems.TimerSystem;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.overworld.OverworldRenderSystem;

public class PrepareOverworldSystems implements Loadable {

	private final GameContextService service;

	public PrepareOverworldSystems(GameContextService service) {
		this.service = service;
	}

	@Override
	public String getDescription() {
		return JavaScanner.M("Loading");
	}

	@Override
	public void start(LoadingContext context) {
		context.renderContext = new RenderContext();
		context.gameSystemManager = new GameSystemManager();

		EntityManager.instance.clearSystems();

		// The render system gets the same RenderContext object that the game state later takes and
		// sets g on each frame.
		OverworldRenderSystem renderSystem = new OverworldRenderSystem(service, context.renderContext);
		context.gameSystemManager.addSystem(renderSystem);

		TimerSystem timerSystem = new TimerSystem(service);
		context.gameSystemManager.addSystem(timerSystem);

		AnimationSystem animationSystem = new AnimationSystem(service);
		context.gameSystemManager.addSystem(animationSystem);

	}

}
