/*
 * Groups the optional visuals for an item: left and right equip sprites, an arms body part
 * override, a stance, a stance equip sprite, an animation context and a physique. Each is null
 * until set.
 */
package dot.data.items;

import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.stances.StanceData;
import dot.data.stancesprites.StanceSpriteData;
import dot.render.AnimationContext;

import dalrovel.graphics.SpriteImage;

public class ItemDataSpriteOption {
    public SpriteImage leftEquipSprite = null;

    public SpriteImage rightEquipSprite = null;

    public SpriteBodypartData armsBodyOverride = null;

    public StanceData stanceSprite = null;

    public StanceSpriteData stanceEquipSprite = null;

    public AnimationContext animation = null;
    
    public SpriteBodypartPhysique physique = null;
}
