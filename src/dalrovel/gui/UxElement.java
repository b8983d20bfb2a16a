/*
 * Base of the GUI tree: each element owns a list of children and gives recursive drawing,
 * per-frame updating, mouse-exit spreading and tree flattening over it. Subclasses of mouseUpdate
 * call mouseCheck to turn one MouseStatus snapshot into the _mouse hooks, which do nothing by
 * default. Drawing goes parent first, then children in list order, so later children paint over
 * earlier ones; overrideDraw stops both drawing and updating for the whole subtree.
 */
package dalrovel.gui;

import dalrovel.IUpdater;
import dalrovel.input.MouseStatus;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UxElement implements Drawable
{
	/**
	 * A copy-on-write list, so the loops here walk a snapshot, and children added or removed
	 * during a draw or update do not disturb the loop.
	 */
	public final CopyOnWriteArrayList<UxElement> childItems;
	protected boolean visible = true;
	public boolean isMouseInside;
	protected boolean overrideDraw;
	public boolean alwaysConsumeMouseEvent;

	public abstract void setVisible(boolean value);

	public UxElement()
	{
		childItems = new CopyOnWriteArrayList<UxElement>();
		alwaysConsumeMouseEvent = false;
		overrideDraw = false;
	}

	protected void _draw(Graphics2D g)
	{

	}
	protected boolean _mouseClicked(int x, int y)
	{
		return false;
	}
	protected boolean _mouseDragged(int x, int y)
	{
		return false;
	}
	protected boolean _mouseEntered(int x, int y)
	{
		return false;
	}
	protected boolean _mouseExited(int x, int y)
	{
		return false;
	}
	protected boolean _mouseFirstPressed(int x, int y)
	{
		return false;
	}
	protected boolean _mouseMoved(int x, int y)
	{
		return false;
	}
	protected boolean _mouseWheelMoved(int x, int y, int amount,boolean isConsumed)
	{
		return false;
	}
	protected boolean _mouseRightPressed(int x, int y)
	{
		return false;
	}
	protected boolean _mouseRightFirstPressed(int x, int y)
	{
		return false;
	}
	protected boolean _mousePressed(int x, int y)
	{
		return false;
	}


	public void addChildItem(UxConcreteElement guiItem){
		childItems.add(guiItem);
	}

	//Hacky method overriding draw, could be used to implement something other than draw over the top of draw
	public void overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{
		if(!visible)
		{
			return;
		}
		_overrideDraw(g, xOffset, yOffset);
	}

	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{

	}


	/**
	 * Depth-first: each child's subtree is updated before the child's own IUpdater update, and
	 * this element's own update is left to its parent.
	 */
	public void updateChildren(double delta)
	{
		if(overrideDraw)
			return;
		if(!visible)
		{
			return;
		}

		for(UxElement childItem : childItems)
		{
			childItem.updateChildren(delta);
			if(childItem instanceof IUpdater)
			{
				((IUpdater) childItem).update(delta);			}
		}
	}

	@Override
	public void draw(Graphics2D g){
		if(overrideDraw)
			return;
		if(!visible)
		{
			return;
		}

		_draw(g);

		for(UxElement childItem : childItems)
		{
			childItem.draw(g);
		}

	}

	/**
	 * Clears the flag before calling the hook and descends only into children still marked inside,
	 * so a repeated call does nothing.
	 */
	public void mouseExit(int x, int y)
	{
		if(!isMouseInside)
			return;
		isMouseInside = false;
		_mouseExited(x,y);
		for(UxElement childItem: childItems)
		{
			if(childItem.isMouseInside)
			{
				childItem.mouseExit(x, y);
			}
		}
	}
	/**
	 * A held left button fires _mousePressed, then _mouseFirstPressed and _mouseDragged as
	 * flagged; a click fires only when the button is not down. The wheel fires only for nonzero
	 * rotation and passes whether the event was already consumed.
	 */
	protected void mouseCheck(MouseStatus mouseStatus)
	{
		if(mouseStatus.left_isDown)
		{
			_mousePressed(mouseStatus.mouse_x, mouseStatus.mouse_y);
			if(mouseStatus.left_isFirstDown)
			{
				_mouseFirstPressed(mouseStatus.mouse_x, mouseStatus.mouse_y);

			}
			if(mouseStatus.left_isDragged)
			{
				_mouseDragged(mouseStatus.mouse_x, mouseStatus.mouse_y);									
			}					
		}
		else if(mouseStatus.left_isClicked)
		{
			_mouseClicked(mouseStatus.mouse_x, mouseStatus.mouse_y);						
		}
		if(mouseStatus.right_isDown)
		{
			_mouseRightPressed(mouseStatus.mouse_x, mouseStatus.mouse_y);
			if(mouseStatus.right_isFirstDown)
			{
				_mouseRightFirstPressed(mouseStatus.mouse_x, mouseStatus.mouse_y);								
			}
		}
		else if(mouseStatus.right_isClicked)
		{
		}

		if(mouseStatus.wheel_rotation != 0)
		{
			_mouseWheelMoved(mouseStatus.mouse_x, mouseStatus.mouse_y, mouseStatus.wheel_rotation,mouseStatus.isConsumed);
			if(this instanceof UxConcreteElement){
			}
		}

		if(mouseStatus.isMoved)
		{
			_mouseMoved(mouseStatus.mouse_x, mouseStatus.mouse_y);
		}
	}
	public abstract boolean mouseUpdate(MouseStatus mouseStatus);

	/**
	 * Moves the element such that its new top-left corner is at (x_pixel,y_pixel)
	 * @param x_pixel
	 * @param y_pixel
	 */
	public abstract void move(int x_pixel, int y_pixel);


	public void removeChildItem(UxConcreteElement guiItem)
	{
		childItems.remove(guiItem);

	}
	public boolean isVisible() {
		return visible;
	}
	public void setDrawOverride(boolean value)
	{
		this.overrideDraw = value;
	}
	
	/**
	 * Bottom and right are clamped before top and left, so an element larger than the screen ends
	 * at 0; e.g. height 900 on an 800 screen at y 50 goes to -100, then 0.
	 */
	protected void fitToScreen(UxConcreteElement element,ScreenInfo info)
	{
		if(element == null)
			return;

		if(element.shape.y+element.shape.height> info.getScreenHeight())
			element.shape.y= info.getScreenHeight()-element.shape.height;

		if(element.shape.y<0)
			element.shape.y =0;

		if(element.shape.x+element.shape.width> info.getScreenWidth())
			element.shape.x= info.getScreenWidth()-element.shape.width;

		if(element.shape.x<0)
			element.shape.x =0;
	}
	
	/**
	 * Lists parents before their children.
	 */
	public ArrayList<UxElement> getFullTree()
	{
		ArrayList<UxElement> items= new ArrayList<UxElement>();
		items.add(this);
		for(UxElement childItem: childItems)
		{
			items.addAll(childItem.getFullTree());
		}
		return items;
	}
}
