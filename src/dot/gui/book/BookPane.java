/*
 * Shows a book text as a centred pane of pre-rendered page images. refresh draws the first page
 * with the title, the subtitle and up to the first 15 body lines, then splits the remaining lines
 * into 17-line pages, each drawn by createPageImage. pageAt indexes imagePages; the Prev and Next
 * buttons and the left and right key bindings move it and update which buttons are visible, and
 * _draw paints the page at that index. resize re-renders every page and re-centres the pane, and
 * the exit button unregisters the key observer before closing.
 */
package dot.gui.book;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.BookText;
import dot.data.ImageBank;
import dot.gui.DefinedFonts;
import dot.gui.ExitButtonOld;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.services.data.GlobalDataService;

import dalrovel.IUpdater;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.input.KeyObserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

public class BookPane extends Pane implements ScreenSizeDependent, IUpdater {

	private final ScreenInfo			screenInfo;
	private final BookText				bookText;
	private final ChangePageButton		rightPageButton;
	private final ChangePageButton		leftPageButton;
	private int							pageAt;
	protected GameContextService		service;
	private ArrayList<BufferedImage>	imagePages;

	public BookPane(GameContextService service, BookText bookText) {
		// The base size of 541 by 569 is scaled to the UI after the pane is constructed.
		super(new Rectangle(0, 0, 541, 569));
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.alwaysConsumeMouseEvent = true;
		this.service = service;
		this.screenInfo = service.gameStateManager;
		this.bookText = bookText;
		this.imagePages = new ArrayList<>();
		// Reading always starts on the first page.
		this.pageAt = 0;

		KeyObserver rightLeftObserver = new KeyObserver() {
			@Override
			public boolean keyPressed(KeyEvent e) {
				KeyBindings keyBindings = service.keyBindings;
				int keyCode = e.getKeyCode();
				// Both checks run for every key, so a key bound to both directions would move
				// right and then left again.
				if (keyBindings.isMatch("uiRight", "moveEast", "moveEastAlt", keyCode)) {
					rightPage();
				}

				if (keyBindings.isMatch("uiLeft", "moveWest", "moveWestAlt", keyCode)) {
					leftPage();
				}

				// Returns false whether or not a binding matched.
				return false;
			}
		};

		// Next sits 70 scaled units in from the right edge and 32 up from the bottom, with a width
		// of 60; the leading space pads its label.
		this.rightPageButton = new ChangePageButton(this.screenInfo,
				this.shape.width - Utils.uiScale(70), this.shape.height - Utils.uiScale(32),
				Utils.uiScale(60), " " + GameContextService.L("Next >"), this::rightPage);
		this.childItems.add(rightPageButton);
		this.leftPageButton = new ChangePageButton(this.screenInfo, Utils.uiScale(10),
				this.shape.height - Utils.uiScale(32), Utils.uiScale(60),
				GameContextService.L("< Prev") + " ", this::leftPage);
		this.childItems.add(leftPageButton);

		// The observer stays registered on the shared key handler until the exit button's command
		// removes it.
		service.keyHandler.addObserver(rightLeftObserver);

		ExitButtonOld exitButton = new ExitButtonOld(
				this.shape.x + this.shape.width - Utils.uiScale(28),
				this.shape.y + Utils.uiScale(12), () -> {
					service.keyHandler.removeObserver(rightLeftObserver);
					this.close();
				});
		exitButton.BackgroundColor = new Color(15453575);
		exitButton.BackgroundHoverColor = new Color(10257998);
		exitButton.BorderColor = new Color(15453575);
		exitButton.CloseXColor = new Color(6511436);
		this.childItems.add(exitButton);

		// resize calls refresh again before centring, so the pages are rendered twice during
		// construction.
		refresh();
		resize();
	}

	private void rightPage() {
		// This stops at the last index. With no pages the bound is -1, so pageAt stays at 0.
		if (this.pageAt < this.imagePages.size() - 1) {
			this.pageAt++;
		}
		refreshPageButtonVisibility();
	}

	private void refreshPageButtonVisibility() {
		int pageCount = this.imagePages.size();
		// With no pages, button visibility is left as it was; refresh always adds the first page.
		if (pageCount == 0) {
			return;
		}

		this.leftPageButton.setVisible(true);
		this.rightPageButton.setVisible(true);

		// On a single page both checks hit, so both buttons are hidden.
		if (this.pageAt == 0) {
			this.leftPageButton.setVisible(false);
		}

		if (this.pageAt == pageCount - 1) {
			this.rightPageButton.setVisible(false);
		}
	}

	private void leftPage() {
		if (this.pageAt > 0) {
			this.pageAt--;
		}
		refreshPageButtonVisibility();
	}

	public void refresh() {

		GlobalDataService globalDataService = this.service.globalDataService;
		// Old images are dropped so that a re-render replaces the pages instead of appending to
		// them.
		this.imagePages.clear();

		BufferedImage paperBackground = ImageBank.instance.getImageUIScaled("book_page");
		int pageWidth = paperBackground.getWidth();
		int pageHeight = paperBackground.getHeight();
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(pageWidth, pageHeight,
				6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		g.drawImage(paperBackground, 0, 0, null);

		Font fontRegular = DefinedFonts.FanwoodRegular;
		Font fontTextRegular = DefinedFonts.FanwoodTextRegular;
		Font pageCountFont = Utils.uiScale(fontTextRegular.deriveFont(18f));
		Font fontItalics = DefinedFonts.FanwoodItalic;
		Font textFont = Utils.uiScale(fontItalics.deriveFont(22f));

		// The first page holds fewer lines because the title and subtitle take up its top.
		int linesThatFitOnFirstPage = 15;
		int linesPerPage = 17;

		int yAt = Utils.uiScale(46);
		int xAt = Utils.uiScale(20);
		// The 20-unit margin is taken from both sides; a 500-wide page at scale 1 leaves 460 for
		// text.
		int textAreaWidth = pageWidth - xAt - xAt;
		String title = GameContextService.L(this.bookText.titleText);
		if (title != null) {
			g.setColor(new Color(0x151515));
			// The sizes run from 36 down to 18 so that the largest title font fitting the text
			// width is chosen.
			ArrayList<Font> fontsToTry = new ArrayList<>();
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(36f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(34f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(32f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(30f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(28f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(24f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(22f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(20f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(19f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(18f)));
			Font titleFont = GraphicsUtility.selectLargestFittingFont(g, fontsToTry, title,
					textAreaWidth);
			g.setFont(titleFont);
			g.drawString(title, xAt, yAt);
		}

		String subtitle = GameContextService.L(this.bookText.subtitleText);
		if (subtitle != null) {
			// The subtitle baseline sits 26 scaled units below the title's; without a title it
			// still starts from the title's position.
			yAt += Utils.uiScale(26);
			ArrayList<Font> fontsToTry = new ArrayList<>();
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(18f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(17f)));
			fontsToTry.add(Utils.uiScale(fontRegular.deriveFont(16f)));
			Font subtitleFont = GraphicsUtility.selectLargestFittingFont(g, fontsToTry, subtitle,
					textAreaWidth);
			g.setFont(subtitleFont);
			g.drawString(subtitle, xAt, yAt);
		}

		yAt += Utils.uiScale(10);
		String text = GameContextService.L(this.bookText.textText);
		ArrayList<String> extraParagraphLines = new ArrayList<>();
		HashMap<String, Object> dataStore = globalDataService.getDataForSaving();
		// Placeholders in the body are filled from the global data that would be saved.
		String parameterizedText = StringUtils.replaceParams(dataStore, text);
		if (parameterizedText != null) {
			g.setFont(textFont);
			g.setColor(new Color(0x151515));
			ArrayList<String> paragraphLines = GraphicsUtility.getParagraphLines(g,
					parameterizedText, textAreaWidth);
			// The split happens only above 16 lines, so a 16-line text stays whole on page one,
			// while 17 lines leave 15 there and carry 2 forward.
			if (paragraphLines.size() > linesThatFitOnFirstPage + 1) {
				extraParagraphLines.addAll(paragraphLines);
				paragraphLines = extraParagraphLines.stream().limit(linesThatFitOnFirstPage)
						.collect(Collectors.toCollection(ArrayList::new));
				extraParagraphLines = extraParagraphLines.stream().skip(linesThatFitOnFirstPage)
						.collect(Collectors.toCollection(ArrayList::new));
			}

			// Each line adds 29 scaled units before it is drawn, so the first body line sits one
			// line step below this point.
			yAt += 9;
			for (String line : paragraphLines) {
				g.drawString(line, xAt, yAt += Utils.uiScale(29));
			}
		}

		ArrayList<ArrayList<String>> pages = new ArrayList<>();
		int pageCount = 1;
		// Each pass first drops blank lines at the head, then takes up to 17 lines as one page.
		// With 40 lines and no blanks, 15 stay on page one and 25 become pages of 17 and 8, giving
		// pageCount 3.
		while (extraParagraphLines.size() > 0) {
			// Skip blank lines at the top of a new page
			while (extraParagraphLines.size() > 0) {
				String firstLine = extraParagraphLines.get(0);
				if (!firstLine.isBlank()) {
					break;
				}
				extraParagraphLines.remove(0);
			}

			// Only blank lines remaining ends the loop without adding an empty page.
			if (extraParagraphLines.isEmpty()) {
				break;
			}
			ArrayList<String> page = extraParagraphLines.stream().limit(linesPerPage)
					.collect(Collectors.toCollection(ArrayList::new));
			extraParagraphLines = extraParagraphLines.stream().skip(linesPerPage)
					.collect(Collectors.toCollection(ArrayList::new));
			pages.add(page);
			pageCount++;
		}

		// The page footer is drawn only when the book has more than one page.
		if (pageCount > 1) {
			g.setFont(pageCountFont);
			GraphicsUtility.drawCenteredString(g, GameContextService.L("Page 1 of %1$s", pageCount), 0,
					pageHeight - Utils.uiScale(15), pageWidth);
		}
		g.dispose();

		this.imagePages.add(newImage);

		// Extra pages are numbered from 2, because the first image is page 1.
		int pageAt = 2;
		for (ArrayList<String> page : pages) {
			BufferedImage pageImage = createPageImage(page, pageAt, pageCount);
			pageAt++;
			this.imagePages.add(pageImage);
		}
		// Runs after the rebuild because a new page count can change which buttons should show.
		refreshPageButtonVisibility();

	}

	private BufferedImage createPageImage(ArrayList<String> paragraphLines, int pageAt,
			int pageCount) {
		BufferedImage paperBackground = ImageBank.instance.getImageUIScaled("book_page");
		int pageWidth = paperBackground.getWidth();
		int pageHeight = paperBackground.getHeight();

		BufferedImage newImage = GraphicsUtility.getCompatibleImage(paperBackground.getWidth(),
				paperBackground.getHeight(), 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		g.drawImage(paperBackground, 0, 0, null);

		Font fontItalics = DefinedFonts.FanwoodItalic;
		Font textFont = Utils.uiScale(fontItalics.deriveFont(22f));
		Font fontTextRegular = DefinedFonts.FanwoodTextRegular;
		Font pageCountFont = Utils.uiScale(fontTextRegular.deriveFont(18f));
		// Extra pages have no title area, so the body starts near the top: the first baseline
		// lands at 12 + 29 scaled units.
		int yAt = Utils.uiScale(12);
		int xAt = Utils.uiScale(20);
		g.setColor(new Color(0x151515));
		g.setFont(textFont);
		for (String line : paragraphLines) {
			g.drawString(line, xAt, yAt += Utils.uiScale(29));
		}
		g.setFont(pageCountFont);
		GraphicsUtility.drawCenteredString(g,
				GameContextService.L("Page %1$s of %2$s", pageAt, pageCount), 0,
				pageHeight - Utils.uiScale(15), pageWidth);
		g.dispose();

		return newImage;
	}

	@Override
	public void resize() {
		refresh();
		center(this.service);
	}

	@Override
	public void update(double delta) {
		// The fade value is advanced each update and read by _draw.
		this.fade = GuiUtils.updateFade(this.fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		GuiUtils.drawFade(g, this.service, this.fade);

		if (this.imagePages.isEmpty()) {
			return;
		}

		int pageCount = this.imagePages.size();
		// After a re-render gives fewer pages, the index is pulled back to the last page instead
		// of going out of range.
		if (this.pageAt >= pageCount) {
			this.pageAt = pageCount - 1;
		}

		BufferedImage page = this.imagePages.get(this.pageAt);
		g.drawImage(page, this.shape.x, this.shape.y, null);
	}

}
