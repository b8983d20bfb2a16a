package dot.data;

import dot.data.items.ItemStack;

import java.awt.Graphics2D;

/**
 * Draws extra tooltip lines; draw returns the y position where the next section should start.
 */
public abstract class ItemToolTipExtender
{
	public String key;
	
	public ItemToolTipExtender(String key)
	{
		super();
		this.key = key;
	}

	/**
	 * Draws any descriptive lines
	 * @param brush 
	 * @param itemStack 
	 * @param start 
	 * 
	 * @return the next start height
	 */
	public abstract int draw(Graphics2D brush, ItemStack itemStack, int start);
}
