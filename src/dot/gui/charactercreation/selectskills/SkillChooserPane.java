/*
 * Popup list of SelectableSkillButton rows. Clicking an enabled row passes its skill to the
 * callback and then closes the pane, while rows found in disabledSkills get no command and a
 * disabled look. Once the rows are added, the pane shrinks to fit them and is centered vertically
 * on the given y, with an arrow image drawn to its left. Closing resets the cursor and clears
 * tooltips after a 100 delay chain.
 */
package dot.gui.charactercreation.selectskills;

import dot.GameContextService;
import dot.chaining.Chain;
import dot.data.ImageBank;
import dot.data.skills.SkillData;
import dot.gui.DefinedColors;
import dot.gui.Pane;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SkillChooserPane
	extends Pane {

	private final BufferedImage arrow;
	private int yArrowAdd;

	public SkillChooserPane(GameContextService service, ISkillSelected callback,
			ArrayList<SkillData> skills, ArrayList<SkillData> disabledSkills, int x, int y) {
		super(new Rectangle(x, y, 332, 328));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		int yAt = shape.y + Utils.uiScale(12);
		int xAt = shape.x + Utils.uiScale(12);
		int width = shape.width - Utils.uiScale(24);

		var parent = this;

		this.onCloseExtend(()-> {
			service.cursorService.setAsNormal();

			var chain = new Chain(service, "Tooltip");
			chain.thenWait("Delay",100);

			chain.thenExecute("Tooltip", ()->{
				GuiManager.Instance.clearTooltip();
			});

			chain.start();
		});

		for(var skill: skills){
			ICommand command = () ->{
				callback.SkillSelected(skill);
				parent.close();
			};

			var button = new SelectableSkillButton(xAt, yAt, skill, command, service);
			button.shape.width = width;
			button.showToolTip = true;

			if(disabledSkills.contains(skill)){
				// Removing the command makes clicks on an already-held skill do nothing.
				button.command = null;
				button.isDisabled = true;
			}

			childItems.add(button);

			// The 4-pixel gap is added without UI scaling.
			int buttonMargin = 4;
			yAt += button.shape.height + buttonMargin;
		}

		// The height becomes the rows plus 12 scaled pixels of padding; for example, three rows at
		// scale 1 end yAt at y + 12 + 3 × 37, giving a height of 135.
		shape.height = yAt + Utils.uiScale(12) - shape.y;

		// Shifts the pane up by Utils.half of its height so the given y falls near its vertical
		// middle.
		int newY = y - Utils.half(shape.height);
		move(shape.x, newY);

		arrow = ImageBank.instance.getImage("ui_skill_arrow");
		if(arrow != null) {
			// Offset that centers the arrow image against the pane's height.
			yArrowAdd = Utils.half(shape.height) - Utils.half(arrow.getHeight());
		}
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(DefinedColors.SelectionComponentHighlight);
		g.fillRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);

		g.setColor(new Color(0x444D51));
		// The inner fill is inset by two pixels, leaving a two-pixel highlight border.
		g.fillRect(this.shape.x + 2, this.shape.y + 2, this.shape.width - 4, this.shape.height - 4);

		if(arrow != null) {
			// The arrow is drawn 24 pixels left of the pane, outside its shape.
			g.drawImage(arrow, this.shape.x - 24, this.shape.y + yArrowAdd, null);
		}
	}
}
