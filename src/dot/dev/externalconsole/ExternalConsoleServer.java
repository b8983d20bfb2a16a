package dot.dev.externalconsole;

import dot.GameContextService;
import dot.GameVersion;
import dot.Logger;
import dot.Main;
import dot.dev.commands.ConsoleCommandBank;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.simple.JSONValue;

/// Lets tools outside the game type into its console. A client connects on loopback, sends one
/// command line ending in a newline and closes its side; the server answers with one JSON object,
/// `{"ok": ..., "data": ..., "error": ...}`, and hangs up.
///
/// Besides the game's console commands it answers `ping` and `info`. Commands run on the game
/// thread, the same way the in-game console runs them.
public class ExternalConsoleServer {
    public ExternalConsoleServer(GameContextService context, int port) {
        this.context = context;
        this.port = port;
    }

    /// @return the port this console listens on.
    public int port() {
        return port;
    }

    /// Tells the console where the editor is, so `info` can name it.
    public void setEditorPort(int editorPort) {
        this.editorPort = editorPort;
    }

    /// Starts listening on loopback. A port that cannot be had is logged and the game goes on
    /// without the console.
    public void start() {
        try {
            server = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Logger.warning("Could not start the external console on port " + port + ": " + e);
            return;
        }
        // Daemon threads, so that the console never keeps the game process alive on exit.
        connections = Executors.newCachedThreadPool(work -> {
            Thread thread = new Thread(work, "external-console");
            thread.setDaemon(true);
            return thread;
        });
        Thread acceptor = new Thread(this::acceptLoop, "external-console-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Logger.information("External console on 127.0.0.1:" + port);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                Logger.warning("External console stopped accepting: " + e);
                return;
            }
            connections.execute(() -> serve(socket));
        }
    }

    /// Reads one command line, answers it and closes the connection.
    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(READ_TIMEOUT_MILLISECONDS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            String answer = dispatchToJson(line == null ? "" : line);
            OutputStream output = socket.getOutputStream();
            output.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            output.flush();
        } catch (IOException e) {
            Logger.hiddenWarning("External console connection failed: " + e);
        }
    }

    /// Runs one console line and returns the JSON answer, the same as a client on the socket gets.
    public String dispatchToJson(String line) {
        String command = line.trim();
        if (command.isEmpty()) {
            return failure("no command given");
        }
        if (command.equalsIgnoreCase("ping")) {
            return success("pong");
        }
        if (command.equalsIgnoreCase("info")) {
            return success(info());
        }

        ConsoleCommandBank.ResolvedCommand resolved = ConsoleCommandBank.instance.resolve(command);
        if (resolved == null) {
            return failure("unknown command: " + command);
        }
        // The command runs on the game thread; a failure there is caught and sent back as the error.
        String error = onGameThread(() -> {
            try {
                resolved.command().execute(context, resolved.params());
                return "";
            } catch (Exception ex) {
                Logger.exception(ex);
                return "command failed: " + ex;
            }
        }, null);
        if (error == null) {
            return failure("the game thread did not run the command within "
                    + GAME_THREAD_TIMEOUT_MILLISECONDS / 1000 + " seconds");
        }
        if (!error.isEmpty()) {
            return failure(error);
        }
        return success(resolved.command().command);
    }

    /// Runs `work` on the game loop thread and waits for it.
    /// @return what `work` returned, or `fallback` when there is no game loop, the work failed, or
    /// the game thread did not get to it in time
    public <T> T onGameThread(Supplier<T> work, T fallback) {
        Main game = context.gameStateManager;
        if (game == null) {
            return fallback;
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        game.onNext(() -> {
            try {
                result.complete(work.get());
            } catch (Exception ex) {
                result.completeExceptionally(ex);
            }
        });
        try {
            return result.get(GAME_THREAD_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return fallback;
        } catch (Exception e) {
            Logger.hiddenWarning("External console work did not finish on the game thread: " + e);
            return fallback;
        }
    }

    /// What `info` reports about this game, so the editor can tell running games apart.
    private Map<String, Object> info() {
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("port", port);
        info.put("editorPort", editorPort);
        info.put("version", GameVersion.currentVersion);
        info.put("build", GameVersion.buildCommit);
        info.put("pid", ProcessHandle.current().pid());
        Main game = context.gameStateManager;
        Object state = game == null ? null : game.currentGameState;
        info.put("state", state == null ? null : state.getClass().getSimpleName());
        info.put("loaded", ConsoleCatalog.isLoaded());
        return info;
    }

    private static String success(Object data) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        body.put("data", data);
        return JSONValue.toJSONString(body);
    }

    private static String failure(String error) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", false);
        body.put("error", error);
        return JSONValue.toJSONString(body);
    }

    /// How long a command may wait for the game thread; under the editor's 35 seconds for a
    /// forwarded command, so the editor gets this answer rather than a timeout.
    private static final int GAME_THREAD_TIMEOUT_MILLISECONDS = 30_000;
    /// How long a client may take to send its command line.
    private static final int READ_TIMEOUT_MILLISECONDS = 10_000;

    private final GameContextService context;
    private final int port;
    /// 0 until an editor has started.
    private volatile int editorPort;
    private ServerSocket server;
    private ExecutorService connections;
}
