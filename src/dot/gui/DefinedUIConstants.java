/*
 * Holds base layout sizes in unscaled pixels, each with a getter that passes it through
 * Utils.uiScale. The fields are public and not final, so a change takes effect at the next getter
 * call; some getters scale literal values that have no field.
 */
package dot.gui;

import dalrovel.Utils;

public class DefinedUIConstants {
    public static int PanelBorderPadding = 28;

    public static int getScaledPanelBorderPadding() {
        return Utils.uiScale(PanelBorderPadding);
    }

    public static int PanelTopTitleHeight = 40;

    public static int getScaledPanelTopTitleHeight() {
        return Utils.uiScale(PanelTopTitleHeight);
    }

    public static int PanelTopEmptyHeight = 20;

    public static int getScaledPanelTopEmptyHeight() {
        return Utils.uiScale(PanelTopEmptyHeight);
    }

    public static int PanelBottomButtonHeight = 40;

    public static int getScaledPanelBottomButtonHeight() {
        return Utils.uiScale(PanelBottomButtonHeight);
    }

    public static int getScaledPanelTopTitleY() {
        // Scales zero, so the result is whatever uiScale returns for 0.
        return Utils.uiScale(0);
    }

    public static int ContentAreaSmallPadding = 8;
    public static int getScaledContentAreaSmallPadding() {
        return Utils.uiScale(ContentAreaSmallPadding);
    }

    public static int ContentAreaPadding = 16;

    public static int getScaledContentAreaPadding() {
        return Utils.uiScale(ContentAreaPadding);
    }

    public static int ContentBetweenMargin = 12;

    public static int getScaledContentBetweenMargin() {
        return Utils.uiScale(ContentBetweenMargin);
    }

    public static int getScaledButtonMargin() {
        return Utils.uiScale(9);
    }

    public static int getScaledPanelTopMargin() {
        return Utils.uiScale(19);
    }

    public static int getScaledTooltipPadding() {
        return Utils.uiScale(12);
    }
}
