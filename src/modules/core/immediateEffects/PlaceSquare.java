/*
 * Fills a square of features centred on the entity, "hex" by default, and can give each new
 * feature an alignment. execute walks the square and skips tiles that are out of bounds or
 * blocked. tryPlaceHex skips tiles that already hold a feature whose key starts with the type, and
 * setAlignment attaches the alignment looked up by key to each new entity. checkRequirements
 * declares only the "hex" feature as required.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;

public class PlaceSquare implements ImmediateEffectFactory, IHasRequirements {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceSquare", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        MapPosition position = entity.getMapPosition();
        TileMap map = service.activeMap;

        int size = params.getInt("size", 3);
        String type = params.getStr("type", "hex");
        String alignment = params.getStr("alignment", null);

        // Example: size 3 gives halfSize 1 and remainder 1, so offsets run -1..1; size 4 gives
        // halfSize 2 and remainder 0, so offsets run -2..1, and even squares reach one tile
        // further toward lower coordinates.
        int halfSize = (int)Math.floor(size / 2d);
        int remainder = size - halfSize - halfSize;

        for (int x = -halfSize; x < (halfSize + remainder); x++) {
            for (int y = -halfSize; y < (halfSize + remainder); y++) {
                int xCo = position.x + x;
                int yCo = position.y + y;
                // The bounds test comes first, so isBlocked is only asked about tiles on the map.
                if (!map.isInBounds(xCo, yCo) || map.isBlocked(xCo, yCo)) {
                    continue;
                }
                MapPosition hexPosition = new MapPosition(xCo, yCo);

                tryPlaceHex(service, hexPosition, alignment, type);
            }
        }

        return true;
    }

    private void tryPlaceHex(GameContextService service, MapPosition hexPosition, String alignment, String type) {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityCreationService entityCreationService = service.entityCreationService;
        MapRegionService mapRegionService = service.mapRegionService;

        List<Entity> entities = mapRegionService.getEntitiesAtPosition(hexPosition);
        for (Entity entityCompare : entities) {
            if (entityCompare.featureComponent == null) {
                continue;
            }
            // The prefix match stops stacking: any existing feature whose key begins with the
            // type, such as "hex" or a longer key starting with it, blocks placement on that tile.
            if (entityCompare.featureComponent.feature.key.startsWith(type)) {
                return;
            }
        }

        // The feature is looked up with Feature.get, not getSafe as the other lookups here do.
        Feature feature = Feature.get(type);
        Entity hexEntity = entityCreationService.feature(feature, hexPosition);
        entityPlacerService.placeSimpleEntity(hexEntity);
        // The alignment is applied after the entity is placed, so a failed alignment lookup still
        // leaves the feature in place.
        setAlignment(hexEntity, alignment);
    }

    private void setAlignment(Entity hexEntity, String alignment) {
        if (alignment == null) {
            return;
        }

        AlignmentData alignmentType = AlignmentBank.instance.getSafe(alignment);
        // An unknown alignment key is only logged, and the feature stays without an alignment
        // component.
        if (alignmentType == null) {
            Logger.information("Failed to find alignment " + alignment);
            return;
        }

        hexEntity.alignmentComponent = new AlignmentComponent(alignmentType.id);
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return JavaScanner.M("Place Hex");
    }

    @Override
    public void checkRequirements() {
        // Only "hex" is declared, whatever the "type" parameter later names.
        Feature.checkRequirement("hex");
    }
}
