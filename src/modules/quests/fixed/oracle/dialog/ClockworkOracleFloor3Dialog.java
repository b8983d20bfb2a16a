/*
 * Gives SimpleClockworkOracleDialog the key "clockwork_oracle_floor_3", which the trigger tiles
 * request when built for floor 3, and three localized lines in order.
 */
package modules.quests.fixed.oracle.dialog;

import dalrovel.localization.LocalizableText;

import static dalrovel.localization.LocalizableText.T;

public class ClockworkOracleFloor3Dialog extends SimpleClockworkOracleDialog {
    public ClockworkOracleFloor3Dialog() {
        super(
            "clockwork_oracle_floor_3", 
            new LocalizableText[] {
                T("I gave them one breadcrumb, and they scattered in fear."),
                T("What does the storm matter?"),
                T("Always the storm will be, or is, or has been.")});
    }
}
