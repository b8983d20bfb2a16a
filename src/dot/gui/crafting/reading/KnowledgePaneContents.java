/*
 * Fills its whole area with one KnowledgePaneDetails panel and draws nothing itself. refresh is
 * passed on to that panel.
 */
package dot.gui.crafting.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;

import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class KnowledgePaneContents extends UxConcreteElement {

	private final CraftingStationType station;
	private final KnowledgePaneDetails knowledgePaneDetails;
	protected ScreenInfo screenInfo;
	private BufferedImage listBackground;

	public KnowledgePaneContents(int x, int y, int width, int height, GameContextService service, CraftingStationType station) {
		super(new Rectangle(x, y, width, height));

		alwaysConsumeMouseEvent = true;

		this.station = station;

		Rectangle detailsArea = new Rectangle(shape.x, shape.y, shape.width, shape.height);

		knowledgePaneDetails = new KnowledgePaneDetails(detailsArea, service, station, this);
		childItems.add(knowledgePaneDetails);
	}

	@Override
	protected void _draw(Graphics2D g) {}

	public void refresh() {
		knowledgePaneDetails.refresh();
	}

}
