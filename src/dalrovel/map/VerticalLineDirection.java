/*
 * Two constants, Up and Down, for a vertical line's sense.
 */
package dalrovel.map;

public enum VerticalLineDirection
{
	Up,
	Down;
}
