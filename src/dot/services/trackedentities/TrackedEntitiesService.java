/*
 * Keeps a list of child entities on a parent's map spatial component so that the children follow
 * the parent around the map. placeTrackedEntity registers and places a child,
 * updateTrackedEntityPositions moves every live child by the parent's movement delta, and
 * removeTrackedAnimationByKey takes out the first child playing a given animation. The list is
 * created lazily and set back to null once it empties, so every reader checks for null first.
 * addTrackedAnimationByKey builds an animation entity above the parent and registers it through
 * placeTrackedEntity.
 */
package dot.services.trackedentities;

import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.engine.EntityManager;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.render.AnimationContext;

import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class TrackedEntitiesService {
    private final GameContextService service;

    public TrackedEntitiesService(GameContextService service){
        this.service = service;
    }

    /**
     * A parent without a spatial component only gets a log message and the child is neither
     * registered nor placed. The child is flagged neverSave before placement.
     */
    public void placeTrackedEntity(Entity parent, Entity trackedEntity, boolean showImmediately){

        var entityPlacerService = service.entityPlacerService;

        var spatial = parent.mapSpatialComponent;
        if (spatial == null) { Logger.information("Attempt to place a tracked entity on an entity that has no spatial component"); return; }
        if (spatial.trackingEntities == null) { spatial.trackingEntities = new ArrayList<>(); }

        spatial.trackingEntities.add(trackedEntity);
        trackedEntity.neverSave = true;
        entityPlacerService.placeSimpleEntity(trackedEntity, showImmediately);
    }

    /**
     * xShift and yShift are a delta, not a position, so each child keeps its own offset from the
     * parent. Children without a spatial component stay in the list but are not moved.
     */
    public void updateTrackedEntityPositions(Entity parent, double xShift, double yShift){
        if (parent == null) { return; }

        MapSpatialComponent spatial = parent.mapSpatialComponent;
        if (spatial == null) { return; }

        ArrayList<Entity> trackingEntities = spatial.trackingEntities;
        if (trackingEntities == null) { return; }

        for (Entity trackingEntity : trackingEntities) {
            if (trackingEntity.isRemoved) { continue; }
            if (trackingEntity.mapSpatialComponent == null) { continue; }
            trackingEntity.mapSpatialComponent.position.addMe(xShift, yShift);
        }

        // Pruning runs after the loop rather than inside it, because removing from the list during
        // the for-each would throw ConcurrentModificationException.
        trackingEntities.removeIf(e -> e.isRemoved);
        if (trackingEntities.isEmpty()) { spatial.trackingEntities = null; }
    }

    /**
     * Matches on the active animation only, so a child currently playing a different animation is
     * not found. Only the first match is removed. It is taken out of the list, and the list is
     * nulled if empty, before the entity itself is removed.
     */
    public void removeTrackedAnimationByKey(Entity parent, String animationKey){

        var entityPlacerService = service.entityPlacerService;

        if (parent == null) { return; }

        MapSpatialComponent spatial = parent.mapSpatialComponent;
        if (spatial == null) { return; }

        ArrayList<Entity> trackingEntities = spatial.trackingEntities;
        if (trackingEntities == null) { return; }

        Entity animationEntity = null;
        for (Entity trackingEntity : trackingEntities) {
            AnimationRenderComponent animationRenderComponent = trackingEntity.animationRenderComponent;
            if (animationRenderComponent == null) { continue; }

            AnimationHandler animationHandler = animationRenderComponent.animationHandler;
            if (animationHandler == null) { continue; }

            Animation activeAnimation = animationHandler.getActiveAnimation();
            if (activeAnimation == null) { continue; }
            if (activeAnimation.key.equals(animationKey) == false) { continue; }
            animationEntity = trackingEntity;
            break;
        }

        if (animationEntity == null) { return; }

        trackingEntities.remove(animationEntity);
        if (trackingEntities.isEmpty()) { spatial.trackingEntities = null; }
        entityPlacerService.removeEntity(animationEntity);
    }

    /**
     * Drops the tracking list of every entity known to EntityManager. The child entities
     * themselves are not removed, only the references to them.
     */
    public void clearAllTrackedEntityReferences(){
        ArrayList<Entity> entityList = EntityManager.instance.getEntities();
        for (Entity entity : entityList) {
            MapSpatialComponent mapSpatialComponent = entity.mapSpatialComponent;
            if (mapSpatialComponent == null) { continue; }
            if (mapSpatialComponent.trackingEntities == null) { continue; }

            mapSpatialComponent.trackingEntities.clear();
            mapSpatialComponent.trackingEntities = null;
        }
    }

    /**
     * An unknown animation key makes this return without creating anything. The child starts at
     * the parent's position and is drawn over the top and shown immediately.
     */
    public void addTrackedAnimationByKey(Entity parent, String animationKey){
        var entityCreationService = service.entityCreationService;
        var cameraManager = service.cameraManager;
        var entityRenderService = service.entityRenderService;

        AnimationContext animation = ImageBank.instance.getAnimationSafe(animationKey);
        if (animation == null) { return; }

        Vector2D position = parent.getPosition();
        int zoomLevel = cameraManager.zoomLevel;

        // The vertical offset is 1.25 tiles in pixels, minus the animation height at the current
        // zoom, plus the parent's sprite overhead offset. For example 40 − 32 + 0 gives 8 pixels
        // added to the animation offset.
        Vector2D offSet = new Vector2D(0,0);
        // y
        offSet.y += cameraManager.convertTileSizeToPixelSize(1.25);
        double animationHeight_pixel = animation.getAnimationPixelHeight(zoomLevel);
        offSet.y -= animationHeight_pixel;
        int entityOffset_pixel = entityRenderService.getSpriteOverheadOffset(parent);
        offSet.y += entityOffset_pixel;

        Entity animationEntity = entityCreationService.animation(animation, null, position);
        animationEntity.mapSpatialComponent.overTop = true;
        animationEntity.imageRenderComponent.animationOffset.addMe(offSet);

        placeTrackedEntity(parent, animationEntity, true);
    }

}
