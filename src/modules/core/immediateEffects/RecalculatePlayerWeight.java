/*
 * Makes the player's inventory recompute its carried weight, with no params and no conditions.
 * Inventory changes can trigger it through the ImmediateEffect that create returns.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.items.PlayerInventory;

import dalrovel.Params;

public class RecalculatePlayerWeight implements ImmediateEffectFactory
{


    public RecalculatePlayerWeight()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("RecalculatePlayerWeight", this);
    }

    /**
     * Always returns true. The source entity and params are ignored, and the weight recalculation
     * is delegated entirely to PlayerInventory.
     */
    public boolean execute(GameContextService service, Entity source, Params params)
    {
        PlayerInventory playerInventory = service.playerInventory;
        playerInventory.recalculateWeight();
        return true;
    }

    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }


}
