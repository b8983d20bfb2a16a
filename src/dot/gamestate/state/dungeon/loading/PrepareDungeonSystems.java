/*
 * Sets up the engine systems for a dungeon session. start puts a new render context and a new game
 * system manager onto the shared LoadingContext and clears the systems held by the EntityManager
 * singleton. It then adds a render system, a timer system and an animation system to the new
 * manager, in that order.
 */
package dot.gamestate.state.dungeon.loading;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.GameSystemManager;
import dot.engine.RenderContext;
import dot.engine.systems.AnimationSystem;
import dot.engine.systems.TimerSystem;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.render.systems.DungeonRenderSystem;

public class PrepareDungeonSystems implements Loadable {

    private final GameContextService service;

    public PrepareDungeonSystems(GameContextService service) {
        this.service = service;
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading");
    }

    /**
     * Creates render, timer, and animation systems for the dungeon session.
     */
    @Override
    public void start(LoadingContext context) {
        // The render system below is built with this same render context, so later steps reading
        // context.renderContext get the one it was given.
        context.renderContext = new RenderContext();
        context.gameSystemManager = new GameSystemManager();
        EntityManager.instance.clearSystems();

        DungeonRenderSystem renderSystem = new DungeonRenderSystem(this.service, context.renderContext);
        context.gameSystemManager.addSystem(renderSystem);

        TimerSystem timerSystem = new TimerSystem(this.service);
        context.gameSystemManager.addSystem(timerSystem);

        AnimationSystem animationSystem = new AnimationSystem(this.service);
        context.gameSystemManager.addSystem(animationSystem);
    }

}
