/*
 * Rebuilds an entity's layered human sprite from its body and equipment, then pushes the result
 * into its direction and render components. It needs equipment, sprite body and sprite direction
 * components, and returns without changing anything if any of them is missing.
 */
package dot.interaction;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.render.systems.LayeredSprite;
import dot.render.systems.SpriteBuilderService;
import dot.services.placement.EntityPlacerService;

public class SpriteRefreshService {

    private final GameContextService service;

    public SpriteRefreshService(GameContextService gameContextService) {
        this.service = gameContextService;
    }

    public void refreshHumanSprite(Entity entity) {
        SpriteBuilderService spriteBuilderService = service.spriteBuilderService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        var equipment = entity.equipmentComponent;
        if (equipment == null) {
            return;
        }
        var spriteBodyComponent = entity.spriteBodyComponent;
        if (spriteBodyComponent == null) {
            return;
        }
        var spriteDirection = entity.spriteDirectionComponent;
        if (spriteDirection == null) {
            return;
        }

        // One build yields both facings and the equipment animations; the attack animation is
        // built separately from the equipment.
        LayeredSprite layeredSprite = spriteBuilderService.execute(entity, spriteBodyComponent);

        spriteDirection.rightImage = layeredSprite.rightImage;
        spriteDirection.leftImage = layeredSprite.leftImage;
        spriteDirection.equipmentAnimations = layeredSprite.equipmentAnimations;
        spriteDirection.attackAnimation = spriteBuilderService.getAttackAnimation(entity, equipment, spriteBodyComponent);

        // The shown image follows the last facing, so a refresh does not flip the sprite.
        if (spriteDirection.lastDirectionRight) {
            entity.imageRenderComponent.setImage(layeredSprite.rightImage);
        } else {
            entity.imageRenderComponent.setImage(layeredSprite.leftImage);
        }

        // Runs after spriteDirection already holds the newly built equipment animations.
        entityPlacerService.refreshEquipmentAnimations(entity);
    }

}
