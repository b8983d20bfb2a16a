package dot.interaction.tileeffect;

/**
 * Use this to create tile effects
 */
public class TileEffect {

    /**
     * The key is what TileEffectReference writes when serializing, so it must match the key used
     * to look the effect up in TileEffectBank.
     */
    public String key;
    public TileEffectCommand command;

    public TileEffect(String key, TileEffectCommand command) {
        this.key = key;
        this.command = command;
    }
}
