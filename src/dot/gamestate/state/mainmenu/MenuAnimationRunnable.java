/*
 * Drives the background menu animation across two threads. On its own thread, run waits three
 * seconds and then builds the first grower. Meanwhile update, called from the frame loop, draws
 * the current grower and replaces it with a random new one each time it finishes. The volatile
 * fields carry state between the two threads, and stop marks quit and stops the current grower.
 */
package dot.gamestate.state.mainmenu;

import dot.GameContextService;
import dot.gamestate.state.mainmenu.hallways.MainMenuHallwayGrower;
import dot.gamestate.state.mainmenu.maze.MainMenuMazeGrower;
import dot.gamestate.state.mainmenu.overworld.MainMenuOverworldGrower;

import dalrovel.ICommand;
import dalrovel.Utils;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class MenuAnimationRunnable implements Runnable {

    private final GameContextService service;
    private volatile boolean quit = false;
    /**
     * Replaced each time a step runs. update reads it into a local first, because stop can set it
     * to null.
     */
    private volatile MainMenuGrower menuGrower;

    public MenuAnimationRunnable(GameContextService service) {
        this.service = service;
    }

    public synchronized void stop() {
        quit = true;
        if (menuGrower != null) {
            menuGrower.stop();
            menuGrower = null;
        }
    }

    @Override
    public void run() {
        Utils.sleep(3000);
        if (quit) {
            return;
        }
        final ICommand step1 = getSteps().get(0);
        step1.execute();
        // This covers a stop that landed before the new grower was assigned. The second stop then
        // stops that grower as well.
        if (quit) {
            stop();
        }
    }

    private ArrayList<ICommand> getSteps() {
        final ArrayList<ICommand> steps = new ArrayList<>();
        steps.add(() -> {
            menuGrower = new MainMenuOverworldGrower(service);
            menuGrower.generate();
        });
        steps.add(() -> {
            menuGrower = new MainMenuMazeGrower(service);
            menuGrower.generate();
        });
        // The hallway step is listed twice, so it accounts for two of the four entries randomStep
        // picks from.
        steps.add(() -> {
            menuGrower = new MainMenuHallwayGrower(service);
            menuGrower.generate();
        });
        steps.add(() -> {
            menuGrower = new MainMenuHallwayGrower(service);
            menuGrower.generate();
        });
        return steps;
    }

    public void update(Graphics2D g, double delta) {
        if (quit) {
            System.out.println("WARNING Attempt to draw menu animation that is quit");
            return;
        }
        final MainMenuGrower menuGrowerLocal = menuGrower;
        if (menuGrowerLocal == null) {
            return;
        }
        menuGrowerLocal.update(g, delta);
        // A finished grower is stopped and replaced by a randomly chosen step, which runs on the
        // drawing thread.
        if (menuGrowerLocal.isDone) {
            menuGrowerLocal.stop();
            randomStep();
        }
    }

    private void randomStep() {
        final ArrayList<ICommand> steps = getSteps();
        final ICommand selected = Utils.randomItem(steps);
        selected.execute();
    }

}
