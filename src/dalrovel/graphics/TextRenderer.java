/*
 * Draws multi-paragraph text with simple tags within a fixed width and returns where it stopped
 * vertically. execute replaces dynamic values, splits the text by paragraph tags and walks the
 * paragraphs. renderParagraph wraps each paragraph into lines, and renderLine draws each line part
 * by part. One TextRendererContext per call carries the pen position and the tag flags, so a tag
 * opened in one line or paragraph stays in force until it is closed.
 */
package dalrovel.graphics;

import dot.GameContextService;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class TextRenderer
{
		/**
		 * Fonts, heights and colours stay null or zero until defaultFormatting is called. If they
		 * are unset, execute falls back to the Graphics2D font and colour, but only for
		 * fontDefault and textColorDefault.
		 */
		public Font fontDefault;
		public Font fontBold;
		public Font fontItalic;
		public int heightSmallLine;
		public int heightLine;
		public int heightParagraph;

		public Color textColorDefault;
		public Color textColorSmall;

		public void defaultFormatting()
		{
			fontDefault = Utils.uiScale(DefinedFonts.Text16);
			fontBold = Utils.uiScale(DefinedFonts.Text16Bold);
			fontItalic = Utils.uiScale(DefinedFonts.Text16Italics);

			heightLine = Utils.uiScale(21);
			heightSmallLine = Utils.uiScale(18);
			heightParagraph = Utils.uiScale(14);

			textColorDefault = Color.WHITE;
			textColorSmall = Color.WHITE;
		}

		public int execute(Graphics2D g, String text, int xAt, int yAt, int width)
		{
			// Null or empty text draws nothing and returns yAt unchanged.
			if (text == null || text.isEmpty())
			{
				return yAt;
			}

			if (textColorDefault == null)
			{
				textColorDefault = g.getColor();
			}

			if (fontDefault == null)
			{
				fontDefault = g.getFont();
			}

			TextRendererContext context = new TextRendererContext();
			context.xAt = xAt;
			context.xLineStart = xAt;
			context.yAt = yAt;
			context.lineMaxWidth = width;

			g.setFont(fontDefault);

			DynamicValueReplacer replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
			// Dynamic values are replaced before splitting, so the replaced text is wrapped and
			// tag-parsed like the rest.
			text = replacer.execute(text);

			String[] paragraphs = StringUtils.splitByParagraphTags(text);
			// This cancels the gap the loop adds before the first paragraph: with yAt 100 and
			// heightParagraph 14, the first paragraph starts at 100 and its first baseline is
			// drawn at 100 + heightLine.
			context.yAt -= heightParagraph;


			for (String paragraph : paragraphs)
			{
				context.yAt += heightParagraph;
				renderParagraph(context, g, paragraph);
			}

			// The result is the last drawn baseline plus any paragraph gaps added after it.
			return context.yAt;
		}


		// Wraps the paragraph into lines and renders each line, handling formatting tags
		private void renderParagraph(TextRendererContext context, Graphics2D g, String paragraph)
		{
			// A blank paragraph draws nothing, but execute has already added its paragraph gap.
			if (paragraph.isBlank())
			{
				return;
			}

			// Wrapping measures text with the font currently set on g.
			ArrayList<String> lines = StringUtils.wrap(g, paragraph, context.lineMaxWidth);

			for (String line : lines)
			{
				context.yAt += heightLine;
				context.xAt = context.xLineStart;

				boolean isSmallLine = renderLine(context, g, line);

				if (isSmallLine)
				{
					// A small line is drawn a full heightLine down, then the pen is pulled back:
					// from yAt 100, with heights 21 and 18, it draws at 121 and leaves yAt at 118.
					context.yAt -= heightLine;
					context.yAt += heightSmallLine;
				}
			}
		}

		private boolean renderLine(TextRendererContext context, Graphics2D g, String line)
		{
			ArrayList<String> parts = StringUtils.splitBBCode(line);

			// A line counts as small only if every drawn part is small, so a line holding only
			// tags also counts as small.
			boolean isSmallLine = true;

			for (String part : parts)
			{
				boolean isFlag = context.checkForFlags(part);
				if (isFlag)
				{
					continue;
				}

				// Colour and font are set again before each drawn part, since tags in earlier
				// parts may have changed the flags.
				setColor(g, context);
				setFont(g, context);

				if (!context.isSmall)
				{
					isSmallLine = false;
				}

				g.drawString(part, context.xAt, context.yAt);
				// Each part starts where the previous one ended, measured in the font just set.
				context.xAt += GraphicsUtility.getWidth(g, part);
			}

			return isSmallLine;
		}

		private void setFont(Graphics2D g, TextRendererContext context)
		{
			// Upgrade text takes precedence over bold and italic; [small] then scales whichever
			// font was chosen to 92 percent.
			if (context.isUpgradeText)
			{
				g.setFont(fontBold);
			}
			else if (context.isBold)
			{
				g.setFont(fontBold);
			}
			else if (context.isItalic)
			{
				g.setFont(fontItalic);
			}
			else
			{
				g.setFont(fontDefault);
			}

			if (context.isSmall)
			{
				Font font = g.getFont();
				font = Utils.scale(font, 0.92f);
				g.setFont(font);
			}
		}

		private void setColor(Graphics2D g, TextRendererContext context)
		{
			// The upgrade colour takes precedence over the small colour.
			if (context.isUpgradeText)
			{
				g.setColor(DefinedColors.AbilityUpgrade);
			}
			else if (context.isSmall)
			{
				g.setColor(textColorSmall);
			}
			else
			{
				g.setColor(textColorDefault);
			}
		}

	}
