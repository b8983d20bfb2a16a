package dot.gui.credits;

import java.util.ArrayList;

/**
 * Container for one block of credits in the credits pane.
 */
public class CreditLine {
    /**
     * The heading of this block of credits.
     */
    public String title;

    /**
     * The lines listed under the heading of this block.
     */
    public ArrayList<String> lines;

    /**
     * Instantiates new credit line.
     *
     * @param title The heading of this block of credits.
     */
    public CreditLine(String title)
    {
        // A block made this way has no lines until addLine is called.
        this.title = title;
        lines = new ArrayList<>();
    }
    /**
     * Instantiates new credit line.
     *
     * @param title The heading of this block of credits.
     * @param name  The initial line to add to the block of credits.
     */
    public CreditLine(String title, String name)
    {
        this.title = title;
        lines = new ArrayList<>();
        // The given name becomes the first line; ArrayList accepts null, so a null name is stored
        // as is.
        lines.add(name);
    }

    /**
     * Adds a line to this block.
     *
     * @param name The line to add to the block of credits.
     */
    public void addLine(String name) {
        lines.add(name);
    }
}
