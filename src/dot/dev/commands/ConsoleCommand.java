/*
 * Abstract base for console commands: it holds the typed command word(s) and an optional example
 * argument string, and requires subclasses to give a description and an execute action.
 * Autocomplete suggestions come from one of three overridable hooks, tried in a fixed order. The
 * first hook that returns non-null is sorted case-insensitively and returned as an ArrayList.
 */
package dot.dev.commands;

import dot.GameContextService;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class ConsoleCommand {

    /** The command word(s) as typed. */
    public final String command;

    /**
     * Set to "" by the one-argument constructor, which is what makes getCommandExample drop the
     * trailing space and arguments.
     */
    private final String argumentExample;

    public ConsoleCommand(String command) {
        this.command = command;
        argumentExample = "";
    }

    public ConsoleCommand(String command, String argumentExample) {
        this.command = command;
        this.argumentExample = argumentExample;
    }

    /** The command as the player would type it, including the example arguments if any. */
    public String getCommandExample() {
        String full = command;
        // Example: command "give" with argumentExample "sword 3" yields "give sword 3"; with "" it
        // yields just "give".
        if (!argumentExample.isEmpty())
            full = full + " " + argumentExample;
        return full;
    }

    public abstract String getDescription();

    public String getCategory() {
        return "Other";
    }

    public abstract void execute(GameContextService gameContextService, Params params);

    ///////////////////////////////////////////////////////////////////////////
    // autocomplete

    public ArrayList<String> autoCompleteItems() {
        // Hooks are tried as list, then collection, then stream; once one returns non-null, the
        // later hooks are never called.
        ArrayList<String> items = autoCompleteItemsToSort();
        if (items != null) {
            // Sorts the subclass's list in place and returns that same list, so the hook's own
            // list is reordered.
            items.sort(StringUtils.caseInsensitiveComparator);
            return items;
        }

        Collection<String> collection = autoCompleteCollectionToSort();
        if (collection != null) {
            return collection
                    .stream()
                    .sorted(StringUtils.caseInsensitiveComparator)
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        Stream<String> stream = autoCompleteStreamToSort();
        if (stream != null) {
            return stream
                    .sorted(StringUtils.caseInsensitiveComparator)
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        // Null when no hook is overridden, meaning the command offers no suggestions.
        return null;
    }

    /**
     * Override at most one of these three hooks; each defaults to null so autoCompleteItems falls
     * through to the next.
     */
    public ArrayList<String> autoCompleteItemsToSort() {
        return null;
    }

    public Collection<String> autoCompleteCollectionToSort() {
        return null;
    }

    public Stream<String> autoCompleteStreamToSort() {
        return null;
    }
}
