/*
 * Groups conditions with effects. ImmediateEffectService.executeConditional tests the conditions,
 * runs the outputs when none fails and the elseActions when one does, and reads
 * exitOnConditionFail to end the whole chain instead. The no-argument constructor creates all
 * three lists empty, and the single-reference constructor calls it first, so the add methods and
 * the service loops never see a null list. The effects are held in ImmediateEffectReference
 * objects, which serialize their effect by key, so a group can be saved along with them.
 */
package dot.interaction.immediateeffects;

import dot.interaction.triggers.conditions.ConditionReference;

import dalrovel.Params;

import java.io.Serializable;
import java.util.ArrayList;

public class ConditionalImmediateEffect implements Serializable {
    private static final long serialVersionUID = -2152241416520183837L;

    public ArrayList<ImmediateEffectReference> outputs;
    public ArrayList<ImmediateEffectReference> elseActions;
    public ArrayList<ConditionReference> conditions;

    public boolean stopOnEffectFail;
    public boolean exitOnEffectFail;
    public boolean exitOnConditionFail;

    public ConditionalImmediateEffect() {
        this.outputs = new ArrayList<>();
        this.elseActions = new ArrayList<>();
        this.conditions = new ArrayList<>();
    }

    public ConditionalImmediateEffect(ImmediateEffectReference immediateEffectReference) {
        this();
        outputs.add(immediateEffectReference);
    }

    @Override
    public String toString() {
        // Conditions are printed first, then THEN lines, then ELSE lines, each ending in a
        // newline. For example, one output with key wingame and empty params prints THEN wingame;
        // on its own line.
        StringBuilder resultBuilder = new StringBuilder();
        for (ConditionReference condition : conditions) {
            resultBuilder.append(condition.toString()).append('\n');
        }
        for (ImmediateEffectReference output : outputs) {
            resultBuilder.append("THEN ").append(output.toString()).append('\n');
        }
        for (ImmediateEffectReference elseAction : elseActions) {
            resultBuilder.append("ELSE ").append(elseAction.toString()).append('\n');
        }
        return resultBuilder.toString();
    }
    public void addOutput(ImmediateEffectReference immediateEffect) {
        outputs.add(immediateEffect);
    }
    public void addCondition(ConditionReference condition) {
        conditions.add(condition);
    }
    /**
     * Builds the reference from the factory's create() result and assigns params as given, without
     * copying, before adding it as an output.
     */
    public void addOutput(ImmediateEffectFactory immediateEffectFactory, Params params) {
        ImmediateEffectReference immediateEffectReference = new ImmediateEffectReference();
        immediateEffectReference.type = immediateEffectFactory.create();
        immediateEffectReference.params = params;
        addOutput(immediateEffectReference);
    }
    public void addElse(ImmediateEffectReference immediateEffect) {
        elseActions.add(immediateEffect);
    }
}
