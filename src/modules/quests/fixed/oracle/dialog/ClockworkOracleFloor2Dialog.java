/*
 * Gives SimpleClockworkOracleDialog the floor-2 conversation key, which the trigger tiles request
 * for floor 2, and three localized lines in order.
 */
package modules.quests.fixed.oracle.dialog;

import dalrovel.localization.LocalizableText;

import static dalrovel.localization.LocalizableText.T;

public class ClockworkOracleFloor2Dialog extends SimpleClockworkOracleDialog {
    public ClockworkOracleFloor2Dialog() {
        super(
            "clockwork_oracle_floor_2", 
            new LocalizableText[] {
                T("They thought they built me."),
                T("They were mistaken."),
                T("I simply choose to occupy this vessel.")});
    }
}
