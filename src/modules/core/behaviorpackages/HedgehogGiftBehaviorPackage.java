package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

/**
 * Runs a gift cycle. The GIFT_TIMEOUT count drops while the monster follows the player, then the
 * monster switches to GIFT_STATE, walks to the player and gives the gift.
 */
class HedgehogGiftBehaviorPackage implements BehaviorPackage {
    public HedgehogGiftBehaviorPackage(List<String> statesToOverride, String returnState) {
        this.statesToOverride = statesToOverride;
        this.returnState = returnState;
    }

    // The states in which this package overrides existing behaviors
    private List<String> statesToOverride;
    // Which state to change to once this package has swapped the current state.
    public String returnState;
    /**
     * Shared by apply and initialize. initialize seeds it with setRandomValue(GIFT_TIMEOUT, 100,
     * 200).
     */
    private final String GIFT_TIMEOUT = "giftTimeout";


    @Override
    public void apply(RuleSet ruleSet) {
        String GIFT_STATE = "hedgehog_gift";

        // Count the gift timer down while following the player and gaining wisdom.
        ruleSet.whenInState(statesToOverride)
                .and(Conditions.followingPlayer())
                .andNot(Conditions.equalOrLess(GIFT_TIMEOUT, 0))
                .and(Conditions.recentlyGainedWisdom(5.0))
                .thenPerformAction(Actions.decreaseCount(GIFT_TIMEOUT));

        // Switches to the gift state only when the timer is at or below zero and no "forest_gift"
        // feature is visible.
        ruleSet.whenInState(statesToOverride)
                .and(Conditions.followingPlayer())
                .and(Conditions.equalOrLess(GIFT_TIMEOUT, 0))
                .andNot(Conditions.featureVisible("forest_gift"))
                .thenSetState(GIFT_STATE);

        // Re-rolls the timer in the same 100 to 200 range as initialize, so the cycle repeats.
        ruleSet.whenInState(GIFT_STATE)
                .and(Conditions.PlayerBesideUs)
                .thenPerformAction(Actions.GiveHedgeHogGift)
                .thenPerformAction(Actions.setRandomValue(GIFT_TIMEOUT, 100, 200))
                .thenSetState(returnState)
                .thenEndTurn(TurnCosts.MoveCost);

        // This rule has no condition beyond the state and is registered after the gift rule.
        ruleSet.whenInState(GIFT_STATE)
                .thenPerformAction(Actions.MoveTowardsPlayer)
                .thenEndTurn(TurnCosts.MoveCost);
    }

    /**
     * This is typically used to give attributes default values.
     */
    @Override
    public void initialize(Rule startRule) {
        startRule.thenPerformAction(Actions.setRandomValue(GIFT_TIMEOUT, 100, 200));
    }
}
