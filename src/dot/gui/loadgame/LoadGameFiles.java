/*
 * Lists each save file as a vertical stack of rows in a scroll pane and passes their selection and
 * load actions to the owning load pane. refresh throws away the previous rows and rebuilds them
 * from SaveGameFileUtil.getSaveFiles. This pane draws the rows itself, using its scroll offsets.
 */
package dot.gui.loadgame;

import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.saving.SaveGameFileUtil;
import dot.saving.SavedGameFileMetaData;

import dalrovel.ICommand;
import dalrovel.SimpleResult;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class LoadGameFiles extends ScrollPane
{
	private int buttonPadding = uiScale(4);
	private final LoadGamePane pane;
	
	public ArrayList<LoadGameFile> files;
	
	public LoadGameFiles(GameContextService gameContext, LoadGamePane pane, ScreenInfo screenInfo, int x, int y, int width, int height)
	{
		super(x, y, width, height, null, uiScale(14));
		this.showScrollBarAlways = false;
		this.drawBorder = false;
		
		this.pane = pane;
		this.files = new ArrayList<>();
		
		this.refresh();
	}
	protected void refresh()
	{
		// Remove previous elements
		for (UxElement childItem : new ArrayList<>(this.childItems))
		{
			if (childItem instanceof LoadGameFile)
			{
				childItem.setVisible(false);
				this.childItems.remove(childItem);
			}
		}
		this.files = new ArrayList<>();
		
		int xAt = this.shape.x;
		int yAt = this.shape.y;
		// Row width leaves room for the scrollbar so the bar does not overlap the rows.
		int w = this.shape.width - this.scrollbarWidth - 1;
		ArrayList<SavedGameFileMetaData> filePaths = SaveGameFileUtil.getSaveFiles();
		
		ICommand clearCommand = () ->
		{
			pane.fileSelected();
			// The files field is read when the command runs, so it clears the rows built by the
			// latest refresh.
			for (LoadGameFile file : files)
			{
				file.isSelected = false;
			}
		};
		for (SavedGameFileMetaData filePath : filePaths)
		{
			// Double-clicking a selected file loads it
			LoadGameFile button = new LoadGameFile(xAt, yAt, w, filePath, clearCommand, () -> 
			{
				SimpleResult result = pane.loadSelected();
				if (!result.didPass)
				{
					this.pane.showError(result.error);
				}
			});
			// Rows are placed in pane coordinates and drawn by _drawPaneContents through
			// overrideDraw, shifted by the scroll offsets.
			button.setDrawOverride(true);
			this.childItems.add(button);
			this.files.add(button);
			
			yAt += button.shape.height + buttonPadding;
		}
		this.recalculateScroll();
	}
	
	@Override
	protected int getContentsHeight()
	{
		if (this.files == null) { return 10; }
		
		int height = 0;
		for (LoadGameFile file : this.files)
		{
			height += file.shape.height + buttonPadding;
		}
		// The padding after the last row is dropped. For example, two 54 pixel rows with padding 4
		// at scale 1 give 58 + 58 - 4 = 112. The result is never below 10.
		return Math.max(height - buttonPadding, 10);
	}
	@Override
	protected void _drawPaneContents(Graphics2D g, int xOffset, int yOffset)
	{
		for (LoadGameFile file : this.files)
		{
			file.overrideDraw(g, xOffset, yOffset);
		}
	}
}
