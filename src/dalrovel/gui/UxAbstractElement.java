/*
 * An element without its own shape that groups children. Visibility spreads to the whole subtree,
 * and mouse input goes to the children last-drawn first and is never reported as consumed. A close
 * callback can be set or chained.
 */
package dalrovel.gui;

import dalrovel.ICommand;
import dalrovel.input.MouseStatus;

import java.util.ArrayList;

public abstract class UxAbstractElement extends UxElement
{
	private ICommand onClose;
	
	
	@Override
	public void setVisible(boolean value)
	{
		visible = value;
		for(UxElement child: childItems)
		{
			child.setVisible(value);
		}
	}
	
	
	@Override
	public boolean mouseUpdate(MouseStatus mouseStatus)
	{
		if(!visible)
			return false;
		
		//Updates children in reverse order, using a copy of childItems for safety against concurrent modifications
		ArrayList<UxElement> itemsCopy = new ArrayList<UxElement>(childItems);
		for(int i=itemsCopy.size()-1; i>=0; i--)
		{
			UxElement childItem = itemsCopy.get(i);
			childItem.mouseUpdate(mouseStatus);
		}
		mouseCheck(mouseStatus);
		return false;
	}
	
	/**
	 * There is no position to move, so this does nothing.
	 */
	@Override
	public void move(int x_pixel, int y_pixel)
	{
	}
	
	public void onClose(ICommand onClose)
	{
		this.onClose = onClose;
	}
	
	public void close()
	{
		if(onClose == null)
		{
			return;
		}
		onClose.execute();
	}
	
	public void onCloseExtend(ICommand onCloseExtend)
	{
		// Chains instead of replacing: the earlier callback runs before the new one.
		if(this.onClose == null)
		{
			this.onClose = onCloseExtend;
		}
		else
		{
			ICommand current = this.onClose;
			this.onClose = ()->{
				current.execute();
				onCloseExtend.execute();
			};
		}
	}
}
