/*
 * Holds a pair of sprite images, one left and one right, plus a list of equipment animation
 * contexts. The list reference is fixed, but either image can be replaced.
 */
package dot.render.systems;

import dot.render.AnimationContext;

import dalrovel.graphics.SpriteImage;

import java.util.ArrayList;

public class LayeredSprite
{
    public SpriteImage leftImage;
    public SpriteImage rightImage;
    public final ArrayList<AnimationContext> equipmentAnimations;
    
    public LayeredSprite(SpriteImage leftImage,
                         SpriteImage rightImage,
                         ArrayList<AnimationContext> equipmentAnimations)
    {
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.equipmentAnimations = equipmentAnimations;
    }
}
