/*
 * Models eight compass directions as shared instances with unit grid offsets (y grows south) and
 * an order index running clockwise from North at 0 to NorthWest at 7. moveTowards works on that
 * circular index, stepping one position toward a target. right, left and opposite compare
 * instances by identity instead. Unlike Direction, the class does not implement Serializable.
 */
package dalrovel.map;

import java.util.Random;

//TODO merge with Direction
public class Direction8
{
  public static Direction8 North = new Direction8("North", 0, -1, 0);
  public static Direction8 NorthEast = new Direction8("NorthEast", 1, -1, 1);
  public static Direction8 East = new Direction8("East",1, 0, 2);
  public static Direction8 SouthEast = new Direction8("SouthEast", 1,1, 3);
  public static Direction8 South = new Direction8("South", 0, 1, 4);
  public static Direction8 SouthWest = new Direction8("SouthWest", - 1,1, 5);
  public static Direction8 West = new Direction8("West", - 1,0, 6);
  public static Direction8 NorthWest = new Direction8("NorthWest", - 1, -1, 7);

  /**
   * Position in the clockwise ring, 0 to 7. moveTowards needs it to be unique per instance.
   */
  private final int order;
  public String name;
  public int xOffset;
  public int yOffset;

  // ---------------------------------------------------------------------------------------------
  public static Direction8 GetRandomDirection(final Random random){
    // nextInt(8) gives 0..7 and each value maps to one direction, so the default is not reached.
    // This case order differs from the order index.
    return switch (random.nextInt(8)) {
      case 0 -> North;
      case 1 -> South;
      case 2 -> East;
      case 3 -> West;
      case 4 -> NorthWest;
      case 5 -> NorthEast;
      case 6 -> SouthWest;
      case 7 -> SouthEast;
      default -> throw new RuntimeException("Invalid random direction");
    };
  }


  private Direction8(String name, int x, int y, int order)
  {
    this.name = name;
    this.xOffset = x;
    this.yOffset = y;
    this.order = order;
  }

  //Moves 1 direction towards another one
  public Direction8 moveTowards(Direction8 goodDirection)
  {

    // Three candidate signed distances: the direct one, and one wrapped around the ring each way.
    // The smallest magnitude wins. Example: NorthWest (7) toward NorthEast (1) gives -6, -14 and
    // 2, so the step is +1, and 8 wraps to 0, North.
    int difference1 = goodDirection.order - this.order;
    int difference2 = goodDirection.order - (this.order + 8);
    int difference3 = (goodDirection.order + 8) - this.order;
    int difference = 0;

    // On a tie difference2 wins. North toward South gives 4 and -4, so it steps to -1, which wraps
    // to 7, NorthWest. A zero difference leaves the order unchanged.
    if(Math.abs(difference1) < Math.abs(difference2))
    { difference = difference1; }
    else { difference = difference2; }
    if(Math.abs(difference3) < Math.abs(difference))
    { difference = difference3; }

    int desiredOrder = this.order;

    if(difference < 0)
    { desiredOrder--; }
    else if(difference > 0) { desiredOrder++; }

    // Wraps the stepped index back into 0..7.
    if(desiredOrder < 0)
    { desiredOrder += 8; }
    else if(desiredOrder > 7)
    { desiredOrder -= 8; }

    if(North.order == desiredOrder)
    { return North; }
    else if(South.order == desiredOrder)
    { return South; }
    else if(East.order == desiredOrder)
    { return East; }
    else if(West.order == desiredOrder)
    { return West; }
    else if(NorthWest.order == desiredOrder)
    { return NorthWest; }
    else if(NorthEast.order == desiredOrder)
    { return NorthEast; }
    else if(SouthEast.order == desiredOrder)
    { return SouthEast; }
    else if(SouthWest.order == desiredOrder)
    { return SouthWest; }
    else
    {
      // The eight static instances hold orders 0..7, so a wrapped index always matches one of them
      // before this point.
      return this;
    }

  }

  public static Direction8 CalculateSimple(int x1, int y1, int x2, int y2)
  {
    if (x2 < x1)
    {
      if (y2 < y1) { return NorthWest; }
      else if (y2 > y1) { return  SouthWest; }
      else { return West; }
    }
    else if (x2 > x1)
    {
      if (y2 < y1) { return NorthEast; }
      else if (y2 > y1)  { return SouthEast; }
      else { return East; }
    }
    else
    {
      // Equal points give North. The branches cover every comparison result, so the final throw is
      // not reached.
      if (y2 <= y1) { return North; }
      else if (y2 > y1)  { return South; }
    }
    throw new RuntimeException("Cannot determine direction");
  }

  public Direction8 right() {
    // Steps 45 degrees clockwise by identity comparison. Any other instance comes back unchanged.
    if (this == West) { return NorthWest; }
    else if (this == NorthWest) { return North; }
    else if (this == North) { return NorthEast; }
    else if (this == NorthEast) { return East; }
    else if (this == East) { return SouthEast; }
    else if (this == SouthEast) { return South; }
    else if (this == South) { return SouthWest; }
    else if (this == SouthWest) { return West; }
    return this;
  }

  public Direction8 left() {
    // Steps 45 degrees counterclockwise by identity comparison.
    if (this == West) { return SouthWest; }
    else if (this == SouthWest) { return South; }
    else if (this == South) { return SouthEast; }
    else if (this == SouthEast) { return East; }
    else if (this == East) { return NorthEast; }
    else if (this == NorthEast) { return North; }
    else if (this == North) { return NorthWest; }
    else if (this == NorthWest) { return West; }
    return this;
  }
  public Direction8 opposite() {
    // Pairs each direction with its reverse by identity comparison.
    if (this == North) { return South; }
    else if (this == South) { return North; }
    else if (this == East) { return West; }
    else if (this == West) { return East; }
    else if (this == NorthEast) { return SouthWest; }
    else if (this == SouthWest) { return NorthEast; }
    else if (this == NorthWest) { return SouthEast; }
    else if (this == SouthEast) { return NorthWest; }
    return this;
  }
}
