/*
 * Single shared registry from keys to ImmediateEffect; the private constructor makes instance the
 * only one.
 */
package dot.interaction.immediateeffects;

import dot.data.Bank;

public class ImmediateEffectBank extends Bank<String, ImmediateEffect> {
    public static ImmediateEffectBank instance = new ImmediateEffectBank();

    private ImmediateEffectBank() {
    }
}
