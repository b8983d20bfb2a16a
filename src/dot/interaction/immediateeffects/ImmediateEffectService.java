/*
 * Runs immediate effects for an entity, with every overload narrowing to
 * execute(ImmediateEffectCommand, Entity, Params). String keys are looked up in the bank,
 * references supply their effect and params, and null inputs are logged and reported as
 * DidNotExecute. That final step rolls chanceToOccur, may hand the command to the combat animation
 * service's post-combat queue, and otherwise maps the command's boolean to Success or Fail.
 * Conditional groups go through executeConditionals and executeConditional, which check conditions
 * with test.
 */
package dot.interaction.immediateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.combat.animation.CombatAnimationService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.execution.ConditionalExecutionResult;
import dot.interaction.immediateeffects.execution.EffectExecutionResultStatus;
import dot.interaction.triggers.conditions.ConditionReference;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class ImmediateEffectService {
    private final GameContextService context;

    public ImmediateEffectService(GameContextService context) {
        this.context = context;
    }

    public EffectExecutionResultStatus execute(String immediateEffectKey, Entity entity, Params params) {
        // A null lookup result is treated as an unknown key: the key is logged and nothing runs.
        ImmediateEffect immediateEffect = ImmediateEffectBank.instance.getSafe(immediateEffectKey);
        if (immediateEffect == null) {
            Logger.warning("Attempt to execute unknown immediate effect '" + immediateEffectKey + "'.");
            return EffectExecutionResultStatus.DidNotExecute;
        }

        return execute(immediateEffect, entity, params);
    }
    /**
     * These shorter overloads pass a new empty Params, so chanceToOccur falls back to 1 and queue
     * reads as null.
     */
    public EffectExecutionResultStatus execute(String immediateEffectKey, Entity entity) {
        return execute(immediateEffectKey, entity, new Params());
    }
    public EffectExecutionResultStatus execute(ImmediateEffectCommand immediateEffectCommand, Entity entity) {
        return execute(immediateEffectCommand, entity, new Params());
    }
    public EffectExecutionResultStatus execute(ImmediateEffect immediateEffect, Entity entity) {
        return execute(immediateEffect, entity, new Params());
    }
    public EffectExecutionResultStatus execute(ImmediateEffect immediateEffect, Entity entity, Params params) {
        if (immediateEffect == null) {
            Logger.warning("Attempt to execute null immediate effect.");
            return EffectExecutionResultStatus.DidNotExecute;
        }
        return execute(immediateEffect.command, entity, params);
    }
    public EffectExecutionResultStatus execute(ImmediateEffectReference immediateEffectReference, Entity entity, Params customParams) {
        if (immediateEffectReference == null) {
            Logger.warning("Attempt to execute null immediate effect reference.");
            return EffectExecutionResultStatus.DidNotExecute;
        }
        ImmediateEffect immediateEffect = immediateEffectReference.type;
        Params params;
        // Without custom params, the reference's own params are used as they are. With them, the
        // reference params are merged into the result of customParams.copy() rather than into
        // customParams itself.
        if (customParams == null) {
            params = immediateEffectReference.params;
        } else {
            params = customParams.copy();
            params.merge(immediateEffectReference.params);
        }
        if (params == null) {
            params = new Params();
        }

        return execute(immediateEffect, entity, params);
    }

    /**
     * Unlike the three-argument form, this takes no custom params and uses the reference's params
     * as stored, replacing null with an empty Params.
     */
    public EffectExecutionResultStatus execute(ImmediateEffectReference immediateEffectReference, Entity entity) {
        if (immediateEffectReference == null) {
            Logger.warning("Attempt to execute null immediate effect reference.");
            return EffectExecutionResultStatus.DidNotExecute;
        }
        ImmediateEffect immediateEffect = immediateEffectReference.type;
        Params params = immediateEffectReference.params;
        if (params == null) {
            params = new Params();
        }

        return execute(immediateEffect, entity, params);
    }
    /**
     * Runs the references in order with their stored params; since nothing is returned, the
     * collected result only decides when to stop.
     */
    public void execute(ArrayList<ImmediateEffectReference> immediateEffects, Entity entity) {
        if (immediateEffects == null) return;
        ConditionalExecutionResult conditionalResult = new ConditionalExecutionResult();
        for (ImmediateEffectReference immediateEffect : immediateEffects) {
            EffectExecutionResultStatus result = execute(immediateEffect, entity);
            // The result is checked after each recorded outcome, and the method returns as soon as
            // it reports didStopOnEffectFail, skipping the remaining references.
            conditionalResult.addResult(immediateEffect.type.key, immediateEffect, result);
            if (conditionalResult.didStopOnEffectFail) {
                return;
            }
        }

    }
    public EffectExecutionResultStatus execute(ImmediateEffectCommand command, Entity entity, Params params) {
        CombatAnimationService combatAnimationService = context.combatAnimationService;
        if (command == null) {
            Logger.warning("Attempt to execute null immediate effect.");
            return EffectExecutionResultStatus.DidNotExecute;
        }
        // With null params, both the chance roll and the queue check are skipped, and the command
        // receives an empty Params.
        if (params != null) {
            // The chance is rolled before queueing, so a failed roll returns Fail without running
            // or queueing the command; a missing key uses 1.
            double chanceToOccur = params.getDouble("chanceToOccur", 1d);
            if (!Utils.roll(chanceToOccur)) {
                return EffectExecutionResultStatus.Fail;
            }
            String queue = params.getStr("queue", null);
            // The match ignores case, so "PostCombat" also queues. The queue key is removed from a
            // copy, so the queued params do not ask to be queued again and the caller's keep it.
            if (StringUtils.isEqualIgnoreCase("postCombat", queue)) {
                params = params.copy();
                params.remove("queue");
                // The queued entry keeps the command, the copied params, the entity and a hold
                // value read from params with a default of 0. Success is returned at queue time,
                // before the command has run.
                QueuedImmediateEffect queuedImmediateEffect = new QueuedImmediateEffect();
                queuedImmediateEffect.command = command;
                queuedImmediateEffect.params = params;
                queuedImmediateEffect.entity = entity;
                queuedImmediateEffect.hold = params.getInt("hold", 0);
                combatAnimationService.queuePostCombatEffect(queuedImmediateEffect);
                return EffectExecutionResultStatus.Success;
            }
        } else {
            params = new Params();
        }

        boolean result = command.execute(context, entity, params);
        if (result) return EffectExecutionResultStatus.Success;
        return EffectExecutionResultStatus.Fail;
    }

    public ArrayList<ConditionalExecutionResult> executeConditionals(ArrayList<ConditionalImmediateEffect> conditionalEffects, Entity entity) {
        return executeConditionals(conditionalEffects, entity, null);
    }
    /**
     * Runs each group in list order and collects one result per group that ran. Null or empty
     * input gives an empty list. A group whose result has didExitChain ends the loop after its
     * result is added, so it is the last entry.
     */
    public ArrayList<ConditionalExecutionResult> executeConditionals(ArrayList<ConditionalImmediateEffect> conditionalEffects, Entity entity, Params customParams) {
        ArrayList<ConditionalExecutionResult> results = new ArrayList<>();
        if (conditionalEffects == null) return results;
        if (conditionalEffects.isEmpty()) return results;
        for (ConditionalImmediateEffect conditionalEffect : conditionalEffects) {
            ConditionalExecutionResult result = executeConditional(conditionalEffect, entity, customParams);
            results.add(result);
            // Exit on chain means exit from the conditional effects (return).
            if (result.didExitChain) {
                return results;
            }
        }
        return results;
    }
    public ConditionalExecutionResult executeConditional(ConditionalImmediateEffect conditionalEffect, Entity entity) {
        return executeConditional(conditionalEffect, entity, null);
    }
    public ConditionalExecutionResult executeConditional(ConditionalImmediateEffect conditionalEffect, Entity entity, Params customParams) {
        ConditionalExecutionResult conditionalResult = new ConditionalExecutionResult(conditionalEffect);
        ArrayList<ConditionReference> conditions = conditionalEffect.conditions;
        // The loop stops at the first condition that test reports as failed, and an empty list
        // counts as passing. For example, with conditions A passing, B failing and C after them,
        // exitOnConditionFail false and one else action X: C is never tested, X runs and the
        // outputs are skipped.
        for (ConditionReference condition : conditions) {
            boolean value = test(condition, entity, customParams);
            if (value) {
                conditionalResult.didConditionsFail = true;
                break;
            }
        }

        // When the group exits on condition failure, neither the else actions nor the outputs run,
        // and didExitChain makes executeConditionals stop after this group.
        if (conditionalResult.didConditionsFail && conditionalEffect.exitOnConditionFail) {
            conditionalResult.didExitChain = true;
            return conditionalResult;
        }

        ArrayList<ImmediateEffectReference> elseActions = conditionalEffect.elseActions;
        // A failed check runs only the else actions, each with the same customParams, and always
        // returns before the outputs; the first outcome that sets didStopOnEffectFail ends the
        // group early, in the same way as for the outputs below.
        if (conditionalResult.didConditionsFail) {
            if (elseActions != null && elseActions.size() > 0) {
                for (ImmediateEffectReference elseAction : elseActions) {
                    EffectExecutionResultStatus effectResult = execute(elseAction, entity, customParams);
                    conditionalResult.addResult(elseAction.type.key, elseAction, effectResult);
                    if (conditionalResult.didStopOnEffectFail) {
                        return conditionalResult;
                    }
                }
            }
            return conditionalResult;
        }

        ArrayList<ImmediateEffectReference> outputs = conditionalEffect.outputs;
        for (ImmediateEffectReference output : outputs) {
            EffectExecutionResultStatus effectResult = execute(output, entity, customParams);
            conditionalResult.addResult(output.type.key, output, effectResult);
            if (conditionalResult.didStopOnEffectFail) {
                return conditionalResult;
            }
        }

        return conditionalResult;
    }

    /**
     * Wraps all references as outputs of one conditional with no conditions, so executeConditional
     * runs every one of them. Null input gives an empty list, while an empty input list still
     * gives one conditional with no outputs.
     */
    public ArrayList<ConditionalImmediateEffect> convertToConditional(ArrayList<ImmediateEffectReference> immediateEffects) {
        ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();
        if (immediateEffects == null) return conditionalEffects;
        ConditionalImmediateEffect conditional = new ConditionalImmediateEffect();
        conditionalEffects.add(conditional);
        for (ImmediateEffectReference effect : immediateEffects) {
            conditional.addOutput(effect);
        }
        return conditionalEffects;
    }

    /**
     * Tests the given condition.
     * Returns true when the condition fails, taking the flipped flag into account.
     */
    public boolean test(ConditionReference condition, Entity entity, Params customParams) {
        // Params are combined as for effect references: the condition's own params alone when
        // there are no custom params, otherwise merged into customParams.copy().
        Params params;
        if (customParams == null) {
            params = condition.params;
        } else {
            params = customParams.copy();
            params.merge(condition.params);
        }
        // For example, a condition whose type test returns true gives false here, meaning it
        // passed, but with flipped set the result becomes true and the caller treats it as failed.
        boolean value = !condition.type.test(context, entity, params);
        if (condition.flipped) {
            value = !value;
        }
        return value;
    }
}
