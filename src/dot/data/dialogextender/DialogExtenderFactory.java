package dot.data.dialogextender;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.engine.component.Entity;

/**
 * A factory that is responsible for constructing an instance of a npcDialog extender.
 */
public abstract class DialogExtenderFactory {

    /**
     * A key for persisting this instance.
     */
    public String key;

    /**
     * Create an instance of the npcDialog extender data object.
     * @param key The key for persisting this extender to the bank.
     */
    public DialogExtenderFactory(String key) {
        // Stored as given; this constructor does not reject a null or repeated key.
        this.key = key;
    }

    /**
     * Create an instance of the npcDialog extender instance.
     * This is implemented by every implementation of this factory.
     * @return A npcDialog extender instance.
     */
    public abstract DialogExtender create(GameContextService gameContext, Entity npc);

}
