/*
 * A command that can also build its own ImmediateEffect, as ConditionalImmediateEffect.addOutput
 * uses.
 */
package dot.interaction.immediateeffects;

public interface ImmediateEffectFactory extends ImmediateEffectCommand {

    ImmediateEffect create();

}
