/*
 * Shows a centered modal dialog that lists save files and lets the player load a save, delete it
 * or cancel. The constructor sizes the panel, works out the listing area, and draws the frame and
 * listing background once into a cached image. It then adds the exit button, the file list and
 * three buttons, and centers the pane on screen. Load and Delete start disabled; fileSelected
 * enables them and a delete disables them again. A save that fails the compatibility check opens a
 * popup offering Port and sometimes Load, and failure text passed to showError is drawn under the
 * list on each frame.
 */
package dot.gui.loadgame;

import dot.GameContextService;
import dot.GameVersion;
import dot.data.debug.GameSettings;
import dot.gamestate.GameStateService;
import dot.gui.ComplexButton;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiCreationService;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.popup.PopupPane;

import dalrovel.FileUtils;
import dalrovel.ICommand;
import dalrovel.SimpleResult;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class LoadGamePane extends Pane implements ScreenSizeDependent
{
	private final GameContextService service;

	/**
	 * Read by resize to center the pane, and handed to the file list.
	 */
	protected ScreenInfo screenInfo;
	
	private LoadGameFiles loadGameFiles;
	private ComplexButton loadGame;
	private ComplexButton delete;
	/**
	 * Message drawn under the list; null draws nothing.
	 */
	private String error;
	/**
	 * Computed while the pane sits at the origin, so it serves both as the offset into the cached
	 * image and as the initial position of the file list before resize calls move.
	 */
	private Rectangle listingBounds;
	private BufferedImage image;

	public LoadGamePane(GameContextService service, ScreenInfo info)
	{
		// The base size is unscaled; the next two lines apply the UI scale before any layout reads
		// shape.
		super(new Rectangle(0, 0, 570, 450));
		
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		screenInfo = info;
		alwaysConsumeMouseEvent = true;
		
		this.service = service;
		// calculateElementBounds must run first because createImage and addSaveFiles both read
		// listingBounds. The buttons are placed from shape before resize recenters the pane.
		calculateElementBounds();
		createImage();
		GuiUtils.addExitButton(this);
		addSaveFiles();
		addButtons();
		resize();
	}

	private void calculateElementBounds()
	{
		int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
		int bottomHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
		int topHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		int panelWidth = shape.width;
		int panelHeight = shape.height;
		
		// Space for error text overlay below listing
		int errorTextHeight = Utils.uiScale(20);
		
		// The list gets whatever height the padding, title, buttons and error line leave. For
		// example, height 450, padding 10, bottom 40, top 50 and error 20 give 450 - 20 - 40 - 50
		// - 20 = 310.
		int listAreaHeight = panelHeight - (2 * panelPadding) - bottomHeight - topHeight - errorTextHeight;
		int listAreaWidth = panelWidth - (2 * panelPadding);
		
		listingBounds = new Rectangle(panelPadding, panelPadding + topHeight, listAreaWidth, listAreaHeight);
	}

	private void createImage()
	{
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		int panelWidth = shape.width;
		int panelHeight = shape.height;
		
		// Uses the same key as the confirm button, so the title and the button always show one
		// shared translation.
		String title = GameContextService.L("Load Game_::_load_game_pane",
			GameContextService.LocalizationValue.__value__("Load Game"),
			GameContextService.LocalizationDescription.__description__("\"Load Game\" in the save game dialog. The same text is used twice there, as the title of\nthe dialog and as the label of its confirm button, with about the same horizontal space\nrelative to the font size for both, so one translation has to serve both.\n\nThe button is what constrains the length: it is the same width as the \"Cancel\" and\n\"Delete\" buttons beside it, fitting about 10-11 latin letters. The title is drawn into\na fixed decorative frame and shrinks its font to fit, so a longer translation makes the\ntitle visibly smaller before the button overflows, and past a certain length it will\nnot fit the frame at all. A translation that would read better as a title but does not\nfit the button should be shortened.\n"),
			new Object[0]);
		PanelBuilderDetails details = PanelBuilder.getPanelBackground(title, false, panelWidth, panelHeight);
		g.drawImage(details.backgroundImage, 0, 0, null);
		
		// Draw listing background
		BufferedImage listingBackground = PanelBuilder.getPanelContentArea(listingBounds.width, listingBounds.height);
		g.drawImage(listingBackground, listingBounds.x, listingBounds.y, null);
		
		// Assigned only after drawing finishes; _draw skips the image while it is null.
		image = newImage;
	}

	/**
	 * Enables both actions once a save is chosen; they stay enabled until a delete disables them.
	 */
	public void fileSelected()
	{
		loadGame.isEnabled = true;
		delete.isEnabled = true;
	}

	private void addSaveFiles()
	{
		int padding = DefinedUIConstants.getScaledContentAreaSmallPadding();
		// Insets the list by the small padding on every side of listingBounds.
		loadGameFiles = new LoadGameFiles(service, this, screenInfo, 
			listingBounds.x + padding, listingBounds.y + padding,
			listingBounds.width - (padding * 2), listingBounds.height - (padding * 2));
		childItems.add(loadGameFiles);
	}

	/**
	 * Passing null clears the message.
	 */
	void showError(String error)
	{
		this.error = error;
	}

	private void addButtons()
	{
		int right = shape.x + shape.width;
		int bottom = shape.y + shape.height;
		int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
		int buttonWidth = Utils.uiScale(90);
		int buttonHeight = Utils.uiScale(34);
		int buttonMargin = DefinedUIConstants.getScaledButtonMargin();
		
		// Buttons are placed right to left from the panel's right edge. Load sits panelPadding in
		// from the edge, and Cancel sits buttonMargin to its left. For example, right 570, width
		// 90 and padding 10 put Load at x 480.
		int xAt = right;
		int yAt = bottom - buttonHeight - panelPadding;
		LoadGamePane parent = this;

		String textLoadGame = GameContextService.L("Load Game_::_load_game_pane",
			GameContextService.LocalizationValue.__value__("Load Game"),
			GameContextService.LocalizationDescription.__description__("\"Load Game\" in the save game dialog. The same text is used twice there, as the title of\nthe dialog and as the label of its confirm button, with about the same horizontal space\nrelative to the font size for both, so one translation has to serve both.\n\nThe button is what constrains the length: it is the same width as the \"Cancel\" and\n\"Delete\" buttons beside it, fitting about 10-11 latin letters. The title is drawn into\na fixed decorative frame and shrinks its font to fit, so a longer translation makes the\ntitle visibly smaller before the button overflows, and past a certain length it will\nnot fit the frame at all. A translation that would read better as a title but does not\nfit the button should be shortened.\n"),
			new Object[0]);
		loadGame = new ComplexButton(service, textLoadGame, () -> {
			SimpleResult result = parent.loadSelected();
			// A failed load stores its message for _draw; a successful load leaves any earlier
			// message in place.
			if (!result.didPass) showError(result.error);
		});
		childItems.add(loadGame);
		GuiUtils.styleStandardButton(loadGame, buttonWidth, buttonHeight);
		loadGame.isEnabled = false;
		xAt -= loadGame.shape.width + panelPadding;
		loadGame.shape.y = yAt;
		loadGame.shape.x = xAt;
		
		ComplexButton closeButton = new ComplexButton(service, GameContextService.L("Cancel"), () -> parent.close());
		childItems.add(closeButton);
		GuiUtils.styleStandardButton(closeButton, buttonWidth, buttonHeight);
		xAt -= closeButton.shape.width + buttonMargin;
		closeButton.shape.y = yAt;
		closeButton.shape.x = xAt;
		
		delete = new ComplexButton(service, GameContextService.L("Delete"), () -> {
			SimpleResult result = parent.deleteSelected();
			if (!result.didPass) showError(result.error);
			else showError(null);
		});
		childItems.add(delete);
		GuiUtils.styleStandardButton(delete, buttonWidth, buttonHeight);
		delete.isEnabled = false;
		delete.shape.y = yAt;
		// Delete is pinned to the left edge rather than following the right-to-left row.
		delete.shape.x = shape.x + panelPadding;
	}

	private SimpleResult deleteSelected()
	{
		CursorService cursorService = service.cursorService;
		// Acts on the first selected entry; with no selection it fails before touching the disk.
		LoadGameFile selected = loadGameFiles.files.stream().filter(x -> x.isSelected).findFirst().orElse(null);
		if (selected == null) return SimpleResult.Fail("Failed to delete. Save does not exist.");
		String saveDirectory = selected.fileData.file.saveDirectory;
		// Refuses when the save's directory matches the directory of the game being played.
		if (saveDirectory.equals(service.saveData.saveDirectory)) return SimpleResult.Fail("Cannot delete save you are actively playing.");
		
		cursorService.setAsWait();
		// Version 210 saves are a single file; later versions keep each save in its own folder
		if (selected.fileData.file.versionId == 210)
		{
			File file = new File(selected.fileData.filePath);
			file.delete();
		}
		else
		{
			File file = new File(selected.fileData.filePath).getParentFile();
			FileUtils.deleteDirectory(file);
		}
		
		// The refreshed list no longer holds the deleted save, so both actions wait for a new
		// selection.
		delete.isEnabled = false;
		loadGame.isEnabled = false;
		loadGameFiles.refresh();
		cursorService.setAsNormal();
		return SimpleResult.Success();
	}

	/**
	 * Holds the versionCompatibleId values of running builds that may still load older,
	 * incompatible saves; for any other build only Port is offered.
	 */
	private static Set<Float> canLoadVersionSet = Set.of(5.92f);

	protected SimpleResult loadSelected()
	{
		GameStateService gameStateService = service.gameStateService;
		GuiCreationService guiCreationService = service.guiCreationService;
		LoadGameFile selected = loadGameFiles.files.stream().filter(x -> x.isSelected).findFirst().orElse(null);
		if (selected == null) return SimpleResult.Fail("Save file could not be found.", "NOT-FOUND");
		
		// Compatible saves load at once, with no popup.
		SimpleResult isCompatible = isCompatible(selected);
		if (isCompatible.didPass)
		{
			gameStateService.loadSavedGame(selected.fileData);
			return SimpleResult.Success();
		}
		
		// All three conditions must hold. The running build must be in canLoadVersionSet, the file
		// must carry a versionCompatibleId, and that id must not be newer than the running one. A
		// file with no id always falls through to Port only.
		boolean canLoad = canLoadVersionSet.contains(GameVersion.versionCompatibleId)
			&& selected.fileData.file.versionCompatibleId != null
			&& (selected.fileData.file.versionCompatibleId <= GameVersion.versionCompatibleId);
		// Both actions are wrapped as commands so that nothing runs until the player picks one in
		// the popup.
		ICommand load = () -> gameStateService.loadSavedGame(selected.fileData);
		ICommand port = () -> gameStateService.newGameWithPort(selected.fileData);

		LocalizableText text;
		LocalizableText portText = LocalizableText.T("Port",
			GameContextService.LocalizationDescription.__description__("An action label and command to port the character from an existing save file into a new\ngame.\n"));
		// Port is always offered; Load is inserted at index 0 only when canLoad, so it is listed
		// first.
		ArrayList<PopupPane.PopupAction> actionList = Utils.arrayListOf(
			new PopupPane.PopupAction(portText, port, true)
		);
		if (canLoad)
		{
			text = LocalizableText.T(
				"This save is from an older version of the game. It's not fully compatible. You have two options:\n"
					+ "\n"
					+ "[p][b]Load[/b]\n"
					+ "[n]• Continue playing with your existing world.\n"
					+ "[n]• Some new features might only appear in areas you haven't explored yet.\n"
					+ "[n]• The main quest was recently reworked. Depending on the state of your game world, it may be impossible to complete.\n"
					+ "\n"
					+ "[p][b]Port[/b]\n"
					+ "[n]• Start a new world using the latest game version.\n"
					+ "[n]• Only your character, skill levels, and inventory will carry over.\n"
					+ "\n"
					+ "[p]To continue your old world exactly as it was, you can switch to a previous version using\n"
					+ "Steam's beta feature.\n"
			);
			actionList.add(0, new PopupPane.PopupAction(LocalizableText.T("Load"), load, true));
		}
		else
		{
			text = LocalizableText.T(
				"This save can't be loaded in the current version.\n"
					+ "\n"
					+ "[p][b]Port[/b]\n"
					+ "[n]• Start a new world using the latest game version.\n"
					+ "[n]• Your character, inventory, and all skill progress will carry over.\n"
					+ "[n]• But your old world and quest progress will be lost.\n"
					+ "\n"
					+ "[p]To continue your old world exactly as it was, you can switch to a previous version using\n"
					+ "Steam's beta feature.\n"
					+ "\n"
					+ "[p]Otherwise, use Port to bring your character into a fresh world.\n"
			);
		}
		
		// Cancel is the popup's dismiss label, alongside the action list.
		PopupPane popup = new PopupPane(service, LocalizableText.T("Save compatibility"), text, LocalizableText.T("Cancel"), actionList);
		guiCreationService.showPopup(popup);
		
		// When Load is offered, returning success keeps an error line from appearing under the
		// list. Otherwise the failed compatibility result goes back to the button, which shows its
		// error.
		if (canLoad)
		{
			return SimpleResult.Success();
		}
		return isCompatible;
	}

	private SimpleResult isCompatible(LoadGameFile selected)
	{
		return selected.fileData.isCompatible();
	}

	@Override
	public void resize()
	{
		// Centers the pane on screen. For example, a screen width of 1920 and a pane width of 570
		// give x = round(1350 / 2.0) = 675.
		int x = ((int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2.0d));
		int y = ((int) Math.round((screenInfo.getScreenHeight() - shape.height) / 2.0d));
		move(x, y);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		// Dims the whole screen behind the dialog when GUI fade is enabled.
		if (GameSettings.enableGuiFade)
		{
			g.setColor(new Color(0, 0, 0, 0.5f));
			g.fillRect(0, 0, service.gameStateManager.getScreenWidth(), service.gameStateManager.getScreenHeight());
		}

		if (image != null) g.drawImage(image, shape.x, shape.y, null);
		
		// An empty list shows a placeholder line inset by the content padding; the baseline is
		// offset by textHeight so the text sits inside the area.
		if (loadGameFiles.files.isEmpty())
		{
			g.setColor(DefinedColors.FadedText);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			int textHeight = Utils.uiScale(21);
			int xAt = loadGameFiles.shape.x + DefinedUIConstants.getScaledContentAreaPadding();
			int yAt = loadGameFiles.shape.y + DefinedUIConstants.getScaledContentAreaPadding() + textHeight;
			g.drawString(GameContextService.L("No save files"), xAt, yAt);
		}
		
		if (error != null)
		{
			g.setColor(DefinedColors.ErrorText);
			g.setFont(Utils.uiScale(DefinedFonts.Text15));
			// The error baseline is measured from the bottom of the file list, in the strip that
			// calculateElementBounds reserved for it.
			int yAt = loadGameFiles.shape.y + loadGameFiles.shape.height + Utils.uiScale(25);
			g.drawString(error, shape.x + DefinedUIConstants.getScaledPanelBorderPadding(), yAt);
		}
	}
}
