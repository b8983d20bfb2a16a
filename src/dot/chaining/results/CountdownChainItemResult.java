/*
 * Chain step result that finishes once a countdown timer, registered on its own entity, runs out.
 */
package dot.chaining.results;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.TimerComponent;

import dalrovel.CountdownTimer;

public class CountdownChainItemResult implements ChainItemResult {
    private final CountdownTimer countdown;

    public CountdownChainItemResult(GameContextService context, int milliseconds){
        Entity timerEntity = new Entity();
        // Milliseconds are converted to seconds for the timer, e.g. 1500 becomes 1.5.
        CountdownTimer timer = new CountdownTimer(milliseconds / 1000.0);
        timerEntity.timerComponent = new TimerComponent(timer, true);
        // The timer goes into the game through the entity placer, and this object keeps only a
        // reference to poll.
        context.entityPlacerService.placeSimpleEntity(timerEntity);
        this.countdown = timer;
    }

    @Override
    public boolean isFinished() {
        return countdown == null ? false :
                countdown.isFinished();
    }
}
