/*
 * Lets a chain step wait on an animation: the step counts as finished exactly when the wrapped
 * AnimationHandler reports it is done.
 */
package dot.combat.animation.chaining;

import dot.chaining.results.ChainItemResult;

import dalrovel.graphics.AnimationHandler;

public class AnimationChainItemResult implements ChainItemResult {

    private final AnimationHandler animationHandler;

    public AnimationChainItemResult(AnimationHandler animationHandler) {
        this.animationHandler = animationHandler;
    }

    @Override
    public boolean isFinished() {
        return animationHandler.isFinished();
    }
}
