/*
 * Draws a full-screen error message as a fixed-width column near the centre of the screen,
 * repainting it on every update call. update picks one layout in priority order: a
 * LoadGameException held as the throwable, then a non-null custom message, then any other
 * throwable, and otherwise a generic notice. Each draw helper takes the current y and returns the
 * y below what it drew, so the calls chain down the column. Every layout ends with the next-steps
 * block, and the other lifecycle callbacks do nothing.
 */
package dot.gamestate.state.error;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.Utils.uiScale;

import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.saving.LoadGameException;

import dalrovel.gamestate.GameState;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;

public class ErrorGameState implements GameState
{
	private final ScreenInfo screenInfo;
	private final Throwable throwable;
	private String customMessage;

	/**
	 * Unscaled wrap width of every text area; the half-box offset of 200 in update is half of it,
	 * which centres the column horizontally.
	 */
	public static final int WIDTH = 400;

	public ErrorGameState(ScreenInfo screenInfo, Throwable throwable, String customMessage)
	{
		this.screenInfo = screenInfo;
		this.throwable = throwable;
		this.customMessage = customMessage;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{

	}
	@Override
	public void exit()
	{

	}

	@Override
	public void update(Graphics2D g, double delta)
	{
		int screenWidth = screenInfo.getScreenWidth();
		int screenHeight = screenInfo.getScreenHeight();
		// The same half width is also used vertically. For example, on a 1920x1080 screen with
		// uiScale(200) equal to 200, xAt is 760 and yAt is 340.
		int halfBoxWidth = uiScale(200);

		int xAt = (screenWidth / 2) - halfBoxWidth;
		int yAt = (screenHeight / 2) - halfBoxWidth;
		int yMin = uiScale(10);
		
		//dont go too high.
		if (yAt < yMin)
		{
			yAt = yMin;
		}

		// Order matters because a LoadGameException is also a throwable and would otherwise be
		// caught by drawException, which accepts any non-null throwable. When both a throwable and
		// a custom message are set, only a LoadGameException outranks the message.
		if (drawLoadGameException(g, xAt, yAt))
		{
			return;
		}
		
		if (drawCustomMessage(g, xAt, yAt))
		{
			return;
		}

		if (drawException(g, xAt, yAt))
		{
			return;
		}

		// Reached only when both the throwable and the custom message are null.
		yAt = drawTitle(g, M("An exception occurred."), xAt, yAt);
		yAt = drawText(g, M("Check the error log file for details."), xAt, yAt);
		
		yAt = drawWhatToDoNext(g, xAt, yAt);
	}

	/**
	 * Passes the string through L only when Text17 is loaded; otherwise it draws the raw string in
	 * Arial 15. It returns the y that drawTextArea reports after wrapping at the scaled WIDTH,
	 * with paragraph spacing equal to line height.
	 */
	private int drawText(Graphics2D g, String s, int xAt, int yAt)
	{
		String text;
		Font font;

		if (DefinedFonts.Text17 != null)
		{
			font = DefinedFonts.Text17;
			text = L(s);
		}
		else
		{
			font = new Font("Arial", Font.PLAIN, 15);
			text = s;
		}
		
		g.setFont((uiScale(font)));
		g.setColor(new Color(14671839));

		final int maxWidth = uiScale(WIDTH);
		final int lineHeight = uiScale(21);
		final int paragraphHeight = lineHeight;

		yAt = GraphicsUtility.drawTextArea(g, text,	xAt, maxWidth, yAt, lineHeight, paragraphHeight);

		return yAt;
	}

	/**
	 * drawString places text on its baseline, so y is advanced by the title height first, keeping
	 * the title below the incoming y. The returned value is that baseline.
	 */
	private int drawTitle(Graphics2D g, String s, int xAt, int yAt)
	{
		String text;
		Font font;

		if (DefinedFonts.Text22 != null)
		{
			font = DefinedFonts.Text22;
			text = L(s);
		}
		else
		{
			font = new Font("Arial", Font.BOLD, 20);
			text = s;
		}
		
		g.setFont(uiScale(font));
		g.setColor(Color.red);
		int titleHeight = uiScale(26);

		g.drawString(text, xAt, yAt += titleHeight);

		return yAt;
	}
	
	/**
	 * The custom message itself is drawn exactly as given, in white Text16 or Arial 14, without
	 * going through L.
	 */
	private boolean drawCustomMessage(Graphics2D g, int xAt, int yAt)
	{	
		if (customMessage == null)
		{
			return false;
		}

		yAt = drawTitle(g, M("An exception occurred."), xAt, yAt);
		
		Font font;

		if (DefinedFonts.Text16 != null)
		{
			font = DefinedFonts.Text16;
		}
		else
		{
			font = new Font("Arial", Font.PLAIN, 14);
		}
		
		g.setFont(uiScale(font));
		g.setColor(Color.white);

		final int maxWidth = uiScale(WIDTH);
		final int lineHeight = uiScale(21);
		final int paragraphHeight = lineHeight;

		yAt = GraphicsUtility.drawTextArea(g, customMessage,xAt, maxWidth, yAt, lineHeight, paragraphHeight);
		
		yAt = drawWhatToDoNext(g, xAt, yAt);

		return true;
	}

	/**
	 * Each optional field of the exception adds a uiScale(24) gap and one wrapped line. Labels
	 * such as "Details: " are joined before drawText, so the whole combined string goes through L.
	 */
	private boolean drawLoadGameException(Graphics2D g, int xAt, int yAt)
	{	
		if (throwable == null)
		{
			return false;
		}

		if (!(throwable instanceof LoadGameException loadModException))
		{
			return false;
		}

		yAt = drawTitle(g, M("Game Load Error"), xAt, yAt);
		yAt = drawText(g, M("A problem occurred while loading the game. Check the error log file for details."), xAt,
				yAt);

		int textHeight = uiScale(24);

		if (loadModException.getMessage() != null)
		{
			yAt += textHeight;
			String text = "Details: " + loadModException.getMessage();
			yAt = drawText(g, text, xAt, yAt);
		}

		if (loadModException.associatedFile != null)
		{
			yAt += textHeight;
			String text = "File: " + loadModException.associatedFile.getAbsolutePath();
			yAt = drawText(g, text, xAt, yAt);
		}

		if (loadModException.exception != null)
		{
			yAt += textHeight;
			String text = "Exception: " + loadModException.exception;
			yAt = drawText(g, text, xAt, yAt);
		}
		
		yAt = drawWhatToDoNext(g, xAt, yAt);

		return true;
	}

	/**
	 * Unlike the details line, the final Exception line is always drawn, using the throwable's
	 * string form.
	 */
	private boolean drawException(Graphics2D g, int xAt, int yAt)
	{
		if (throwable == null)
		{
			return false;
		}

		yAt = drawTitle(g, M("An exception occurred."), xAt, yAt);
		yAt = drawText(g, M("Check the error log file for details."), xAt, yAt);

		int textHeight = uiScale(24);

		if (throwable.getMessage() != null)
		{
			yAt += textHeight;
			String text = "Details: " + throwable.getMessage();
			yAt = drawText(g, text, xAt, yAt);
		}

		yAt += textHeight;

		String text = "Exception: " + throwable;
		yAt = drawText(g, text, xAt, yAt);
		
		yAt = drawWhatToDoNext(g, xAt, yAt);

		return true;
	}
	
	/**
	 * Starts uiScale(35) below the incoming y, then draws two lines uiScale(21) apart. The strings
	 * go through M when built, and through L only when Text17 is loaded.
	 */
	private int drawWhatToDoNext(Graphics2D g, int xAt, int yAt)
	{
		String strNextSteps = M("Next Steps");
		String strRestart = M("1. Restart the game or reload your save.");
		String strReachOut = M("2. Reach out to us on Discord or the Steam forums.");
		
		
		Font font;
		String textNextSteps;
		String textRestart;
		String textReachOut;

		if (DefinedFonts.Text17 != null)
		{
			font = DefinedFonts.Text17;
			textNextSteps = L(strNextSteps);
			textRestart = L(strRestart);
			textReachOut = L(strReachOut);
		}
		else
		{
			font = new Font("Arial", Font.PLAIN, 15);
			textNextSteps = strNextSteps;
			textRestart = strRestart;
			textReachOut = strReachOut;
		}
		
		g.setFont((uiScale(font)));
		
		g.setColor(DefinedColors.ORANGE);
		g.drawString(textNextSteps, xAt, yAt += uiScale(35));
		
		int lineHeight = uiScale(21);
		
		g.setColor(Color.white);
		g.drawString(textRestart, xAt, yAt += lineHeight);
		g.drawString(textReachOut, xAt, yAt += lineHeight);
		
		return yAt;
	}

	@Override
	public void load()
	{

	}

	@Override
	public void windowResized()
	{

	}

	@Override
	public void focusLost()
	{

	}

	@Override
	public void focusGained()
	{

	}

}
