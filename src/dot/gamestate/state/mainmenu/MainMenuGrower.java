/*
 * Base for menu background animations: stop sets quit, interrupts any worker thread, then runs the
 * subclass's own stop hook.
 */
package dot.gamestate.state.mainmenu;

import java.awt.Graphics2D;

public abstract class MainMenuGrower {

    public boolean isDone;
    public boolean quit;
    protected Thread thread;

    public void stop() {
        quit = true;
        if (thread != null) {
            thread.interrupt();
        }
        _stop();
    }

    protected abstract void _stop();

    public abstract void update(Graphics2D g, double delta);

    public abstract void generate();

}
