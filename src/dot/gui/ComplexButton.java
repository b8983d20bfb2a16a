/*
 * Clickable GUI element that paints in layers: a border, an optional background image, a solid or
 * highlight fill, a hover tint, an icon and text, then a dimming layer when disabled. Text is
 * either one string in textFont or a list of coloured parts. In both cases an offset of -1 means
 * "centre it"; the centred value is computed on the first draw and stored until resetFontOffset or
 * setText sets it back to -1. Mouse movement sets the action cursor and schedules a tooltip, a
 * press runs the action, and leaving clears both.
 */
package dot.gui;

import dot.GameContextService;
import dot.data.ImageBank;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/*
Button with optional icon, background image, tooltip and plain or multi-part text
 */
public class ComplexButton extends UxConcreteElement implements UxHasText {
	private final GameContextService service;

	/**
	 * The same value is used for arc width and arc height; 0 gives plain rectangles.
	 */
	public int borderRadius = 0;

	/**
	 * Replaces the normal fill while setHighlight(true) is in effect and the button is enabled.
	 */
	public Color highlightColor = Color.decode("0x8E936D");
	public Color backgroundColor = Color.decode("0x343C3E");
	public Color disabledColor = Color.decode("0x3F4A4D");
	public Color borderColor = Color.decode("0x2D3538");
	public Color hoverBorderColor = Color.decode("0x2D3538");
	/**
	 * Translucent white laid over the fill while hovered and enabled, lightening whatever is
	 * beneath it.
	 */
	public Color hoverBackgroundColor = new Color(1f,1f,1f,0.18f);

	public static final int BORDER = 1;
	/**
	 * The border is a fill of the whole shape that the inset fills then cover, leaving borderSize
	 * pixels visible on each edge.
	 */
	public int borderSize = Utils.uiScaleHalfDown(BORDER);

	/**
	 * When set, each mouse move can build a tooltip through it and show it after a delay of 200.
	 */
	public TooltipCreator tooltipCreator = null;
	private UxConcreteElement toolTip;
	private final String key;

	public String text;
	/**
	 * -1 means centre at the next draw; any other value is a pixel offset from the button's left
	 * edge.
	 */
	public int textOffsetX;
	public int textOffsetY;
	public Color textColor = Color.WHITE;
	public Font textFont = null;
	public boolean textShadow;
	/**
	 * When non-null, it is rendered instead of text, even if text is also set.
	 */
	private ArrayList<ColoredString> complexText;

	public BufferedImage icon;
	public int iconOffsetX;
	public int iconOffsetY;

	/**
	 * A disabled button ignores clicks, shows no hover, and is drawn under a 30% black layer.
	 */
	public boolean isEnabled;
	private boolean isHighlighted;
	private BufferedImage backgroundImage;
	public ICommand action;
	public Object data;

	public static final int DEFAULT_WIDTH = 100;
	public static final int DEFAULT_HEIGHT = 22;

	/**
	 * The -1 here fills the textOffsetX parameter; with null text nothing is written, so the
	 * button shows only the icon.
	 */
	public ComplexButton(GameContextService service, int x, int y, BufferedImage icon, ICommand action) {
		this(service, x, y, DEFAULT_WIDTH, -1, null, action);
		this.icon = icon;
	}

	public ComplexButton(GameContextService service, String text, ICommand action) {
		this(service, 0, 0, DEFAULT_WIDTH, -1, text, action);
	}

	public ComplexButton(GameContextService service, int x, int y, String text, ICommand action) {
		this(service, x, y, DEFAULT_WIDTH, -1, text, action);
	}

	public ComplexButton(GameContextService service, int x, int y, int width, String text, ICommand action) {
		this(service, x, y, width, -1, text, action);
	}

	public ComplexButton(GameContextService service, int x, int y, int width, int textOffsetX, String text, ICommand action) {
		// The width is used as given, while the default height is passed through uiScale.
		super(new Rectangle(x, y, width, DEFAULT_HEIGHT));

		this.shape.height =  Utils.uiScale(this.shape.height);
		this.service = service;
		this.text = text;
		this.action = action;
		this.textOffsetX = textOffsetX;
		this.textOffsetY = -1; // Default: computed at draw time
		this.isHighlighted = false;
		this.isEnabled = true;
		this.textFont = DefinedFonts.Text15;
		// The tooltip key is a random float turned into text.
		this.key = "" + Utils.randFloat();
	}

	/**
	 * Draws the button at its shape position shifted back by the given offsets.
	 */
	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		_draw(g, x, y);
	}

	@Override
	protected void _draw(Graphics2D g) {
		_draw(g, shape.x, shape.y);
	}

	protected void _draw(Graphics2D g, int x, int y) {
		// The border colour covers the whole shape; the fills below are inset by borderSize, so
		// only an edge of it stays visible.
		if (borderSize > 0) {
			if (isMouseInside && isEnabled) {
				g.setColor(hoverBorderColor);
			} else {
				g.setColor(borderColor);
			}
			fillBackgroundRect(g, x, y, shape.width, shape.height);
		}

		// Background
		if (backgroundImage != null) {
			// Drawn at the image's own size; setBackgroundImage builds it at the shape's size.
			g.drawImage(backgroundImage, x, y, null);
		}

		// Disabled state
		if (!isEnabled) {
			// A background image takes precedence: the solid colour is painted only when there is
			// no image.
			if (backgroundImage == null && backgroundColor != null) {
				// Fill in solid background color
				g.setColor(backgroundColor);
				fillBackgroundRect(g, x + borderSize, y + borderSize,
						shape.width - borderSize*2, shape.height - borderSize*2);
			}
		}
		// Enabled states
		else {
			// The highlight is painted even over a background image, hiding it.
			if (isHighlighted) {
				g.setColor(highlightColor);
				fillBackgroundRect(g, x + borderSize, y + borderSize,
						shape.width - borderSize*2, shape.height - borderSize*2);
			} else {
				if (backgroundImage == null && backgroundColor != null) {
					g.setColor(backgroundColor);
					fillBackgroundRect(g, x + borderSize, y + borderSize,
							shape.width - borderSize*2, shape.height - borderSize*2);
				}
			}
		}

		// Hover state
		if (isMouseInside && isEnabled) {
			// Recolor
			if (hoverBackgroundColor != null) {
				// Drawn after the normal fill so the translucent tint blends over it.
				g.setColor(hoverBackgroundColor);
				fillBackgroundRect(g, x + borderSize, y + borderSize,
						shape.width - borderSize*2, shape.height - borderSize*2);
			}
		}

		// Icon
		if (icon != null) {
			g.drawImage(icon, x + iconOffsetX, y + iconOffsetY, null);
		}

		// Text
		if (complexText == null) {
			simpleTextRender(g, x, y);
		} else {
			complexTextRender(g, x, y);
		}

		// Disabled gray-out
		if (!isEnabled) {
			// Painted last so the dimming covers the icon and text as well as the background.
			g.setColor(new Color(0,0,0,0.3f));
			fillBackgroundRect(g, x, y, shape.width, shape.height);
		}
	}

	private void fillBackgroundRect(Graphics2D g, int x, int y, int width, int height) {
		if (borderRadius > 0) {
			g.fillRoundRect(x, y, width, height, borderRadius, borderRadius);
		} else {
			g.fillRect(x, y, width, height);
		}
	}

	private void simpleTextRender(Graphics2D g, int x, int y) {
		if (text == null) {
			return;
		}
		g.setFont(textFont);
		// The centred offset is written back into the field and reused on later draws. Changing
		// textFont therefore keeps the old offset until resetFontOffset is called.
		if (textOffsetX == -1) {
			// Center text horizontally
			textOffsetX = (int) (shape.width/2.0 - GraphicsUtility.getHalfWidth(g, text));
		}
		if (textOffsetY == -1) {
			textOffsetY = GraphicsUtility.getTextCenteredYOffset(g, shape.height);
		}
		// The shadow is the same string in black, shifted 1 pixel right and down, drawn first so
		// it sits beneath the text.
		if (textShadow) {
			g.setColor(Color.black);
			g.drawString(text, x + textOffsetX + 1, y + textOffsetY + 1);
		}
		g.setColor(textColor);
		g.drawString(text, x + textOffsetX, y + textOffsetY);
	}

	// ComplexText is centered on the combined width of all parts, measured in the first part's font
	// (This allows adding a second color/font to part of the string)
	private void complexTextRender(Graphics2D g, int x, int y) {
		if (complexText.isEmpty()) {
			return;
		}
		// For example, the parts "Buy " and "10g" are measured together as "Buy 10g", all in the
		// first part's font.
		if (textOffsetX == -1) {
			// Figure out all string width
			StringBuilder allString = new StringBuilder();
			for (ColoredString textItem : complexText) {
				allString.append(textItem.text);
			}
			ColoredString first = complexText.get(0);
			g.setFont(first.font);
			textOffsetX = (int) (shape.width/2.0 - GraphicsUtility.getHalfWidth(g, allString.toString()));
		}
		
		if (textOffsetY == -1) {
			// Center vertically on the first part's font
			ColoredString first = complexText.get(0);
			g.setFont(first.font);

			// The baseline is the button's vertical middle plus half the font height, raised by 3
			// pixels.
			textOffsetY = (int) (shape.height/2.0) + GraphicsUtility.getHalfHeight(g) - 3;
		}
		GraphicsUtility.drawString(g, complexText, x + textOffsetX, y + textOffsetY);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// Returns true in every case, including when the button is disabled or has no action.
		if (!isEnabled) {
			return true;
		}
		if (action == null) {
			return true;
		}
		action.execute();
		return true;
	}

	public void setHighlight(boolean val) {
		this.isHighlighted = val;
	}

	/**
	 * Runs the action without checking isEnabled, unlike a mouse press.
	 */
	public void execute() {
		if (action == null) {
			return;
		}
		action.execute();
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// Passing this button as the source lets _mouseExited clear the hand cursor without
		// undoing a cursor set by another element.
		if (action != null && isEnabled) {
			service.cursorService.setAsAction(this);
		}

		if (tooltipCreator == null) {
			return false;
		}

		// If tooltip already exists and is active, don't create it again
		if (this.toolTip != null && this.toolTip == GuiManager.Instance.activeTooltip) {
			return false;
		}
		// A new tooltip is created on each move until the previous one becomes the active tooltip.
		this.toolTip = tooltipCreator.create(this, x, y);
		service.guiCreationService.showTooltipAfterDelay(key, this.toolTip, this, 200);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		// The cursor is reset only if this button was the last to set it.
		service.cursorService.clearIfSource(this);
		if (this.toolTip != null) {
			GuiManager.Instance.clearTooltip();
			this.toolTip = null;
		}
		return true;
	}

	public void setComplexText(ArrayList<ColoredString> items) {
		complexText = items;
	}

	/**
	 * Builds a background image the size of the shape from three UI-scaled pieces: a left cap, a
	 * repeated middle tile and a right cap.
	 */
	public void setBackgroundImage(String leftAlias, String tileAlias, String rightAlias) {
		BufferedImage leftImage = ImageBank.instance.getImageUIScaledAlias(leftAlias);
		BufferedImage middleImage = ImageBank.instance.getImageUIScaledAlias(tileAlias);
		BufferedImage rightImage = ImageBank.instance.getImageUIScaledAlias(rightAlias);
		
		// Crop each piece until it is narrower than the button width minus 8
		int cropAmountStep = 8;
		int maxSize = shape.width - 8;
		// The left and middle pieces lose pixels from the right and the right cap loses them from
		// the left, 8 at a time. Example: width 100 gives maxSize 92, so a 100-pixel cap becomes
		// 92 and then 84.
		while (leftImage.getWidth() >= maxSize) {
			leftImage = GraphicsUtility.cropRightPixels(leftImage, cropAmountStep);
		}
		while (rightImage.getWidth() >= maxSize) {
			rightImage = GraphicsUtility.cropLeftPixels(rightImage, cropAmountStep);
		}
		while (middleImage.getWidth() >= maxSize) {
			middleImage = GraphicsUtility.cropRightPixels(middleImage, cropAmountStep);
		}
		BufferedImage bufferedImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = bufferedImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		int xAt = 0;
		xAt += leftImage.getWidth();
		// Tiles start after the left cap and repeat until they pass the right edge. The caps are
		// drawn afterwards so they cover the tile overlap at both ends.
		while (xAt < shape.width) {
			g.drawImage(middleImage, xAt, 0 , null);
			xAt += middleImage.getWidth();
		}
		g.drawImage(leftImage, 0, 0, null);
		g.drawImage(rightImage, shape.width - rightImage.getWidth(), 0, null);
		g.dispose();

		backgroundImage = bufferedImage;
	}

	/**
	 * Both offsets are recomputed as centred at the next draw; call this after changing the font
	 * or size.
	 */
	public void resetFontOffset() {
		this.textOffsetX = -1;
		this.textOffsetY = -1;
	}

	@Override
	public void setText(String line) {
		text = line;
		resetFontOffset();
	}

	@Override
	public String getText() {
		return text;
	}
}
