/*
 * Supplies room dimensions through shared SizeGenerator constants that return a width-by-height
 * MapSize. Each constant draws random values within its own ranges, except VeryLargeRoom, which
 * always returns 45 by 30.
 */
package dot.mapgen3;

import dalrovel.Utils;
import dalrovel.map.MapSize;

public interface SizeGenerator {
    
    MapSize getSize();
    
    public static SizeGenerator LargeRoom = new SizeGenerator() {
        public MapSize getSize() {
            // Width is drawn first and height second, each from Utils.randInt with the given
            // bounds.
            return new MapSize(Utils.randInt(10,14), Utils.randInt(8,12));
        }
    };
    
    public static SizeGenerator VeryLargeRoom = new SizeGenerator() {
        public MapSize getSize() {
            return new MapSize(45, 30);
        }
    };
    
    public static SizeGenerator MediumRoom = new SizeGenerator() {
        public MapSize getSize() {
            return new MapSize(Utils.randInt(6,10), Utils.randInt(6,8));
        }
    };
    
    public static SizeGenerator SmallRoom = new SizeGenerator() {
        public MapSize getSize() {
            return new MapSize(Utils.randInt(6,8), Utils.randInt(5,7));
        }
    };
}
