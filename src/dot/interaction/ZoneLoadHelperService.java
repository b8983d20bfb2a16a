/*
 * Helps move entities between a map zone and the live game. It switches the player's look between
 * an overworld icon and a dungeon sprite. It strips render state before a zone is saved, and
 * copies the kept entities into the zone's list. After a load, it gives features and creatures
 * their renderers back. All steps except saveEntitiesToZone leave the player entity untouched.
 */
package dot.interaction;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.render.systems.SpriteBuilderService;
import dot.services.door.DoorService;

import dalrovel.graphics.SpriteImage;

import java.util.ArrayList;

public class ZoneLoadHelperService {
  private final GameContextService service;

  public ZoneLoadHelperService(GameContextService gameContextService) {
    this.service = gameContextService;
  }

  public void setPlayerRenderForOverworld() {
    Entity player = service.player;
    // The overworld icon replaces the player's image render component; the shape render component
    // is left as it is.
    SpriteImage playerIcon = ImageBank.instance.getSpriteImage("overworld_icon");

    player.imageRenderComponent = new ImageRenderComponent(playerIcon);
  }

  public void setPlayerRenderForDungeon() {
    Entity player = service.player;
    SpriteBuilderService spriteBuilderService = service.spriteBuilderService;
    SpriteRefreshService spriteRefreshService = service.spriteRefreshService;

    // Clears the shape renderer and sets a blank image component. refreshHumanSprite then fills
    // that component, so the blank one has to exist first.
    player.shapeRenderComponent = null;
    player.imageRenderComponent = new ImageRenderComponent();
    spriteRefreshService.refreshHumanSprite(player);
  }

  /**
   * Every non-player entity loses its shape renderer. Only entities whose render save context sets
   * recreateOnLoad also lose their animation, custom, image, timer and sprite-direction
   * components. Those are rebuilt on load.
   */
  public void clearGraphics(ArrayList<Entity> entities) {

    for (Entity entity : entities) {
      if (entity.isPlayer())
        continue;

      entity.shapeRenderComponent = null;

      if (entity.renderSaveContextComponent != null) {
        if (entity.renderSaveContextComponent.recreateOnLoad) {
          entity.animationRenderComponent = null;
          entity.customRendererComponent = null;
          entity.imageRenderComponent = null;
          entity.timerComponent = null;
          entity.spriteDirectionComponent = null;
        }
      }
    }
  }

  public void saveEntitiesToZone(MapZone zone, ArrayList<Entity> entities) {
    // The zone's old list is cleared first, so it ends up holding only what passes the filters
    // below, not a merge with earlier saves.
    zone.entities.clear();

    // all transferrable entities
    for (Entity entity : entities) {
      if (entity.isPlayer()) {
        continue;
      }

      if (entity.neverSave) {
        continue;
      }

      // Any entity still holding a timer is left out of the zone. This includes the throwaway
      // timer entities made by TimerService.
      if (entity.timerComponent != null) {
        continue;
      }

      if (entity.isRemoved) {
        continue;
      }

      zone.entities.add(entity);
    }
  }

  /**
   * Runs after a zone's entities come back. Features get a feature renderer and creatures a
   * monster renderer; other entities are left alone. The continue after the feature case means an
   * entity that is both a feature and a creature gets only the feature renderer.
   */
  public void prepareUnloadedEntities(ArrayList<Entity> entities) {
    EntityCreationService entityCreationService = service.entityCreationService;
    DoorService doorService = service.doorService;

    for (Entity entity : entities) {
      if (entity.isFeature()) {
        entityCreationService.addFeatureRenderer(entity);
        continue;
      }

      if (entity.isCreature()) {
        entityCreationService.addMonsterRenderer(entity);
        continue;
      }
    }
  }
}
