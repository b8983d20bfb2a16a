/*
 * Single shared bank of BookText entries with case-insensitive string keys, reached through
 * instance.
 */
package dot.data;

public class BookTextBank extends Bank<String, BookText>
{
	public static BookTextBank instance = new BookTextBank();
	private BookTextBank()
	{
	}

}
