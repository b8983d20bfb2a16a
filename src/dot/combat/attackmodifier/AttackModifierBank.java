/*
 * Single shared registry of attack modifiers keyed by string; the private constructor leaves
 * instance as the only one.
 */
package dot.combat.attackmodifier;

import dot.data.Bank;

public class AttackModifierBank extends Bank<String, AttackModifier> {

    public static AttackModifierBank instance = new AttackModifierBank();

    private AttackModifierBank() {
    }
}
