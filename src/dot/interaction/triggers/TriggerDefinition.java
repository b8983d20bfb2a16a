/*
 * Holds a serializable trigger description: a key, an input reference, condition references,
 * effect references in outputs and alternative effects in elseActions, plus a stopOnEffectFail
 * flag. Public fields, the setter and the add methods fill it in, and the factory overload of
 * addOutput builds a reference before delegating to the plain one.
 */
package dot.interaction.triggers;

import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.triggers.conditions.ConditionReference;
import dot.interaction.triggers.input.TriggerInputReference;

import dalrovel.Params;

import java.io.Serializable;
import java.util.ArrayList;

public class TriggerDefinition implements Serializable {

    /**
     * Fixed so stored definitions keep deserializing; changing it makes earlier written forms fail
     * to load.
     */
    private static final long serialVersionUID = -944918304052522656L;

    public String key;

    public TriggerInputReference input;
    /**
     * The lists start empty, so ActiveTrigger.create can copy them even when nothing was added.
     */
    public ArrayList<ImmediateEffectReference> outputs = new ArrayList<>();
    public ArrayList<ImmediateEffectReference> elseActions = new ArrayList<>();
    public ArrayList<ConditionReference> conditions = new ArrayList<>();
    public boolean stopOnEffectFail;

    @Override
    public String toString() {
        // Shows only the key, so a null key prints "TriggerDefinition[null]".
        return "TriggerDefinition[" + key + "]";
    }

    public void setInput(TriggerInputReference input) {
        this.input = input;
    }

    public void addOutput(ImmediateEffectReference output) {
        // Appends without a duplicate check; adding one reference twice lists it twice.
        this.outputs.add(output);
    }

    public void addCondition(ConditionReference condition) {
        this.conditions.add(condition);
    }

    /**
     * Each call asks the factory for a fresh effect instance. The params object is stored as
     * passed, not copied.
     */
    public void addOutput(ImmediateEffectFactory immediateEffectFactory, Params effectParams) {
        ImmediateEffectReference ref = new ImmediateEffectReference();
        ref.type = immediateEffectFactory.create();
        ref.params = effectParams;
        // Goes through the single-argument overload, so the new reference lands in outputs, never
        // in elseActions.
        addOutput(ref);
    }

    public void addElse(ImmediateEffectReference elseAction) {
        this.elseActions.add(elseAction);
    }
}
