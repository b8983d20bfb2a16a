/*
 * Byte grid for forest generation, indexed [x][y] because the array is built as [width][height],
 * holding the static Nothing, Tree, Bush and DeadTree codes; new cells hold 0, the Nothing code.
 */
package dot.mapgen3;

public class ForestGrid {

    public static byte Nothing = 0;
    public static byte Tree = 1;
    public static byte Bush = 2;
    public static byte DeadTree = 3;
    
    public final byte[][] map;
    public final int width;
    public final int height;
    
    public ForestGrid(int width, int height) {
        this.map = new byte[width][height];
        this.width = width;
        this.height = height;
    }
}
