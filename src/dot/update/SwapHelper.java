package dot.update;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/**
 * Runs from {@value UpdateInstall#HELPER_JAR} after the game has exited: puts the downloaded jar
 * in place of the old one and starts the game again.
 *
 * <p>Only this class file is copied into the helper jar, so it may use JDK classes alone and must
 * not have nested or anonymous classes.</p>
 *
 * <p>Arguments: the game's process id, the install folder, the jar file name, then the command
 * that relaunches the game.</p>
 */
public final class SwapHelper {
    private static final int MOVE_ATTEMPTS = 20;
    private static final long MOVE_RETRY_MILLISECONDS = 500;

    private SwapHelper() {
    }

    public static void main(String[] args) throws InterruptedException {
        long pid = Long.parseLong(args[0]);
        Path installDir = Path.of(args[1]);
        Path jar = installDir.resolve(args[2]);
        Path newJar = installDir.resolve(args[2] + ".new");
        List<String> relaunch = Arrays.asList(args).subList(3, args.length);

        // The game holds its jar open until it has exited.
        ProcessHandle.of(pid).ifPresent(game -> game.onExit().join());

        // Windows can keep the file locked for a moment after the process is gone, hence the retries.
        IOException failure = null;
        for (int attempt = 0; attempt < MOVE_ATTEMPTS; attempt++) {
            try {
                Files.move(newJar, jar, StandardCopyOption.REPLACE_EXISTING);
                failure = null;
                break;
            } catch (IOException e) {
                failure = e;
                Thread.sleep(MOVE_RETRY_MILLISECONDS);
            }
        }
        if (failure != null) {
            // The old jar is still in place, so the game is started again all the same.
            System.err.println("Could not replace " + jar + " with " + newJar + ": " + failure);
        }

        try {
            new ProcessBuilder(relaunch)
                    .directory(installDir.toFile())
                    .inheritIO()
                    .start();
        } catch (IOException e) {
            System.err.println("Could not relaunch the game with " + relaunch + ": " + e);
            System.exit(1);
        }
    }
}
