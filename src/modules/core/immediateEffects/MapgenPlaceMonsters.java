/*
 * Runs the dungeon's monster-placement map event from the effect system, against a MapGenContext
 * passed in the params under "mapGenContext".
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;

import modules.dungeon.mapEvents.PlaceMonstersMapEvent;

public class MapgenPlaceMonsters implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MapgenPlaceMonsters", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity source, Params params) {
        // Retrieve the MapGenContext object.
        var context = params.getObject("mapGenContext", MapGenContext.class);
        // Without that context an error is logged and the effect fails before any event is built.
        if (context == null) {
            Logger.logError("Failed to get MapGenContext object for MapgenPlaceMonsters.");
            return false;
        }

        // Call the PlaceMonsters mapgen event logic.
        var placeMonstersFactory = new PlaceMonstersMapEvent();
        // A fresh event is created on each call from this effect's own params, so its settings
        // come straight from them.
        var placeMonsters = placeMonstersFactory.create(params);
        placeMonsters.execute(gameContextService, context);

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }
}
