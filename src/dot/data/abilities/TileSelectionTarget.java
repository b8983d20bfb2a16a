package dot.data.abilities;

import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.AutoSelfTargeting;
import dot.data.abilities.targetting.LungeTargeting;
import dot.data.abilities.targetting.RotationTargeting;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.tileeffect.TileEffectReference;

import java.util.ArrayList;

/**
 * The three effect lists are final and start empty, so they are filled in place, never reassigned.
 */
public class TileSelectionTarget {
	public final ArrayList<ConditionalImmediateEffect> conditionalEffects = new ArrayList<>();
	public final ArrayList<ConditionalImmediateEffect> postTargetEffects = new ArrayList<>();
	public final ArrayList<ConditionalImmediateEffect> conditionalJumpEffects = new ArrayList<>();
	public TileEffectReference targetTileEffect;

	
	public AbilityTargetType type;
	public AoeTargeting aoeTargeting;
	public AutoSelfTargeting autoSelfTargeting;
	public RotationTargeting rotationTargeting;
	
	public AbilityUseTime useTime;
	public AbilityXpGain xpGain;

	public boolean usesAmmo;
	
	/**
	 * Each of the targeting objects here carries its own TargetShape, separate from these fields.
	 */
	@Deprecated
	public AbilityTargetShape shape;
	@Deprecated
	public int shapeSize;
	@Deprecated
	public int distance;
	
	public LungeTargeting lungeTargeting;
	
	public boolean isJump; // This ability moves the user after the action. Movement is required, and the user is moved randomly; acts as if it's an additional target
	public boolean isSwap; // This ability swaps places with the target
}
