/*
 * Singleton registry of TriggerDefinition objects keyed by string, used to rebuild ActiveTrigger
 * inputs.
 */
package dot.interaction.triggers;

import dot.data.Bank;

public class TriggerDefinitionBank extends Bank<String, TriggerDefinition> {
    public static TriggerDefinitionBank instance = new TriggerDefinitionBank();

    private TriggerDefinitionBank() {
    }
}
