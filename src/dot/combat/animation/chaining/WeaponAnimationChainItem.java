/*
 * A chain step that plays a weapon animation on the attacker itself, choosing the right or left
 * variant of a directional animation by the way the attacker last faced. It replaces the
 * attacker's animation render component, shows the active frame right away, and returns a
 * countdown that lets the chain continue at the hit splash point rather than at the animation's
 * end.
 */
package dot.combat.animation.chaining;

import dot.GameContextService;
import dot.chaining.ActionChainItem;
import dot.chaining.results.ChainItemResult;
import dot.chaining.results.CountdownChainItemResult;
import dot.engine.component.Entity;

import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.graphics.DirectionalAnimation;

public class WeaponAnimationChainItem extends ActionChainItem {

    private final DirectionalAnimation directionalAnimation;
    private final GameContextService service;
    private final Entity attacker;
    private final String name;

    public WeaponAnimationChainItem(String name, GameContextService service, DirectionalAnimation directionalAnimation, Entity attacker) {
        this.service = service;
        this.directionalAnimation = directionalAnimation;
        this.attacker = attacker;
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

        // Initiate weapon animation
        var spriteDirectionComponent = attacker.spriteDirectionComponent;
        Animation animation = null;
        // Standard is only a default: both branches below overwrite it with Right or Left.
        var animationType = AnimationHandler.AnimationType.Standard;

        // Determine weapon animation to use
        if (spriteDirectionComponent.lastDirectionRight) {
            animation = directionalAnimation.right;
            animationType = AnimationHandler.AnimationType.Right;
        } else {
            animation = directionalAnimation.left;
            animationType = AnimationHandler.AnimationType.Left;
        }

        // Any earlier animation render component on the attacker is replaced here.
        attacker.animationRenderComponent = entityCreationService.animationComponent(animation, animationType, attacker.imageRenderComponent.drawImage, false);
        var animationHandler = attacker.animationRenderComponent.animationHandler;
        var activeFrame = animationHandler.getActiveFrame();
        // Copies the handler's active frame to the image at once, so the new sprite shows from
        // this call on.
        attacker.imageRenderComponent.setImage(activeFrame.sprite);

        // Create pause for weapon
        var totalAnimationTime = animation.getTotalTime();
        var hitSplashOffset = animation.hitSplashOffSet;
        // E.g. a 0.8 total with a 0.2 hit splash offset waits 0.6 before the next chain item runs.
        var waitTime = totalAnimationTime - hitSplashOffset;
        return new CountdownChainItemResult(service, waitTime);
    }
}
