package dalrovel.gui;

import dalrovel.input.MouseStatus;

import java.awt.Rectangle;

/**
 * An element with a rectangle. Moving or shifting it moves all concrete descendants by the same
 * offset.
 */
public abstract class UxConcreteElement extends UxElement
{

	public Rectangle shape;

	public UxConcreteElement(int x, int y, int width, int height){
		shape= new Rectangle(x,y,width,height);
		isMouseInside = false;
	}
	public UxConcreteElement(Rectangle shape)
	{
		// The passed Rectangle is kept, not copied, so later edits to it move this element.
		this.shape = shape;
		isMouseInside = false;
	}

	@Override
	public void setVisible(boolean value)
	{
		visible = value;
		// Hiding a hovered element sends an exit at (0, 0).
		if(isMouseInside)
			mouseExit(0, 0);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		return false;
	}

	public void checkMouseEnterExit(int x, int y)
	{
		boolean isInside =(visible && shape.contains(x, y));
		// Only entry is detected here. isMouseInside is cleared only by mouseExit.
		if(isInside && !isMouseInside)	//Check for enter
		{
			isMouseInside = true;
			GuiManager.Instance.mouseInside(this);
			_mouseEntered(x, y);
		}
	}

	@Override
	public boolean mouseUpdate(MouseStatus mouseStatus)
	{
		//Don't process invisible items
		if(!visible)
			return false;
		//Check if mouse enter/exit
		checkMouseEnterExit(mouseStatus.mouse_x, mouseStatus.mouse_y);
		if(!isMouseInside)	//Mouse already strictly checked for exit, safe to return
			return false;

		mouseCheck(mouseStatus);

		//Updates children in reverse order, guarding against the list shrinking during iteration
		for(int i=childItems.size()-1; i>=0 && i<childItems.size(); i--)
		{
			// childItems is re-read each pass, and the size check stops the loop if the list
			// shrank.
			UxElement childItem = childItems.get(i);
			childItem.mouseUpdate(mouseStatus);
		}
		
		// A visible, hovered element always marks the event consumed.
		mouseStatus.isConsumed = true;
		return true;
	}


	@Override
	public void move(int x_pixel, int y_pixel)
	{
		//We need the difference of before and after to recursively update our children
		int x_difference = x_pixel - shape.x;
		// Children are shifted by the same offset, not moved to this position, so their relative
		// layout holds.
		int y_difference = y_pixel -shape.y;

		shape.x = x_pixel;
		shape.y = y_pixel;
		for(UxElement childItem : childItems)
		{
			if(childItem instanceof UxConcreteElement){
				UxConcreteElement concreteChild =(UxConcreteElement) childItem;

				//relative shift x and y 
				concreteChild.shift(x_difference, y_difference);
			}
		}
	}

	public void shift(int x_pixel, int y_pixel)
	{

		shape.x += x_pixel;
		shape.y += y_pixel;
		for(UxElement childItem : childItems)
		{
			if(childItem instanceof UxConcreteElement){
				UxConcreteElement concreteChild =(UxConcreteElement) childItem;
				concreteChild.shift(x_pixel, y_pixel);
			}
		}		
	}

	protected void _finishDrag(MouseStatus mouseStatus)
	{

	}
	protected void _startDrag()
	{

	}

	protected void _mouseScrollDrag(int yChange)
	{

	}
}
