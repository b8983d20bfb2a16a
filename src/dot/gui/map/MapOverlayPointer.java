/*
 * Screen-edge arrow that points toward a map position while that position is off screen, with a
 * tooltip naming it as a quest destination. calculatePosition converts the target tile to screen
 * pixels and hides the element when the target is on screen. Otherwise it places the element along
 * the direction from the camera's center tile and redraws the arrow images. It reruns on camera
 * movement, zoom, overworld entry and resize, and those subscriptions are dropped when the element
 * closes. Drawing picks a full-strength image under the mouse and a faded one otherwise.
 */
package dot.gui.map;

import dot.GameContextService;
import dot.events.CameraMovedEvent;
import dot.events.CameraZoomedEvent;
import dot.events.OverworldEnteredEvent;
import dot.gui.SimpleToolTip;
import dot.gui.UxClosableElement;

import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class MapOverlayPointer extends UxClosableElement implements ScreenSizeDependent{

	
	private final GameContextService service;
	private final LocalizableText name;
	/**
	 * Both arrow images are rebuilt on every off-screen recalculation, and both stay null until
	 * the target has first been off screen.
	 */
	private BufferedImage offImage, onImage;
	private final MapPosition position;
	/**
	 * Half-size of the box around the screen center within which the arrow tip is placed. Together
	 * with the 10 px offset in refreshArrow, it puts the center at pixel 25 of the 50 px image.
	 */
	private int halfSize = 15;

	public MapOverlayPointer(GameContextService serviceLocator, MapPosition mapPosition, LocalizableText name) {
		// The 50x50 shape sets both the element's on-screen size and the size of the arrow images.
		super(new Rectangle(0,0,50,50));
		this.service = serviceLocator;
		this.position = mapPosition; 
		this.name = name; 
		// The position is computed before subscribing, so the pointer is placed at once.
		this.calculatePosition();
		this.addEventHandlers();
	}
	
	@Override
	protected boolean _mouseMoved(int x, int y) {
		// A new tooltip is built on every mouse move and positioned beside this element by the
		// tooltip placement service.
		SimpleToolTip toolTip = new SimpleToolTip(
				this.name
		,	LocalizableText.T("Quest Destination")
		,	x, y
		);
		this.service.toolTipPositionService.placeRightLeftTop(toolTip, this);
		GuiManager.Instance.setTooltip(this, toolTip);
		return true;
	}
	@Override
	protected boolean _mouseExited(int x, int y) {
		this.service.cursorService.setAsNormal();
		GuiManager.Instance.clearTooltip();
		return true;
    }
	
	
	
	private void addEventHandlers() {
		//map event handlers
		ArrayList<EventReference> eventListeners = new ArrayList<EventReference>();
		eventListeners.add(new EventReference(CameraMovedEvent.class, 	(e)-> this.calculatePosition()));
		eventListeners.add(new EventReference(CameraZoomedEvent.class, 	(e)-> this.calculatePosition()));
		eventListeners.add(new EventReference(OverworldEnteredEvent.class, 	(e)-> this.calculatePosition()));
		for(EventReference eventListener : eventListeners) {
			eventListener.subscribe();
		}
		
		// Unsubscribing on close stops a closed pointer from recomputing on camera events.
		this.onCloseExtend(
			() -> {
				for(EventReference listener: eventListeners) {
					listener.unsubscribe();
				}
			}
		);
	};
	
	private void calculatePosition() {
		CameraManager camera = this.service.cameraManager;

		int screenWidth = this.service.gameStateManager.getScreenWidth();
		int screenHeight = this.service.gameStateManager.getScreenHeight();
		
		// Adding 0.5 aims at the tile's center rather than its corner.
		int xTarget = camera.convertTileToPixelX(position.x + 0.5);
		int yTarget = camera.convertTileToPixelY(position.y + 0.5);
		Vector2D vTarget = new Vector2D(xTarget, yTarget);
 		
		// The bounds are strict, so a target exactly on the screen's edge pixel counts as off
		// screen and keeps the arrow.
		if((xTarget > 0) && (xTarget < screenWidth) && (yTarget > 0) && (yTarget < screenHeight)) {
			//position is visible
			this.visible = false;
			return;
		}else{
			this.visible = true;
		}
		
		Vector2D center = camera.getCenterTileDouble();
		int xCenter = camera.convertTileToPixelX(center.x + 0.5);
		int yCenter = camera.convertTileToPixelY(center.y + 0.5);
		Vector2D vCenter = new Vector2D(xCenter, yCenter);
		
		// Unit direction from the screen position of the camera's center tile toward the target.
		Vector2D vPath = vTarget.sub(vCenter).normalize();
		
		
		boolean isFine = false;
		
		int padding = 15;
		// The upper bounds subtract the element size, so the whole 50 px element stays inside a 15
		// px margin. For example, an 800 px wide screen gives an xMax of 735.
		int xMax = screenWidth - padding - this.shape.width;
		int yMax = screenHeight - padding - this.shape.height;
		int yMin = padding;
		int xMin = padding;
		Vector2D vPosition = Utils.getBoundedPoint(vTarget, vPath, xMin, xMax, yMin, yMax);

		this.shape.x = (int) Math.round(vPosition.x);
		this.shape.y = (int) Math.round(vPosition.y);
		
		//set a new image for the pointer
		refreshArrow(vTarget, vCenter, vPath);

	}
	
	private void refreshArrow(Vector2D vTarget, Vector2D vCenter, Vector2D vPath) {
		
		int offSet = 10;
		// The arrow tip lies within a box of plus or minus halfSize around the center, along the
		// same direction used for the on-screen placement.
		Vector2D point1 = Utils.getBoundedPoint(
			vTarget
		,	vPath
		,	vCenter.x - halfSize
		,	vCenter.x + halfSize
		,	vCenter.y - halfSize
		,	vCenter.y + halfSize
		);
		// vPath is a unit vector, so the tail sits 30 px back from the tip, on the side away from
		// the target.
		Vector2D point2 = vPath.scale(-30).add(point1);
		
		int shift = halfSize + offSet;
		Vector2D relativePoint1 = new Vector2D();
		// Shifting by halfSize + offSet (25) maps the center to the middle of the 50 px image. For
		// example, a tip 15 px right of center lands at x 40, and for a rightward path its tail
		// lands at x 10.
		relativePoint1.x = halfSize + offSet + (point1.x - vCenter.x);
		relativePoint1.y = halfSize + offSet + (point1.y - vCenter.y);
		Vector2D relativePoint2 = new Vector2D();
		relativePoint2.x = halfSize + offSet + (point2.x - vCenter.x);
		relativePoint2.y = halfSize + offSet + (point2.y - vCenter.y);
		
		// This local shape shadows the element's shape field, which is why the images below take
		// their size from this.shape.
		Line2D.Double shape = new Line2D.Double((int)relativePoint1.x, (int)relativePoint1.y, (int)relativePoint2.x, (int)relativePoint2.y);
		
		
		//we need flaps!
		Vector2D vFlap1 = relativePoint2.sub(relativePoint1).rotate(0.6).normalize().scale(14).add(relativePoint1);
		// Each flap is the tip-to-tail direction rotated by 0.6 rad one way or the other, cut to
		// 14 px and anchored at the tip, so the two together form the arrowhead.
		Line2D.Double flap1 = new Line2D.Double(relativePoint1.x, relativePoint1.y, vFlap1.x, vFlap1.y);
		Vector2D vFlap2 = relativePoint2.sub(relativePoint1).rotate(-0.6).normalize().scale(14).add(relativePoint1);
		Line2D.Double flap2 = new Line2D.Double(relativePoint1.x, relativePoint1.y, vFlap2.x, vFlap2.y);

		//OFF IMAGE
		//create a BufferedImage of the pointer
		offImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 6);
		Graphics2D g = offImage.createGraphics();
		
		GraphicsUtility.setRenderingTips(g);
		
		Color color = new Color(0x72C5FF);
		g.setColor(color);
		
		g.setStroke(new BasicStroke(4));
		
		g.draw(shape);
		g.draw(flap2);
		g.draw(flap1);
		g.dispose();
		
		// Only the off image is faded, so the arrow brightens when the mouse is over it.
		offImage = GraphicsUtility.fadeImage(offImage, (float) 0.7);
		
		//ON IMAGE
		//create a BufferedImage of the pointer
		onImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 6);
		g = onImage.createGraphics();
		
		GraphicsUtility.setRenderingTips(g);
		
		g.setColor(color);
		
		g.setStroke(new BasicStroke(4));
		
		g.draw(shape);
		g.draw(flap2);
		g.draw(flap1);
		g.dispose();
	}
	
	@Override
	protected void _draw(Graphics2D g) {

		// The null checks cover a pointer whose target has never been off screen, since no images
		// exist in that case.
		if(this.isMouseInside) {
			if(this.onImage != null) {
				g.drawImage(onImage, this.shape.x, this.shape.y, null);
			}
		}else{ 
			if(this.offImage != null) {
				g.drawImage(offImage, this.shape.x, this.shape.y, null);
			}
		}
		
	}

	@Override
	public void resize() {
		// A change of screen size moves the screen edges, so the position is recomputed.
		this.calculatePosition();
		
	}
	
	

}
