/*
 * Adds a single rule that ends passive mode in the listed states. The rule fires when its trigger
 * holds, "isPassive" equals 1 and a roll against chance succeeds. It then sets isPassive to 0,
 * drops neutrality, zeroes "aggressionTimeout" and, unless angrySprite is "none", switches sprite.
 * The trigger is chosen from aggressionType, and the rule never changes state.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import dalrovel.StringUtils;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;

class PassiveOverrideBehaviorPackage implements BehaviorPackage {
    public PassiveOverrideBehaviorPackage(List<String> statesToOverride) {
        this.statesToOverride = statesToOverride;
    }

    // The states in which this package overrides existing behaviors
    private final List<String> statesToOverride;
    public String passiveSprite;
    public String angrySprite;
    public String aggressionType;
    public double chance;
    public int distance;

    @Override
    public void apply(RuleSet ruleSet) {
        // Every condition and action below is appended to this one rule, so the trigger chosen
        // next comes before the isPassive check and the roll.
        Rule agressionRule = ruleSet.whenInState(statesToOverride);

        // In "combat" mode being attacked is required; a positive distance also requires an enemy
        // seen within it. With distance 4, for example, the creature must be attacked and see an
        // enemy within 4.
        if (StringUtils.isEqual(aggressionType, "combat")) {
            agressionRule.and(Conditions.EnemyAttackedUs);
            if (distance > 0) {
                agressionRule.and(Conditions.SeeEnemy(distance));
            }
        } else if (StringUtils.isEqual(aggressionType, "sight")) {
            if (distance <= 0) {
                agressionRule.and(Conditions.SeeEnemy);
            } else {
                agressionRule.and(Conditions.SeeEnemy(distance));
            }
        } else {
            // Any other aggressionType string falls back to the attacked trigger, like "combat"
            // but without a distance check.
            agressionRule.and(Conditions.EnemyAttackedUs);
        }
        agressionRule.and(Conditions.equal("isPassive", 1))
                .andRollSuccess(chance)
                .thenPerformAction(Actions.setValue("isPassive", 0))
                .thenPerformAction(Actions.makeNotNeutral())
                .thenPerformAction(Actions.setValue("aggressionTimeout", 0));
        // Only the exact string "none" skips the sprite change; the factory default is "angry".
        if (!StringUtils.isEqual(angrySprite, "none")) {
            agressionRule.thenPerformAction(Actions.setSprite(angrySprite));
        }
    }

    /**
     * This is typically used to give attributes default values.
     */
    @Override
    public void initialize(Rule startRule) {

    }
}
