/*
 * A chain step that spawns an attack animation entity at the target position, then makes the chain
 * wait. The wait is the selected attack animation's total time minus its hit splash offset, so the
 * chain resumes that much before the animation ends.
 */
package dot.combat.animation.chaining;

import dot.GameContextService;
import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.CountdownChainItemResult;
import dot.engine.component.Entity;
import dot.render.AnimationContext;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class AttackAnimationChainItem extends ActionChainItem {

    private final AnimationContext animationContext;
    private final GameContextService service;
    private final Entity attacker;
    private final MapPosition targetPosition;
    private final String name;
    private final MapSize size;

    public AttackAnimationChainItem(String name, GameContextService service, AnimationContext animationContext, Entity attacker, MapPosition targetPosition, MapSize size) {
        this.service = service;
        this.animationContext = animationContext;
        this.attacker = attacker;
        this.targetPosition = targetPosition;
        this.size = size;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ChainItemResult execute() {
        var entityCreationService = service.entityCreationService;
        var entityPlacerService = service.entityPlacerService;
        var animationEntity = entityCreationService.createAnimation(animationContext, attacker, targetPosition, size);
        // The animation entity is placed before the wait starts; the returned countdown result,
        // not the animation itself, decides when the chain continues.
        entityPlacerService.placeSimpleEntity(animationEntity, true);

        // Create pauze for attack animation + hit splash
        var animationHandler = animationEntity.animationRenderComponent.animationHandler;
        // The animation is selected again from the context for the same attacker and target to
        // read its timing; e.g. total time 1.0 with offset 0.3 gives a wait of 0.7.
        var animation = animationContext.selectAttackAnimation(attacker, targetPosition);
        var totalAnimationTime = animation.getTotalTime();
        var hitSplashOffset = animation.hitSplashOffSet;
        var waitTime = totalAnimationTime - hitSplashOffset;

        return new CountdownChainItemResult(service, waitTime);
    }
}
