/*
 * Shared bank of item identify checks keyed by case-insensitive string.
 */
package dot.data;

/**
 * Its constructor is public, unlike the other banks; each extra instance also registers itself in
 * bankList.
 */
public class ItemIdentifyChecks extends Bank<String, ItemIdentifyCheck>
{
	public static ItemIdentifyChecks instance = new ItemIdentifyChecks();
}
