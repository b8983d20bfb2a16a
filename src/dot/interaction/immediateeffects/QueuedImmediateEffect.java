package dot.interaction.immediateeffects;

import dot.engine.component.Entity;

import dalrovel.Params;

/**
 * Used to queue immediate effects for later execution.
 * Used for post combat effects.
 */
public class QueuedImmediateEffect {
    public ImmediateEffectCommand command;
    public Params params;
    public Entity entity;
    /**
     * Read from the "hold" param, 0 when absent.
     */
    public int hold;
}
