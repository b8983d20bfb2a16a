/*
 * Abstract serializable base for per-entity behaviours. Subclasses supply update and the current
 * state name. getActionCost reads the owner's map behavior action time and falls back to 100 when
 * the owner has no such component.
 */
package modules.core.behaviors;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

import java.io.Serializable;

public abstract class Behaviour implements Serializable
{
    private static final long serialVersionUID = -3124627711895894040L;

    /**
     * Update behaviour.
     */
    public abstract boolean update(GameContextService gameContext, Entity owner);

    public abstract String getCurrentState();

    public double getActionCost(Entity owner)
    {
        MapBehaviorComponent mapBehaviorComponent = owner.mapBehaviorComponent;
        if(mapBehaviorComponent == null) { return 100.0; }

        return mapBehaviorComponent.getActionTime();
    }
}
