/*
 * Displays one saved game as a clickable row in the load list: class portrait, save name, class
 * and level, creation date and game version. The constructor works out the date text and the
 * portrait once. Drawing goes through drawShared, either at the stored position or, when the
 * owning scroll pane draws the row, shifted by that pane's scroll offsets. A first press selects
 * the row through the supplied command. A quick second press on the row while it is selected runs
 * the load command instead.
 */
package dot.gui.loadgame;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.Utils.uiScale;
import static dalrovel.Utils.uiScaleAlias;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.loadouts.LoadoutBank;
import dot.data.loadouts.LoadoutData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.saving.SavedGameFileMetaData;
import dot.saving.files.SavedGameFile;

import dalrovel.ICommand;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;

public class LoadGameFile extends UxConcreteElement
{
	public final SavedGameFileMetaData fileData;
	
	private final Color backgroundColor = new Color(0x343C3E);
	private final String dateStr;
	private final ICommand command;
	private final ICommand loadCommand;
	private BufferedImage squareImage;
	
	public boolean isSelected;
	
	public LoadGameFile(int x, int y, int width, SavedGameFileMetaData filePath, ICommand command, ICommand loadCommand)
	{
		super(new Rectangle(x, y, width, 54));
		shape.height = uiScale(shape.height);
		this.fileData = filePath;
		this.command = command;
		this.loadCommand = loadCommand;
		
		
		if (filePath.fileCreationDate != null)
		{
			// The date is formatted once here so drawing does not repeat the work; a save without
			// a creation date shows no date.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			this.dateStr = dateFormat.format(filePath.fileCreationDate);
		}
		else
		{
			this.dateStr = null;
		}
		
		String playerClass = filePath.file.playerClassKey;
		LoadoutData loadout = LoadoutBank.instance.getSafe(playerClass);
		if (loadout != null)
		{
			squareImage = uiScaleAlias(loadout.cardSquare);
		}
		else if (playerClass != null)
		{
			// With no loadout, the image name comes from the class key, e.g. "knight_class"
			// becomes "card_knight_square"; if that lookup yields null, the "card_none_square"
			// fallback below applies.
			String className = playerClass.replace("_class", "");
			squareImage = ImageBank.instance.getImageUIScaledAliasSafe("card_" + className + "_square");
		}
		if (squareImage == null)
		{
			squareImage = ImageBank.instance.getImageUIScaledAliasSafe("card_none_square");
		}
	}
	
	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{
		this.drawShared(g, this.shape.x - xOffset, this.shape.y - yOffset);
	}
	@Override
	protected void _draw(Graphics2D g)
	{
		this.drawShared(g, this.shape.x, this.shape.y);
	}
	public long lastPressed = 0;
	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		long current = System.currentTimeMillis();
		// A press counts as a double click only when the row is already selected and the previous
		// press came less than 400 ms earlier. For example, a press at 1000 ms selects the row and
		// a press at 1300 ms loads it. lastPressed is not updated on the load path.
		boolean duplicate = this.isSelected && this.lastPressed != 0 && current - this.lastPressed < 400;
		if (duplicate)
		{
			this.loadCommand.execute();
			return true;
		}
		
		this.lastPressed = current;
		this.select();
		return true;
	}
	public void select()
	{
		// The command runs before the flag is set because the list's command clears every row's
		// flag; setting the flag first would let that clear undo this selection.
		this.command.execute();
		isSelected = true;
	}
	private void drawShared(Graphics2D g, int x, int y)
	{
		GraphicsUtility.setRenderingTips(g);
		
		// Draw background
		if (this.isSelected)
		{
			g.setColor(new Color(0x5E513B));
			g.fillRect(x, y, this.shape.width, this.shape.height);
		}
		else
		{	
			g.setColor(backgroundColor);
			g.fillRect(x, y, this.shape.width, this.shape.height);
		}
		
		if (this.isMouseInside)
		{
			g.setColor(new Color(1, 1, 1, 0.1f));
			g.fillRect(x, y, this.shape.width, this.shape.height);
		}
		
		g.setColor(Color.BLACK);
		// Subtracting one from the width and height keeps the one pixel border inside the filled
		// area.
		g.drawRect(x, y, this.shape.width - 1, this.shape.height - 1);
		
		g.setFont(uiScale(DefinedFonts.Text20));
		g.setColor(DefinedColors.PanelText);
		
		// Draw texts
		SavedGameFile file = fileData.file;
		String text;
		// Save type 1 is labelled as an autosave and type 2 as a quicksave; every other type shows
		// the bare save name.
		if (file.saveType == 1)
		{
			text = GameContextService.L("%1$s (auto)", 
					__description__("%1$s is the name of the save."),
					new Object[] { file.saveName });
		}
		else if (file.saveType == 2)
		{
			text = GameContextService.L("%1$s (quick)", 
					__description__("%1$s is the name of the save."),
					new Object[] { file.saveName });
		}
		else
		{
			text = file.saveName;
		}
		
		if (this.squareImage != null)
		{
			g.drawImage(squareImage, x + uiScale(4), y + uiScale(4), null);
		}
		
		int yAt = y + uiScale(19) + 4;
		int xAt = x + uiScale(54);
		int rightColumnWidth = uiScale(140);
		int textLineHeight = uiScale(21);

		g.drawString(text, xAt + uiScale(12), yAt + 1);
		
		g.setFont(uiScale(DefinedFonts.Text17));
		g.setColor(DefinedColors.PanelText);
		
		if (this.dateStr != null)
		{
		    // The date and the version share a right column that starts 140 scaled pixels from the
		    // right edge, one text line apart.
		    g.drawString(this.dateStr, x + shape.width - rightColumnWidth, yAt);
		}
		g.drawString("v" + this.fileData.file.version, x + shape.width - rightColumnWidth, yAt + textLineHeight);
		
		
		g.setFont(uiScale(DefinedFonts.Text17));
		g.setColor(new Color(0xD2D2D2));
		if (file.playerClass != null)
		{
			text = GameContextService.L("%1$s, level %2$s", 
					__description__("%1$s is the name of the player character's class, e.g. Knight.\n\n"
							+ "%2$s is the player character level, e.g. \"1\".\n\n"
							+ "E.g. \"Knight, level 1\".\n"),
					new Object[] { file.playerClassText, file.wisdomLevel });
			
			g.drawString(text, xAt + uiScale(12), yAt + textLineHeight);
		}
		if (file.gameDate != null) {}
	}
}
