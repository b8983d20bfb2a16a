/*
 * Holds an immediate ability's effects, XP gain and animation; the effect list is created with the
 * object and never reassigned.
 */
package dot.data.abilities;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.render.AnimationContext;

import java.util.ArrayList;

public class AbilityImmediate
{
	public final ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();
	public AbilityXpGain xpGain;
	public AnimationContext animation;
	/*Optional, may be left null*/
	public AbilityUseTime useTime;
}
