/*
 * Runs every start-turn proc that applies to the player, in priority order, and stops movement
 * processing if any of them left the player dead. The proc list is built lazily from the global
 * bank and cached on this instance, so it is filtered and sorted only once. When performance
 * logging is enabled, each proc is timed on its own and reported under its key.
 */
package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.Logger;
import dot.data.debug.GameSettings;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcStartTurnBank;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

import dalrovel.SimpleTimer;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class HandleTurnStartProcs implements StartTurnAction {

    private final GameContextService service;
    /**
     * Null until the first execute; after that, later changes to the bank are not reflected here.
     */
    private List<EntityProcStartTurn> _turnStartProcsCache;

    public HandleTurnStartProcs(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(StartTurnContext context) {
        var player = service.player;

        var turnStartProcs = getTurnStartProcs();

        // for tools -> performance
        SimpleTimer timer = null;
        var shouldLog = GameSettings.logPerformanceAll;
        if (shouldLog) {
            timer = new SimpleTimer();
        }

        for (var turnStartProc : turnStartProcs) {
            if (shouldLog) timer.start();

            turnStartProc.execute(player);

            if (shouldLog) {
                timer.end();
                Logger.performance("STP", turnStartProc.key, timer, 0.01);
            }
        }

        // Any start-turn proc might kill the player.
        // If so, stop all normal movement processing.
        if (player.isDead()) {
            context.stopMovementProcessing = true;
        }
    }

    private List<EntityProcStartTurn> getTurnStartProcs() {
        if (_turnStartProcsCache != null) return _turnStartProcsCache;

        // Lower priority values run first; ties keep the stream's encounter order.
        var turnStartProcs = EntityProcStartTurnBank.instance.items.values().stream()
                .filter(x -> x.runFullTurn) // only procs flagged to run on a full turn
                .filter(x -> x.type != EntityProcType.MonstersOnly)
                .sorted(Comparator.comparingInt(x -> x.priority))
                .collect(Collectors.toList());

        _turnStartProcsCache = turnStartProcs;

        return _turnStartProcsCache;
    }
}
