package dot.gui.credits;

import dot.GameContextService;
import dot.Main;
import dot.gui.DefinedFonts;
import dot.gui.Pane;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Thread-based scrolling credits
 */
public class CreditsPane extends Pane implements ScreenSizeDependent {
	/**
	 * The game-wide, non-component-specific shared game context service.
	 */
    private final GameContextService service;
	/**
	 * Height of the title line of a block of text.
	 */
    private final int titleHeight;
	/**
	 * Height of a name line in a block of text.
	 */
    private final int nameHeight;
	/**
	 * How much to scroll the text.
	 */
    private int yScrollAt;
	/**
	 * List of all the credits in the credits pane
	 */
    private final ArrayList<CreditLine> creditLines;
	/**
	 * Cached data about the x coord to put the text into the center
	 */
    private int centerX;
	/**
	 * Thread that drives the scrolling of the text
	 */
    private final Thread thread;
	/** Marks whether this pane is closed. */
    private boolean isClosed;

    /**
     * Instantiates a new credits pane.
     *
     * @param service The game-wide, non-component-specific shared game context service.
     */
    public CreditsPane(GameContextService service) {
        super(new Rectangle(0, 0, 800, 800));

        this.service = service;

        // Scrolling starts 140 pixels above the vertical middle, e.g. a screen 800 high gives 260;
        // the value only ever decreases, so the text moves up.
        yScrollAt = (int)(this.service.gameStateManager.getScreenHeight() / 2.0) - 140;

        creditLines = new ArrayList<>();

        CreditLine creditLine = new CreditLine("Alex Marlowe");
        creditLine.addLine("Creator and Programmer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Brian Holt");
        creditLine.addLine("Lead Artist");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Mistvale");
        creditLine.addLine("Composer");
        creditLines.add(creditLine);

        // Spacers are blocks with an empty title and one empty line, so each adds one blank row
        // between groups.
        addSpacer();

        creditLine = new CreditLine("Peter Orlan");
        creditLine.addLine("Programmer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Tomas Reyl");
        creditLine.addLine("Programmer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Dario Venn");
        creditLine.addLine("Developer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Owen Carrow");
        creditLine.addLine("Game Designer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Colin Ashby");
        creditLine.addLine("Programmer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Glen Pardo");
        creditLine.addLine("Game Designer");
        creditLines.add(creditLine);

        addSpacer();

        creditLine = new CreditLine("Nolan Tighe");
        creditLine.addLine("Illustrator");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Pixelmoth");
        creditLine.addLine("Artist");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Ravenquill");
        creditLine.addLine("Artist");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Inkfern");
        creditLine.addLine("Illustrator");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Sam Delgard");
        creditLine.addLine("Sound Designer");
        creditLines.add(creditLine);

        addSpacer();

        creditLine = new CreditLine("Luis T. Morant");
        creditLine.addLine("Story Contributor");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Felix Darrow");
        creditLine.addLine("Story Contributor");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Henrik L");
        creditLine.addLine("Marketing and Trailer");
        creditLines.add(creditLine);

        addSpacer();

        // Testing
        creditLine = new CreditLine("Neil Carrow");
        creditLine.addLine("Alpha Tester");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Ethan Marlowe");
        creditLine.addLine("Alpha Tester");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Victor Lamm");
        creditLine.addLine("Alpha Tester");
        creditLines.add(creditLine);

        addSpacer();
        // Translations
        creditLine = new CreditLine("Peter Orlan");
        creditLine.addLine("Russian Translation Reviewer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Mateo Serrano");
        creditLine.addLine("Spanish Translation Reviewer");
        creditLines.add(creditLine);

        creditLine = new CreditLine("Lumo");
        creditLine.addLine("Chinese Translation Reviewer");
        creditLines.add(creditLine);

        addSpacer();
        // An empty title makes _draw shift this block's lines 100 pixels left of the titled names.
        creditLine = new CreditLine("");
        creditLine.addLine("Icons provided by Game-icons.net");
        creditLine.addLine("Selected sound effects by Cafofo Music");
        creditLine.addLine("Selected sound effects by Cyberwave Orchestra");
        creditLines.add(creditLine);

        addSpacer();
        creditLine = new CreditLine("");
        creditLine.addLine("Special Thanks");
        creditLine.addLine("Quartzby");
        creditLine.addLine("NullVesper");
        creditLine.addLine("Thank you to our many testers");
        creditLines.add(creditLine);

        // The lambdas below go through this reference; the close hook sets isClosed, which ends
        // the scroll loop.
        var parent = this;
        isClosed = false;
        onCloseExtend(() -> parent.isClosed = true);

        // Both must be set before totalHeight is computed from them. With both at 30, a block adds
        // 30 per line, e.g. a spacer adds 30 and the four-line thanks block adds 120.
        titleHeight = 30;
        nameHeight = 30;

        // Height of all blocks as laid out by _draw; the pane closes once it has scrolled past it
		int totalHeight = creditLines.stream().mapToInt(x -> titleHeight - nameHeight + x.lines.size() * nameHeight).sum();

		// Moves the text up one pixel about every 32 ms and closes the pane once the whole list
		// has scrolled above yScrollAt's origin.
		thread = new Thread(() -> {
			while(!parent.isClosed) {
				Utils.sleep(32);
				parent.yScrollAt--;
				if(parent.yScrollAt < -totalHeight) {
					parent.close();
				}
			}
		});

        // Sets centerX before the thread starts, so drawing has a valid position from the start.
        resize();

		thread.start();
    }

    /**
     * Adds a spacer line to the credits.
     */
    private void addSpacer() {
        CreditLine creditLine;
        creditLine = new CreditLine("");
        creditLine.addLine("");
        creditLines.add(creditLine);
    }

    /**
     * Draw the credits pane onto the specified graphics element.
     *
     * @param g  The graphics element to draw onto
     */
    @Override
    protected void _draw(Graphics2D g) {
        Main screenInfo = service.gameStateManager;
        g.setColor(Color.black);
        g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());
        g.setColor(Color.white);

        int yAt = yScrollAt;

        // Titles are drawn at this x, names 20 to its right, e.g. a 1280-wide screen gives centerX
        // 440 and xAt 620.
        int xAt = centerX + 180;
        for(CreditLine creditLine : creditLines)
        {
            // The y passed to drawString is the baseline, so each block moves down before drawing;
            // the title shares a row with the first line.
            yAt += titleHeight;
            g.setColor(Color.white);
			g.setFont(DefinedFonts.Text20Bold);
            GraphicsUtility.drawLeftString(g, creditLine.title, xAt, yAt);

            g.setColor(new Color(0xEEEEEE));
            g.setFont(DefinedFonts.Text20);

            for(var name : creditLine.lines)
            {
                var tempX = xAt;
                // Blocks with an empty title draw their lines at xAt - 80 instead of xAt + 20.
                if(creditLine.title.isEmpty())
                	tempX -= 100;
                g.drawString(name, tempX + 20, yAt);
                yAt += nameHeight;
            }

            // Undoes the last line's advance, so a block of n lines takes titleHeight + (n - 1) *
            // nameHeight, matching totalHeight.
            yAt -= nameHeight;
        }
    }

    /**
     * If the screen size has changed, we may need to adjust the size/position of the pane.
     */
    @Override
    public void resize() {
        Main screenInfo = service.gameStateManager;
        shape.height = screenInfo.getScreenHeight();
        // Centres the 800-wide pane, e.g. a 1280-wide screen gives x = 240; centerX centres a
        // 400-wide column, giving 440.
        var x = (int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2.0);
        centerX = (int) Math.round((screenInfo.getScreenWidth() - 400) / 2.0);
        move(x, 0);
    }
}
