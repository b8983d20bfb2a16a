/*
 * Two constants naming a horizontal side, Left or Right.
 */
package dalrovel.map;

public enum HorizontalLineDirection
{
  Left,
  Right
}
