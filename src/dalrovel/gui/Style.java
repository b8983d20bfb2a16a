/*
 * Holds the GUI's shared fonts and colors as static constants, with no state or behavior.
 */
package dalrovel.gui;

import dot.gui.DefinedColors;

import java.awt.Color;
import java.awt.Font;

public class Style
{
	public static final Color PanelTitleTextColor = new Color(0xFFFFFF);
	
	/**
	 * Taken from DefinedColors.NormalText, so it follows that value rather than being fixed here.
	 */
	public static final Color ContentBackgroundColor = DefinedColors.NormalText;
	
	/**
	 * GAME_TITLE_FONT and LARGE_FONT are identical, and NORMAL_ITALIC is 11 point while
	 * NORMAL_FONT is 12.
	 */
	public static final Font GAME_TITLE_FONT = new Font("Arial", Font.BOLD, 13);
	public static final Font VERY_SMALL_FONT = new Font("Arial", Font.PLAIN, 9);
	public static final Font SMALL_FONT = new Font("Arial", Font.PLAIN, 11);
	public static final Font NORMAL_FONT = new Font("Arial", Font.PLAIN, 12);
	public static final Font NORMAL_ITALIC = new Font("Arial", Font.ITALIC, 11);
	public static final Font LARGE_FONT = new Font("Arial", Font.BOLD, 13);
	public static final Font TITLE_FONT = new Font("Arial", Font.BOLD, 14);
	
	public static final Color COMPONENT_ICON_BACKGROUND = new Color(0x1FDACF);
	public static final Color MENU_BUTTON_BACKGROUND = new Color(0x88AA88);
	public static final Color MENU_BUTTON_BACKGROUND_HIGHLIGHT = new Color(0xAACCDD);
	
	/**
	 * Same value as MENU_BUTTON_BACKGROUND.
	 */
	public static final Color TOOLTIP_BACKGROUND = new Color(0x88AA88);
	public static final Color TOOLTIP_TEXT = Color.black;
	
	/**
	 * The float components are in the 0 to 1 range, and an alpha of 1 means fully opaque.
	 */
	public static final Color GUI_ENERGY_BAR_BACKGROUND = new Color(0.6f, 0.6f, 0.6f, 1.0f);
	public static final Color GUI_ENERGY_BAR_FILL = new Color(0.75f, 0.75f, 0.0f, 1.0f);
	public static final Color GUI_ENERGY_BAR_BORDER = Color.black;
	
	
	public static final Color SECONDARY_COLOR = new Color(0xAFC9D1);
	public static final Color SECONDARY_TEXT_COLOR = new Color(0x525F62);
	public static final Color PRIMARY_COLOR = new Color(0x275869);
	public static final Color PRIMARY_COLOR_HIGHLIGHT = new Color(0x34697B);
	public static final Color PRIMARY_TEXT_COLOR = Color.WHITE;
	
	/**
	 * CONTENT_GROUP_COLOR below has the same value.
	 */
	public static final Color PRIMARY_COLOR_DARK = new Color(0x204657);
	
	public static final Color TITLE_COLOR = new Color(0xFCD95F);
	public static final Color CONTENT_GROUP_COLOR = new Color(0x204657);
	
	public static final Color SALVAGED_COLOR = new Color(0x857D0F);
}
