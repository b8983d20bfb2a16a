/*
 * Places a rectangle of player-only trigger entities that fire immediate effects. The first two
 * overloads wrap an effect key or a single reference into a one-item list and delegate to the
 * third, which offsets the room-local rectangle to absolute tiles and adds one entity per tile to
 * map.placedEntities.
 */
package modules.factions.durankirefugees.decorators;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TriggerComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.events.MapGenContext;

import dalrovel.map.MapArea;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.UUID;

public class TriggerTileUtility {

    public static void setTriggerTiles(String immediateEffectKey, MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int width, int height) {
        // The key is looked up in the shared ImmediateEffectBank; TempleTreasureTrap passes
        // "OpenOgreCage".
        ImmediateEffect effect = ImmediateEffectBank.instance.get(immediateEffectKey);
        ImmediateEffectReference effectReference = new ImmediateEffectReference(effect);

        ArrayList<ImmediateEffectReference> effects = new ArrayList<>();
        effects.add(effectReference);

        setTriggerTiles(effects, map, room, topLeftX, topLeftY, width, height);
    }

    public static void setTriggerTiles(ImmediateEffectReference effect, MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int width, int height) {
        ArrayList<ImmediateEffectReference> effects = new ArrayList<>();
        effects.add(effect);
        setTriggerTiles(effects, map, room, topLeftX, topLeftY, width, height);
    }

    public static void setTriggerTiles(ArrayList<ImmediateEffectReference> effects, MapGenContext map, MapRoom room, int topLeftX, int topLeftY, int width, int height) {

        // Offsets are room-local; adding x1 and y1 makes the area absolute, matching the positions
        // stored on each entity.
        MapArea openDoorTriggerArea = new MapArea(room.mapArea().x1() + topLeftX, room.mapArea().y1() + topLeftY, width, height);

        GameContextService service = GameContextService.serviceLocator;
        UUID uuid = UUID.randomUUID();
        // One random reference per call, shared by every tile it places, so a strip's tiles carry
        // a common eventRemoveReference that differs from other calls'.
        String eventReference = uuid.toString();

        // The bounds stop before x2 and y2, so with x2 and y2 one past the area a width of 5 and
        // height of 1 yields five entities, as in the treasure room's strips.
        for (int x = openDoorTriggerArea.x1(); x < openDoorTriggerArea.x2(); x++) {
            for (int y = openDoorTriggerArea.y1(); y < openDoorTriggerArea.y2(); y++) {
                Entity entity = new Entity();
                entity.mapSpatialComponent = new MapSpatialComponent();
                entity.mapSpatialComponent.position = new Vector2D(x, y);

                entity.triggerComponent = new TriggerComponent();
                entity.triggerComponent.eventRemoveReference = eventReference;
                entity.triggerComponent.isPlayerOnly = true;

                // Conversion runs inside the loop, once per tile, rather than once for the whole
                // call.
                ArrayList<ConditionalImmediateEffect> conditionals = service.immediateEffectService.convertToConditional(effects);

                entity.triggerComponent.conditionalEffects.addAll(conditionals);
                map.placedEntities.add(new PlacedEntity(entity, x, y));
            }
        }
    }
}
