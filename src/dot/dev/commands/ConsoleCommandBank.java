package dot.dev.commands;

import dot.GameContextService;
import dot.Logger;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsoleCommandBank {
    public static ConsoleCommandBank instance = new ConsoleCommandBank();

    // String : lowercase console command
    public Map<String, ConsoleCommand> consoleCommands;

    /** Maximum number of leading words used by any registered command. */
    private volatile int longestCommandWords = 1;

    private ConsoleCommandBank() {
        consoleCommands = new ConcurrentHashMap<>();
    }

    /**
     * A console line resolved against the registered commands: the command itself plus the remaining
     * whitespace-separated arguments.
     */
    public record ResolvedCommand(ConsoleCommand command, Params params) {
    }

    /**
     * Resolves a raw console line into a command and its arguments. The longest command key matching the
     * start of the line (case-insensitive) wins, so two-word commands take precedence over their one-word
     * prefixes. Returns null when nothing matches or the line is blank.
     */
    public ResolvedCommand resolve(String consoleCommand) {
        var cmdSplit = StringUtils.splitWhitespace(consoleCommand);
        if (cmdSplit.length == 0) {
            return null;
        }

        // Keys longer than the longest registered command cannot match, so the search starts no
        // higher than that.
        int maxWords = Math.min(cmdSplit.length, longestCommandWords);
        for (int words = maxWords; words >= 1; words--) {
            // Lookup keys are lowercased, so only commands registered in lowercase are found here.
            String key = String.join(" ", Arrays.copyOfRange(cmdSplit, 0, words)).toLowerCase();
            var command = consoleCommands.get(key);
            if (command != null) {
                var params = new Params();
                for (int i = words; i < cmdSplit.length; i++) {
                    // Arguments are numbered from "1" after the command words. With "give item"
                    // registered, "give item sword 3" gives 1=sword and 2=3.
                    params.add("" + (i - words + 1), cmdSplit[i]);
                }
                return new ResolvedCommand(command, params);
            }
        }
        return null;
    }

    /** Throws if the command is not found. */
    public ConsoleCommand get(String consoleCommand) {
        // Exact match: no lowercasing or whitespace splitting, unlike resolve.
        var gameCmd = consoleCommands.get(consoleCommand);
        if (gameCmd == null) {
            throw new RuntimeException("Unrecognized consoleCommand " + consoleCommand);
        }
        return gameCmd;
    }

    public ConsoleCommand put(ConsoleCommand consoleCommand) {
        var gcs = GameContextService.serviceLocator;
        String k = consoleCommand.command;
        if (k == null) {
            Logger.warning("Key for the console command " + consoleCommand + " is null.");
            return consoleCommand;
        }

        // A later registration under the same key replaces the earlier one.
        var existing = this.consoleCommands.put(k, consoleCommand);
        // Read-then-write on the maximum; the lock keeps concurrent puts from losing a larger
        // value, and volatile makes it visible to resolve.
        synchronized (this) {
            longestCommandWords = Math.max(longestCommandWords, StringUtils.splitWhitespace(k).length);
        }
        // Duplicates only warn before any new or loaded game. Putting the same object again is
        // silent.
        if (existing != null && existing != consoleCommand && (gcs.newGameCount + gcs.loadGameCount) <= 0) {
            Logger.warning("Console command '" + k + "' exists: " + existing + " / " + consoleCommand);
        }

        return consoleCommand;
    }
}
