/*
 * Singleton registry of Condition objects keyed by their string key.
 */
package dot.interaction.triggers.conditions;

import dot.data.Bank;

public class ConditionBank extends Bank<String, Condition> {
    public static ConditionBank instance = new ConditionBank();
}
