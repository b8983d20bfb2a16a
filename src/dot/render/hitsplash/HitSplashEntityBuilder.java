/*
 * Builds the short-lived entity that shows a hit splash over a struck entity. It places the entity
 * at the target's center, attaches a timed animation, and renders the image at the current zoom.
 * Miss, counter, parry and deflect results get a text image; every other result gets a
 * damage-number image. It then claims a free hit-splash slot on the target's life component,
 * stores the entity there, and uses the slot to push the image diagonally, so splashes in
 * different slots land apart.
 */
package dot.render.hitsplash;

import dot.GameContextService;
import dot.camera.ZoomSettings;
import dot.combat.HitSplashAnimation;
import dot.combat.HitSplashType;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TimerComponent;
import dot.render.EntityBuilder;

import dalrovel.Utils;
import dalrovel.graphics.SpriteImage;
import dalrovel.physics.Vector2D;

public class HitSplashEntityBuilder implements EntityBuilder {
    private final Entity hitEnemy;
    private final int damage;
    private final HitSplashType hitType;
    private final boolean isCrit;
    private final ZoomSettings zoomSettings;
    /**
     * Public flag read by execute; set it before calling execute to get the longer 1.1 duration.
     */
    public boolean isSlow;

    public HitSplashEntityBuilder(Entity hitEnemy, int damage, HitSplashType hitType, boolean isCrit, ZoomSettings zoomSettings) {
        this.hitEnemy = hitEnemy;
        this.damage = damage;
        this.hitType = hitType;
        this.isCrit = isCrit;
        this.zoomSettings = zoomSettings;
        this.isSlow = false;
    }

    @Override
    public Entity execute() {
        Entity entity = new dot.engine.component.Entity();
        entity.mapSpatialComponent = new MapSpatialComponent();
        // Placed half a map unit left of the target's center; the image offset set below adds a
        // further pixel displacement.
        entity.mapSpatialComponent.position = hitEnemy.getCenterPosition().add(-0.5, 0);
        entity.mapSpatialComponent.size = new Vector2D(0.5, 0.5);
        entity.mapSpatialComponent.overTop = true;

        float time = 0.9f;
        // Self and countered splashes last 1.1 instead of 0.9, just like slow ones.
        if (this.isSlow || hitType == HitSplashType.Self
                || hitType == HitSplashType.Countered) {
            time = 1.1f;
        }

        double mapOffsetX = 0.3, mapOffsetY = -.65;
        HitSplashAnimation animation = new HitSplashAnimation(time, hitEnemy);
        entity.timerComponent = new TimerComponent(animation, true);

        // Only the four named result types produce localized text; every other type, including
        // ordinary hits, falls through to the damage image.
        boolean isText = false;
        String text = "";
        if (hitType == HitSplashType.Miss) {
            text = GameContextService.L(
                "miss",
                GameContextService.LocalizationDescription.__description__("Combat overhead text of an attack missing."),
                new Object[]{});
            isText = true;
        } else if (hitType == HitSplashType.Countered) {
            text = GameContextService.L(
                "counter",
                GameContextService.LocalizationDescription.__description__("Combat overhead text of an attack being countered."),
                new Object[]{});
            isText = true;
        } else if (hitType == HitSplashType.Parried) {
            text = GameContextService.L(
                "parry",
                GameContextService.LocalizationDescription.__description__("Combat overhead text of an attack being parried."),
                new Object[]{});
            isText = true;
        } else if (hitType == HitSplashType.Deflect) {
            text = GameContextService.L(
                "deflect",
                GameContextService.LocalizationDescription.__description__("Combat overhead text of an attack being deflected."),
                new Object[]{});
            isText = true;
        }

        if (isText) {
            HitSplashTextImageBuilder builder = new HitSplashTextImageBuilder(text, hitType);
            SpriteImage spriteImage = SpriteImage.loadFromRenderer(zoomSettings, builder);
            entity.imageRenderComponent = new ImageRenderComponent(spriteImage);

        } else {
            HitSplashDamageImageBuilder builder = new HitSplashDamageImageBuilder(damage, hitType, isCrit);
            SpriteImage spriteImage = SpriteImage.loadFromRenderer(zoomSettings, builder);
            entity.imageRenderComponent = new ImageRenderComponent(spriteImage);
        }
        
        // Registers the splash on the target as a side effect of building it, so the target's slot
        // array references this entity before it is returned.
        int selectedPosition = hitEnemy.lifeComponent.getVacantHitSplashPosition();
        hitEnemy.lifeComponent.hitSplashes[selectedPosition] = entity;
        double pushAmt = 0.3;
        // Slots 1 to 4 push the offset 0.3 map units toward one of the four diagonals; any other
        // slot keeps the base offset of 0.3 and -0.65.
        switch (selectedPosition) {
            case 1: {
                mapOffsetX -= pushAmt;
                mapOffsetY -= pushAmt;
                break;
            }
            case 2: {
                mapOffsetX += pushAmt;
                mapOffsetY -= pushAmt;
                break;
            }
            case 3: {
                mapOffsetX -= pushAmt;
                mapOffsetY += pushAmt;
                break;
            }
            case 4: {
                mapOffsetX += pushAmt;
                mapOffsetY += pushAmt;
                break;
            }
        }

        // Map units become pixels at 48 per unit before world scaling. The base offset gives 14.4
        // and -31.2, and slot 1 gives 0 and -45.6.
        int xCo = Utils.worldScale(mapOffsetX * 48);
        int yCo = Utils.worldScale(mapOffsetY * 48);
        entity.imageRenderComponent.imageOffset = new Vector2D(xCo, yCo);
        return entity;
    }
}
