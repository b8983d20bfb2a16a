/*
 * Singleton registry that maps string keys to TileEffect instances.
 */
package dot.interaction.tileeffect;

import dot.data.Bank;

public class TileEffectBank extends Bank<String, TileEffect> {
    public static TileEffectBank instance = new TileEffectBank();

    private TileEffectBank() {
    }
}
