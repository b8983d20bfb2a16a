/*
 * Runtime instance of a TriggerDefinition: it copies the definition's effect lists, owns a fresh
 * input object and runs effects when fired. subscribe hands this trigger to its input and
 * subscribes it. execute then tests the conditions and runs either the else actions or the outputs
 * through the ImmediateEffectService. Only the definition key is used to rebuild the transient
 * input after deserialization. The rebuilt input is not subscribed until subscribe is called.
 */
package dot.interaction.triggers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.immediateeffects.execution.EffectExecutionResultStatus;
import dot.interaction.triggers.conditions.ConditionReference;
import dot.interaction.triggers.input.TriggerInput;

import dalrovel.Params;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ActiveTrigger implements Serializable {

    private static final long serialVersionUID = 5852525902253843518L;

    public String definitionKey;
    /**
     * Transient and rebuilt from the definition on read; it stays null if the key no longer
     * resolves.
     */
    public transient TriggerInput input;
    public ArrayList<ImmediateEffectReference> outputs;
    public ArrayList<ConditionReference> conditions;
    private ArrayList<ImmediateEffectReference> elseActions;
    /**
     * When true, the first effect returning Fail stops the rest of the current list.
     */
    private boolean stopOnEffectFail;

    /**
     * Each list is copied into a new ArrayList, so later changes to the definition's lists do not
     * reach this trigger, though the element references are shared.
     */
    public static ActiveTrigger create(TriggerDefinition definition) {
        ActiveTrigger result = new ActiveTrigger();
        result.definitionKey = definition.key;
        result.input = definition.input.create();
        result.outputs = new ArrayList<>(definition.outputs);
        result.elseActions = new ArrayList<>(definition.elseActions);
        result.conditions = new ArrayList<>(definition.conditions);
        result.stopOnEffectFail = definition.stopOnEffectFail;
        return result;
    }

    public void subscribe() {
        if (this.input == null) return;
        // Unsubscribing first resets the input before it is attached to this trigger and
        // subscribed again, so subscribe can be called on an already subscribed trigger.
        input.unsubscribe();
        input.attach(this);
        input.subscribe();
    }

    public void unsubscribe() {
        if (this.input == null) return;
        this.input.unsubscribe();
    }

    public void execute(GameContextService gcs, Entity invocation, Params contextParams) {

        // Check conditions
        ImmediateEffectService immediateEffectService = gcs.immediateEffectService;
        // The loop stops at the first condition whose test returns true and marks the run as
        // failed. With no conditions, the outputs run.
        boolean didFail = false;
        for (ConditionReference condition : this.conditions) {
            boolean value = immediateEffectService.test(condition, invocation, contextParams);
            if (value) {
                didFail = true;
                break;
            }
        }

        if (didFail) {

            // Execute else actions
            if (this.elseActions == null) return;
            // Else actions run in list order, and a null list means nothing runs.
            for (ImmediateEffectReference elseAction : this.elseActions) {
                EffectExecutionResultStatus result = immediateEffectService.execute(elseAction, invocation, contextParams);
                if (stopOnEffectFail && result == EffectExecutionResultStatus.Fail) return;
            }
            return;
        }

        // Execute outputs
        if (this.outputs == null) return;
        for (ImmediateEffectReference output : this.outputs) {
            EffectExecutionResultStatus result = immediateEffectService.execute(output, invocation, contextParams);
            if (stopOnEffectFail && result == EffectExecutionResultStatus.Fail) return;
        }
    }

    /**
     * The overloads fill in defaults: gcs.player as the invoker when none is given, and null
     * context params.
     */
    public void execute(GameContextService gcs, Entity invocation) {
        this.execute(gcs, invocation, null);
    }

    public void execute(GameContextService gcs, Params contextParams) {
        this.execute(gcs, gcs.player, contextParams);
    }

    public void execute(GameContextService gcs) {
        this.execute(gcs, gcs.player, null);
    }

    /**
     * After defaultReadObject restores the fields, the extra key written by writeObject is
     * consumed. getSafe is used so that a missing definition leaves input null and does not fail
     * the read.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        String definitionKey = s.readUTF();
        TriggerDefinition definition = TriggerDefinitionBank.instance.getSafe(definitionKey);
        if (definition != null) {
            this.input = definition.input.create();
        }
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeUTF(this.definitionKey);
    }
}
