/*
 * Wraps one registered system with its timer and with the average time and share of the total that
 * GameSystemManager.updatePercents fills in.
 */
package dot.engine;

import dalrovel.Timer;

public class GameSystemInfo {
    public GameSystem system;
    public Timer timer;
    public double percent;
    public double average;
}
