/*
 * Draws one weapon mastery skill button, indented under its weapon category button. It renders
 * into a cached image that is larger than the button's bounds, so that a connector line can reach
 * back up toward the category button. redraw builds that image, and _draw paints it shifted back
 * by the same margins.
 */
package dot.gui.sidepanes.weaponmastery;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.gui.sidepanes.skills.SkillButton;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.Color;
import java.awt.Graphics2D;

@SuppressWarnings("serial")
public class WeaponMasteryButton extends SkillButton
{
	public WeaponMasteryButton(int x, int y, SkillData skill, ICommand command, GameContextService service)
	{
		// The height is tied to the pane's BUTTON_STEP, so the button size and the pane's row
		// spacing change together.
		super(x, y, 287, WeaponMasteryPane.BUTTON_STEP - 10, skill, command, service, skill.smallIcon, true);
	}

	@Override
	public void redraw()
	{
		// The image is padded by a scaled 24 in width and 20 in height, and content starts at the
		// scaled (10, 20), which leaves room for the connector to the left of and above the
		// button.
		image = GraphicsUtility.getCompatibleImage(shape.width + Utils.uiScale(24), shape.height + Utils.uiScale(20), 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		int xStart = Utils.uiScale(10);
		int yStart = Utils.uiScale(20);
		int iconY = 20;

		drawBody(g, xStart, yStart, iconY);

		int labelX = 21;
		int labelY = 7;
		int labelWidth = 2;
		drawNameAndIcon(g, xStart, yStart, labelX, labelY, labelWidth);

		if (!this.isDisplayOnly) drawXpBarAndLevel(g, xStart, yStart, 8, 20);

		// Connector line from the parent weapon skill button
		int lineSize = Utils.uiScale(2);
		g.setColor(new Color(0x8F6C74));
		// This draws an L shape: a vertical stroke from the image's top edge down 34 scaled units,
		// then a horizontal stroke at 33 that runs right until it meets the button body at xStart.
		g.fillRect(0, 0, lineSize, Utils.uiScale(34));
		g.fillRect(0, Utils.uiScale(33), xStart, lineSize);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		if (image == null) return;
		// These offsets must match xStart and yStart in redraw so the drawn body lines up with
		// shape; if redraw has not yet produced an image, nothing is painted.
		g.drawImage(image, shape.x - Utils.uiScale(10), shape.y - Utils.uiScale(20), null);
	}
}
