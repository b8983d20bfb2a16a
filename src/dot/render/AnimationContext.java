/*
 * Holds an attack animation set and chooses between its standard, left and right animations from
 * where the attacker stands relative to the defender. The entity-based methods read the attacker's
 * map position, or null for a null attacker, and pass it to the position-based forms. A
 * non-directional context always gets the standard animation. A directional one gets right when
 * the defender lies strictly to the right, and left otherwise, including when the attacker
 * position is null. Height and first-frame lookups let callers size or preview the set without
 * choosing a direction.
 */
package dot.render;

import dot.engine.component.Entity;

import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.AnimationHandler;
import dalrovel.graphics.SpriteImage;
import dalrovel.map.MapPosition;

public class AnimationContext{
    public String key;
    public Animation standard;
    public Animation left;
    public Animation right;
    public boolean isDirectional;

    public Animation selectAttackAnimation(Entity attacker, MapPosition defenderPosition){

        MapPosition attackerPosition = null;
        if(attacker != null){
            attackerPosition = attacker.getMapPosition();
        }

        return this.selectAttackAnimationFromPosition(attackerPosition, defenderPosition);
    }

    /**
     * Example: attacker x=3 and defender x=5 gives right, while equal x values fall to left.
     * defenderPosition must not be null once the context is directional and the attacker position
     * is known.
     */
    public Animation selectAttackAnimationFromPosition(MapPosition attackerPosition, MapPosition defenderPosition){

        if(!this.isDirectional){
            return this.standard;
        }

        if(attackerPosition == null){
            return this.left;
        }

        if(defenderPosition.x > attackerPosition.x){
            return this.right;
        }
        else{
            return this.left;
        }

    }

    public AnimationHandler.AnimationType getAnimationDirection(Entity attacker, MapPosition defenderPosition){

        MapPosition attackerPosition = null;
        if(attacker != null){
            attackerPosition = attacker.getMapPosition();
        }

        return this.getAnimationDirectionFromPosition(attackerPosition, defenderPosition);
    }


    /**
     * Uses the same tests as selectAttackAnimationFromPosition, so the type it returns names the
     * animation that method would pick for the same positions.
     */
    public AnimationHandler.AnimationType getAnimationDirectionFromPosition(MapPosition attackerPosition, MapPosition defenderPosition){

        if(!this.isDirectional){
            return AnimationHandler.AnimationType.Standard;
        }

        if(attackerPosition == null){
            return AnimationHandler.AnimationType.Left;
        }

        if(defenderPosition.x > attackerPosition.x){
            return AnimationHandler.AnimationType.Right;
        }
        else{
            return AnimationHandler.AnimationType.Left;
        }
    }

    /**
     * Height comes from standard if it is set, otherwise from right. Left is never consulted, and
     * 0.0 is returned when neither is set.
     */
    public double getAnimationPixelHeight(int zoomLevel){

        if(this.standard != null){

            return this.standard.getAnimationPixelHeight(zoomLevel);
        }
        else if(this.right != null){

            return this.right.getAnimationPixelHeight(zoomLevel);
        }

        return 0.0;
    }

    public SpriteImage getFirstFrameSprite(){

        Animation anim = null;

        // Directional sets preview their right-facing animation, and the rest preview standard.
        if(this.isDirectional){
            anim = this.right;
        }
        else{
            anim = this.standard;
        }

        // Any missing link (no animation, zero frames, a null frame or a null sprite) gives null
        // rather than an exception.
        if(anim == null){
            return null;
        }

        if(anim.frameCount() == 0){
            return null;
        }

        AnimationFrame frame = anim.getFrame(0);

        if(frame == null){
            return null;
        }

        SpriteImage sprite = frame.sprite;

        if(sprite == null){
            return null;
        }

        return sprite;
    }
}
