/*
 * Scrollable list of a skill's abilities, shown in the lower part of the skill details pane.
 * refresh lays the abilities into an offscreen image and records the content height, which the
 * scroll pane base uses for scrolling. _drawPaneContents draws that image shifted by the scroll
 * offset, then draws the child elements the layout added. Skills without placements use a flat
 * icon layout, and skills with placements use a tree layout.
 */
package dot.gui.sidepanes.skilldetails;

import static dalrovel.Utils.uiScale;
import static dalrovel.graphics.GraphicsUtility.getCompatibleImage;
import static dalrovel.graphics.GraphicsUtility.setRenderingTips;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.gui.shared.LayoutAbilityIcons;
import dot.gui.shared.LayoutAbilityIconsTree;

import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SkillDetailsSkillTree extends ScrollPane {
	private final SkillData skill;
	private final boolean insideDreamMode;

	private BufferedImage panelImage;
	/**
	 * Height of the laid-out content in pixels; it starts at 100 and is raised to at least 100
	 * before each pass.
	 */
	private int contentHeight;

	public SkillDetailsSkillTree(int x, int y, int width, int height, SkillData skill, boolean insideDreamMode) {
		super(x, y, width, height, null);
		drawBorder = false;
		showScrollBarAlways = false;
		this.skill = skill;

		contentHeight = 100;

		this.insideDreamMode = insideDreamMode;
	}

	@Override
	protected int getContentsHeight() {
		return contentHeight;
	}

	@Override
	protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
		if (panelImage == null) {
			return;
		}

		int x = shape.x - xStart;
		// Subtracting getShiftPixels moves the image up as the pane scrolls.
		int y = shape.y - yStart - getShiftPixels();

		g.drawImage(panelImage, x, y, null);

		// Iterates over a copy so that changes to childItems during drawing don't break the loop.
		ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
		for (UxElement item : clonedList) {
			item.overrideDraw(g, xStart, yStart);
		}
	}

	@Override
	protected void _scrolled(int scrollAmount) {
	}

	public void refresh() {
		// First pass measures the content height, second pass draws into an image of that size
		_refresh();
		_refresh();

		// Runs after both passes so the scrollbar sees the final content height.
		refreshScrollbar(false);
	}

	private void _refresh() {
		GameContextService service = GameContextService.serviceLocator;
		if (contentHeight < 100) {
			contentHeight = 100;
		}

		// The image height comes from the previous pass; on the first pass it is the last stored
		// value, or 100.
		BufferedImage bufferedImage = getCompatibleImage(shape.width, contentHeight, 6);
		Graphics2D g = bufferedImage.createGraphics();
		setRenderingTips(g);

		int yAt = shape.y + uiScale(15);

		// The scroll paddle is added back first because the clear removes it along with the old
		// ability icons.
		childItems.clear();
		childItems.add(scrollPaddle);

		var placements = skill.placements;
		if (placements == null || placements.isEmpty()) {
			LayoutAbilityIcons layoutAbilityIcons = new LayoutAbilityIcons(service);
			if (insideDreamMode) {
				layoutAbilityIcons.disableInteraction = true;
				layoutAbilityIcons.showUndiscoveredSkills = true;
			}
			// The flat layout is given a y relative to the pane, and its result plus a 16-pixel
			// margin becomes the height directly. The tree layout below works in absolute y, so
			// shape.y is subtracted from its result.
			yAt = layoutAbilityIcons.execute(skill, this, g, 0, shape.y, yAt - shape.y);

			yAt += uiScale(16);

			contentHeight = yAt;
		} else {
			LayoutAbilityIconsTree layoutAbilityIcons = new LayoutAbilityIconsTree(service);
			if (insideDreamMode) {
				layoutAbilityIcons.disableInteraction = true;
				layoutAbilityIcons.showUndiscoveredSkills = true;
			}
			yAt = layoutAbilityIcons.execute(skill, this, g, yAt);

			contentHeight = yAt - shape.y;
		}
		g.dispose();
		panelImage = bufferedImage;
	}
}
