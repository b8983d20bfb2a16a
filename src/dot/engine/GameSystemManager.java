/*
 * Runs the registered systems in the order they were added, each wrapped in a GameSystemInfo with
 * its own timer. update refreshes the graphics configuration and then runs every system, while
 * updateNoRender skips the dungeon and overworld render systems. A separate copy sorted by average
 * time serves reporting; updatePercents works only on that copy, so sortSystems must run before
 * newly added systems show up there. A static helper drains the event bus and the runnable queue
 * in repeated rounds, up to a fixed cap.
 */
package dot.engine;

import dot.Logger;
import dot.overworld.OverworldRenderSystem;
import dot.render.systems.DungeonRenderSystem;

import dalrovel.Timer;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.runnablequeue.RunnableQueue;

import java.util.ArrayList;
import java.util.Comparator;

public class GameSystemManager {

    public ArrayList<GameSystemInfo> systems = new ArrayList<>();
    /**
     * getSystems returns this snapshot. It stays empty until sortSystems runs, and clearSystems
     * does not clear it.
     */
    public ArrayList<GameSystemInfo> clonedSystems = new ArrayList<>();
    double updateCount = 1;
    double sortCount = 5;

    public void addSystem(GameSystem system) {
        var info = new GameSystemInfo();
        info.system = system;
        info.timer = new Timer();
        systems.add(info);
    }

    public void clearSystems() {
        systems.clear();
    }

    public ArrayList<GameSystemInfo> getSystems() {
        return clonedSystems;
    }

    public void sortSystems() {
        // This is a shallow copy: the list is new but holds the same info objects, so sorting it
        // leaves the update order in systems unchanged.
        clonedSystems = (ArrayList<GameSystemInfo>) systems.clone();
        clonedSystems.sort(customComparator);
    }

    public void updateNoRender(double delta) {
        for (GameSystemInfo systemInfo : systems) {
            if (systemInfo.system instanceof DungeonRenderSystem)
                continue;
            if (systemInfo.system instanceof OverworldRenderSystem)
                continue;
            systemInfo.system.update(delta);
        }
    }

    public void update(double delta) {
        GraphicsUtility.refreshConfiguration(delta);
        for (GameSystemInfo systemInfo : systems) {
            systemInfo.system.update(delta);
        }
    }

    public void updatePercents() {
        double total = 0;
        for (GameSystemInfo information : clonedSystems) {
            information.average = information.timer.getAverage();
            total += information.average;
        }

        for (GameSystemInfo information : clonedSystems) {
            // Each entry gets its fraction of the total; for example, averages of 2 and 6 give
            // 0.25 and 0.75. If every average is 0, then 0/0 gives NaN.
            information.percent = information.average / total;
        }
    }

    /**
     * Sorts in descending order of average, so the slowest system comes first. It uses the
     * averages set by the last updatePercents call.
     */
    private static final Comparator<GameSystemInfo> customComparator = (o1, o2) -> Double.compare(o2.average, o1.average);

    /**
     * Firing events or running items can queue more work, so the loop repeats until both queues
     * are empty.
     */
    public static void fire_all_events_do_all_runnables() {
        int runCount = 0;
        do {
            EventBus.fire_queued_events();
            RunnableQueue.run_queued_items();
            runCount++;
            // Stops after MAX_RUN_COUNT (64) rounds and logs a warning; anything still queued
            // waits for a later call.
            if (runCount >= MAX_RUN_COUNT) {
                Logger.warning("Too many queue runs (" + runCount + ").");
                return;
            }
        } while (!EventBus.queuedEvents.isEmpty() || !RunnableQueue.queue.isEmpty());
    }

    public static final int MAX_RUN_COUNT = 64;

}
