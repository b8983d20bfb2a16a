/*
 * Represents the eight compass directions as shared instances. Each has a unit grid offset, with x
 * growing east and y growing south (North is 0,-1), plus a _Direction tag. Callers get them
 * through the static fields, the from lookups, the random pickers and the calculate helpers.
 * Rotations and opposite switch on the tag and return other shared instances. Serialization writes
 * only the tag through SerializationProxy, and readResolve maps it back through from, so a
 * deserialized value is one of the static instances. The relative-position tests take (dx, dy) as
 * a vector from the direction's origin.
 */
package dalrovel.map;

import dalrovel.Logger;
import dalrovel.Utils;

import java.io.Serializable;
import java.util.Random;

public class Direction implements Serializable
{
  private static final long serialVersionUID = 20260112L;


  /**
   * Tag used by the switches and by serialization, declared clockwise from _North.
   */
  public enum _Direction
  {
    _North,
    _NorthEast,
    _East,
    _SouthEast,
    _South,
    _SouthWest,
    _West,
    _NorthWest,
  }


  public static Direction North = new Direction("North", 0, -1, _Direction._North);
  public static Direction South = new Direction("South", 0, 1, _Direction._South);
  public static Direction East = new Direction("East", 1, 0, _Direction._East);
  public static Direction West = new Direction("West", -1, 0, _Direction._West);
  public static Direction NorthEast = new Direction("NorthEast", 1, -1, _Direction._NorthEast);
  public static Direction NorthWest = new Direction("NorthWest", -1, -1, _Direction._NorthWest);
  public static Direction SouthEast = new Direction("SouthEast", 1, 1, _Direction._SouthEast);
  public static Direction SouthWest = new Direction("SouthWest", -1, 1, _Direction._SouthWest);


  public final String name;
  public final int xOffset;
  public final int yOffset;
  public final _Direction direction;
  /**
   * Proxy cached by writeReplace. It is transient, so it is never written itself.
   */
  private transient SerializationProxy serializationProxy;


  // ---------------------------------------------------------------------------------------------
  public static Direction GetRandomFourDirection(Random random)
  {
    // nextInt(4) yields 0..3, so the default branch is not reached.
    Direction direction = switch (random.nextInt(4))
    {
      case 0 -> North;
      case 1 -> South;
      case 2 -> East;
      case 3 -> West;

      default -> throw new RuntimeException("Invalid random direction");
    };

    return direction;
  }


  public static Direction GetRandomEightDirection(Random random)
  {
    // Index order is the four cardinals, then NE, NW, SE, SW, each with probability 1/8.
    var index = random.nextInt(8);
    Direction direction;

    switch (index)
    {
      case 0: direction = North; break;
      case 1: direction = South; break;
      case 2: direction = East; break;
      case 3: direction = West; break;
      case 4: direction = NorthEast; break;
      case 5: direction = NorthWest; break;
      case 6: direction = SouthEast; break;
      case 7: direction = SouthWest; break;

      default: throw new RuntimeException("Invalid random direction");
    };

    Direction result = direction;
    return result;
  }


  // ---------------------------------------------------------------------------------------------
  public static Direction from(String direction)
  {
    // Matching is case-insensitive, so "NORTH" gives North. An unknown name logs a warning and
    // returns null, and a null argument throws from toLowerCase.
    String directionLowerCase = direction.toLowerCase();
    Direction direction1;

    switch (directionLowerCase)
    {
      case "north": direction1 = North; break;
      case "south": direction1 = South; break;
      case "east": direction1 = East; break;
      case "west": direction1 = West; break;
      case "northeast": direction1 = NorthEast; break;
      case "northwest": direction1 = NorthWest; break;
      case "southeast": direction1 = SouthEast; break;
      case "southwest": direction1 = SouthWest; break;

      default:
        Logger.warning("Unknown direction '" + directionLowerCase + "'.");
        direction1 = null;
        break;
    }

    Direction result = direction1;
    return result;
  }


  public static Direction from(_Direction direction)
  {
    Direction direction1;

    switch (direction)
    {
      // Unlike the string lookup, a null tag does not yield null. It logs and falls back to North,
      // and readResolve inherits this.
      case null ->
      {
        Logger.warning("Invalid null direction.");
        direction1 = Direction.North;
      }

      case _North -> direction1 = North;
      case _NorthEast -> direction1 = NorthEast;
      case _East -> direction1 = East;
      case _SouthEast -> direction1 = SouthEast;
      case _South -> direction1 = South;
      case _SouthWest -> direction1 = SouthWest;
      case _West -> direction1 = West;
      case _NorthWest -> direction1 = NorthWest;
    }

    Direction result = direction1;
    return result;
  }


  private Direction(String name, int x, int y, _Direction direction)
  {
    this.name = name;
    this.xOffset = x;
    this.yOffset = y;
    this.direction = direction;
  }


  // ---------------------------------------------------------------------------------------------
  @Override
  public String toString()
  {
    // Each static instance has a name. The field dump appears only for a nameless instance.
    if (name != null) { return name; }
    String string = "Direction (null, " + xOffset + ", " + yOffset + ", " + direction + ")";

    return string;
  }


  private record SerializationProxy(_Direction direction) implements Serializable
  {
    private Object readResolve() { return Direction.from(direction); }
  }
  /**
   * Creates one proxy per instance on first write and reuses it after that.
   */
  private Object writeReplace() { if (serializationProxy == null) { serializationProxy = new SerializationProxy(direction); } return serializationProxy; }


  // ---------------------------------------------------------------------------------------------
  public static Direction calculate4Directional(int x1, int y1, int x2, int y2)
  {
    // The plane is split along the two diagonals. A point exactly on a diagonal goes to the
    // cardinal clockwise of it: (2,2) gives South, (-2,2) West, (-2,-2) North, (2,-2) East. Equal
    // points fall through to East.
    int dx = x2 - x1;
    int dy = y2 - y1;

    if (dy >= dx && dy > -dx)  { return South; }
    if (dy <= -dx && -dy < -dx) { return West; }
    if (-dy >= -dx && -dy > dx) { return North; }

    return East;
  }


  public static Direction calculate(int x1, int y1, int x2, int y2)
  {
    // Only the signs of the deltas matter, so (5,-1) gives NorthEast. Equal points give North.
    if (x2 < x1)
    {
      if (y2 < y1) { return NorthWest; }
      else if (y2 > y1) { return SouthWest; }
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
      if (y2 < y1) { return North; }
      else if (y2 > y1)  { return South; }
      else { return North; }
    }
  }


  public Direction right()
  {
    Direction direction;

    // Rotates 90 degrees clockwise (North to East). A null tag logs and returns this.
    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        direction = this;
      }

      case _North -> direction = East;
      case _NorthEast -> direction = SouthEast;
      case _East -> direction = South;
      case _SouthEast -> direction = SouthWest;
      case _South -> direction = West;
      case _SouthWest -> direction = NorthWest;
      case _West -> direction = North;
      case _NorthWest -> direction = NorthEast;
    }

    Direction result = direction;
    return result;
  }


  public Direction right8()
  {
    Direction direction;

    // Rotates 45 degrees clockwise, stepping through all eight.
    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        direction = this;
      }

      case _North -> direction = NorthEast;
      case _NorthEast -> direction = East;
      case _East -> direction = SouthEast;
      case _SouthEast -> direction = South;
      case _South -> direction = SouthWest;
      case _SouthWest -> direction = West;
      case _West -> direction = NorthWest;
      case _NorthWest -> direction = North;
    }

    Direction result = direction;
    return result;
  }


  public Direction left()
  {
    Direction direction;

    // Rotates 90 degrees counterclockwise (North to West).
    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        direction = this;
      }

      case _North -> direction = West;
      case _NorthEast -> direction = NorthWest;
      case _East -> direction = North;
      case _SouthEast -> direction = NorthEast;
      case _South -> direction = East;
      case _SouthWest -> direction = SouthEast;
      case _West -> direction = South;
      case _NorthWest -> direction = SouthWest;
    }

    Direction result = direction;
    return result;
  }


  public Direction left8()
  {
    Direction direction;

    // Rotates 45 degrees counterclockwise.
    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        direction = this;
      }

      case _North -> direction = NorthWest;
      case _NorthEast -> direction = North;
      case _East -> direction = NorthEast;
      case _SouthEast -> direction = East;
      case _South -> direction = SouthEast;
      case _SouthWest -> direction = South;
      case _West -> direction = SouthWest;
      case _NorthWest -> direction = West;
    }

    Direction result = direction;
    return result;
  }


  public Direction opposite()
  {
    var result = switch (direction)
    {
      // Unlike the rotations, a null tag throws instead of logging.
      case null -> throw new IllegalStateException("Invalid direction '" + this + "'.");

      case _North -> South;
      case _NorthEast -> SouthWest;
      case _East -> West;
      case _SouthEast -> NorthWest;
      case _South -> North;
      case _SouthWest -> NorthEast;
      case _West -> East;
      case _NorthWest -> SouthEast;
    };

    return result;
  }


  public static boolean isSameQuadrant(Direction direction1, Direction direction2)
  {
    // True when both share a non-zero offset on either axis. North (0,-1) and NorthEast (1,-1)
    // share y = -1. North and South share only x = 0, which is excluded, so they give false.
    if (direction1.xOffset != 0 && direction1.xOffset == direction2.xOffset) { return true; }
    if (direction1.yOffset != 0 && direction1.yOffset == direction2.yOffset) { return true; }

    return false;
  }


  public Direction make4Directional()
  {
    Direction direction;

    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        direction = this;
      }

      case _NorthEast ->
      {
        // Utils.randomItem picks between the two cardinals next to the diagonal. Cardinal
        // directions fall to the default and come back unchanged.
        direction = Utils.randomItem(North, East);
      }

      case _SouthEast ->
      {
        direction = Utils.randomItem(South, East);
      }

      case _SouthWest ->
      {
        direction = Utils.randomItem(South, West);
      }

      case _NorthWest ->
      {
        direction = Utils.randomItem(North, West);
      }

      default ->
      {
        direction = this;
      }
    }

    Direction result = direction;
    return result;
  }


  public boolean isAlong(int dx, int dy)
  {
    // The zero vector counts as along any direction.
    if (dx == 0 && dy == 0) { return true; }

    // A non-zero vector must be exactly diagonal and match both offset signs, so NorthEast with
    // (3,-3) is true. A cardinal has one zero offset. That forces one delta to 0, and |dx| == |dy|
    // then forces the other to 0, so only the zero vector passes.
    boolean result = Math.abs(dx) == Math.abs(dy)
      && Integer.signum(dx) == Integer.signum(this.xOffset)
      && Integer.signum(dy) == Integer.signum(this.yOffset);

    return result;
  }


  public boolean isToTheRightOf(int dx, int dy)
  {
    boolean z;
    // Strict half-plane tests against the line through the origin along this direction; a vector
    // on that line gives false. For North only dx < 0 is checked, so (-1, 5) is true. NorthEast
    // needs dx + dy < 0.
    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        z = false;
      }

      case _North ->
      {
        z = -dx > 0;
      }

      case _NorthEast ->
      {
        z = -dy > dx;
      }

      case _East ->
      {
        z = -dy > 0;
      }

      case _SouthEast ->
      {
        z = dx > dy;
      }

      case _South ->
      {
        z = dx > 0;
      }

      case _SouthWest ->
      {
        z = dy > -dx;
      }

      case _West ->
      {
        z = dy > 0;
      }

      case _NorthWest ->
      {
        z = -dx > -dy;
      }
    }

    boolean result = z;
    return result;
  }
  public boolean isToTheRightOfOrAlong(int dx, int dy)
  {
    // Adds the isAlong cases, including the zero vector, to the strict test.
    boolean result = isAlong(dx, dy) || isToTheRightOf(dx, dy);
    return result;
  }


  public boolean isToTheLeftOf(int dx, int dy)
  {
    boolean z;
    // Mirror of isToTheRightOf, with each inequality flipped. North needs dx > 0 and NorthEast
    // needs dx + dy > 0. The line itself still gives false.
    switch (this.direction)
    {
      case null ->
      {
        Logger.warning("Invalid direction '" + this + "'.");
        z = false;
      }

      case _North ->
      {
        z = dx > 0;
      }

      case _NorthEast ->
      {
        z = dx > -dy;
      }

      case _East ->
      {
        z = dy > 0;
      }

      case _SouthEast ->
      {
        z = dy > dx;
      }

      case _South ->
      {
        z = -dx > 0;
      }

      case _SouthWest ->
      {
        z = -dx > dy;
      }

      case _West ->
      {
        z = -dy > 0;
      }

      case _NorthWest ->
      {
        z = -dy > -dx;
      }
    }

    boolean result = z;
    return result;
  }
  public boolean isToTheLeftOfOrAlong(int dx, int dy)
  {
    // Adds the isAlong cases, including the zero vector, to the strict test.
    boolean result = isAlong(dx, dy) || isToTheLeftOf(dx, dy);
    return result;
  }
}
