/*
 * Modal confirm dialog that draws a title, optional top content and wrapped text into one image,
 * then places a Cancel button and an Ok button that runs the given command before closing. refresh
 * rebuilds the children and the image, and it is what positions top content, so call it after
 * addTopContent. resize then centres the pane. update advances the background fade, which _draw
 * paints before the dialog image.
 */
package dot.gui.popup;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ConfirmPane extends Pane implements ScreenSizeDependent, IUpdater {

	private final ScreenInfo screenInfo;
	private final String title;
	private final String text;
	private final GameContextService service;
	private final ICommand okCommand;
	private String okButtonText;
	private String cancelButtonText;
	private ComplexButton okButton;
	private ComplexButton cancelButton;
	private BufferedImage image;
	/**
	 * Set through addTopContent, which narrows it to fit. refresh positions it and pushes the text
	 * down by its height plus 6.
	 */
	public UxConcreteElement topContent; // use addTopContent()
	public boolean showBackgroundFadeAlways = true;

	public ConfirmPane(final GameContextService service, final String title, final String text, final ICommand okCommand) {
		super(new Rectangle(0, 0, 350, 400));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.service = service;
		screenInfo = service.gameStateManager;
		this.title = title;
		this.text = text;
		this.okCommand = okCommand;
		// The default labels are localized once here; setConfirmText and setCancelText replace
		// them.
		this.okButtonText = GameContextService.L("Ok");
		this.cancelButtonText = GameContextService.L("Cancel");
		refresh();
		resize();
	}

	private void addButtons(final ICommand okCommand) {
		// Cancel only closes. It sits 10 scaled pixels in from the right edge and 42 up from the
		// bottom.
		cancelButton = new ComplexButton(service, shape.x, shape.y, Utils.uiScale(80), cancelButtonText, () -> close());
		childItems.add(cancelButton);
		cancelButton.shape.height = Utils.uiScale(30);
		cancelButton.textFont = Utils.uiScale(DefinedFonts.Text16);
		cancelButton.textColor = DefinedColors.PanelText;
		cancelButton.shape.x = shape.x + shape.width - cancelButton.shape.width - Utils.uiScale(10);
		cancelButton.shape.y = shape.y + shape.height - Utils.uiScale(42);

		okButton = new ComplexButton(service, shape.x, shape.y, Utils.uiScale(80), okButtonText, () -> {
			// A null command is allowed; Ok then just closes the dialog.
			if (okCommand != null) {
				okCommand.execute();
			}
			close();
		});
		childItems.add(okButton);
		okButton.shape.height = Utils.uiScale(30);
		okButton.textFont = Utils.uiScale(DefinedFonts.Text16);
		okButton.textColor = DefinedColors.PanelText;
		// Placing Ok two button widths plus 20 left of the right edge puts it left of Cancel with
		// a 10-pixel gap. At width 350 unscaled, Cancel spans 260 to 340 and Ok spans 170 to 250.
		okButton.shape.x = (shape.x + shape.width) - okButton.shape.width - okButton.shape.width - Utils.uiScale(20);
		okButton.shape.y = shape.y + shape.height - Utils.uiScale(42);
	}

	public void setConfirmText(final String text) {
		okButtonText = text;
		// Needs okButton, which the constructor's refresh creates. The field keeps the label for
		// later refreshes, which rebuild the buttons.
		okButton.text = text;
	}

	public void setCancelText(final String text) {
		cancelButtonText = text;
		cancelButton.text = text;
	}

	public void refresh() {
		// Clearing drops the old buttons, and addButtons recreates them after drawing.
		childItems.clear();
		if (topContent != null) {
			childItems.add(topContent);
		}
		// redraw sets shape.height from the wrapped text, and the second call creates the image at
		// that height so the text fits.
		redraw();
		redraw();
		addButtons(okCommand);
	}

	private void redraw() {
		image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		final var g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		// background
		g.setColor(DefinedColors.PanelBackground);
		g.fillRect(0, 0, shape.width, shape.height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, shape.width - 1, shape.height - 1);
		// title
		GuiUtils.drawTitleScaled(g, title, 0, Utils.uiScale(30), shape.width);
		int yAt = Utils.uiScale(47);
		// topContent
		if (topContent != null) {
			topContent.shape.x = shape.x + Utils.uiScale(10);
			topContent.shape.y = shape.y + yAt;
			yAt += topContent.shape.height;
			yAt += Utils.uiScale(6); // spacing
		}
		// details
		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(DefinedColors.PanelText);
		yAt = GraphicsUtility.drawTextArea(g, text, Utils.uiScale(12), shape.width - Utils.uiScale(24), yAt,
				Utils.uiScale(19), Utils.uiScale(16));
		// 60 scaled pixels below the text leave room for the buttons placed 42 above the bottom.
		shape.height = yAt + Utils.uiScale(60);
	}

	@Override
	public void resize() {
		center(service);
	}

	@Override
	public void update(final double delta) {
		fade = GuiUtils.updateFade(fade, delta);
	}

	@Override
	protected void _draw(final Graphics2D g) {
		GuiUtils.drawFade(g, service, fade, showBackgroundFadeAlways);
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}

	public void addTopContent(final UxConcreteElement topContent) {
		this.topContent = topContent;
		if (topContent == null) {
			return;
		}
		// Keeps 10 scaled pixels of margin on each side, matching the x offset refresh gives it.
		// At width 350, anything wider than 330 is cut to 330.
		if (topContent.shape.width > shape.width - Utils.uiScale(20)) {
			topContent.shape.width = shape.width - Utils.uiScale(20);
		}
		childItems.add(topContent);
	}
}
