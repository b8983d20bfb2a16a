/*
 * Base for a named system whose update GameSystemManager calls with the elapsed time.
 */
package dot.engine;

public abstract class GameSystem {
    public String name;

    public GameSystem(String name) {
        this.name = name;
    }

    public abstract void update(double delta);
}
