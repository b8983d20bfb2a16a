package dalrovel.graphics;

/**
 * Animation built from two animations, one for left-facing and one for
 * right-facing.
 */
public class DirectionalAnimation {
	/**
	 * Both fields are null until assigned.
	 */
	public Animation left;
	public Animation right;
}
