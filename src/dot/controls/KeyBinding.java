package dot.controls;

/**
* Value storage for key bindings that can be customised.
*/
public class KeyBinding
{
	/**
	 * Both fields are final, so rebinding means replacing the KeyBinding rather than editing it.
	 */
	public final String key;
	public final int keyCode;

	public KeyBinding(String key, int keyCode)
	{
		this.key = key;
		this.keyCode = keyCode;
	}
}
