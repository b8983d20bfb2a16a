package dot.interaction.tileeffect;

/**
 * A command that can also produce TileEffect instances, so one implementation both defines and
 * runs the effect.
 */
public interface TileEffectFactory extends TileEffectCommand {

    /**
     * Should return an instance of {@link TileEffect} with any instance data needed
     *
     * @return new {@link TileEffect} instance
     */
    TileEffect create();
}
