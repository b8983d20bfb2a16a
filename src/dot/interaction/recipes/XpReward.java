/*
 * Value holder for one craft's rewards: an optional skill key with its experience amount and log
 * reason, plus a wisdom amount and its source text. RecipeService builds these and passes them to
 * the player experience service.
 */
package dot.interaction.recipes;

import dalrovel.localization.LocalizableText;

public class XpReward {
  public final String skillKey;
  public final double xpGain;
  public final LocalizableText textLogReason;
  public final double wisdomGain;
  public final LocalizableText dreamSource;

  public XpReward(String skillKey, double xpGain, LocalizableText textLogReason, double wisdomGain, LocalizableText dreamSource) {
    this.skillKey = skillKey;
    this.xpGain = xpGain;
    this.textLogReason = textLogReason;
    this.wisdomGain = wisdomGain;
    this.dreamSource = dreamSource;
  }
}
