/*
 * Carries the item read from a book and the result of each of its effects.
 */
package modules.skills.events;

import dot.data.items.ItemData;

import dalrovel.Tuple;

import java.util.ArrayList;

public class BookReadEvent
{
	public final ItemData itemType;
	public final ArrayList<Tuple<String, Boolean>> effectResults;
	
	public BookReadEvent(ItemData itemType, ArrayList<Tuple<String, Boolean>> effectResults)
	{
		this.itemType = itemType;
		this.effectResults = effectResults;
	}

	/**
	 * Success requires a result list and a true flag on every entry. A null list fails. An empty
	 * list succeeds, because the loop finds no false flag.
	 */
	public boolean wasSuccess()
	{
		if (effectResults == null)
			return false;
		
		for (var result : effectResults)
		{
			if (result.y == false)
				return false;
		}
		
		return true;
	}
}
