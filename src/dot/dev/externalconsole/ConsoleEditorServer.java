package dot.dev.externalconsole;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

/// Serves the command-set editor over a web page: the page itself, the command catalog, the
/// images, and the command sets kept as files at `command_sets/<name>.json`. It borrows
/// [ConsoleCatalog] for what a command looks like and the [ExternalConsoleServer] for the game
/// thread and for running commands, and forwards commands to other games on nearby ports.
///
/// The server listens on loopback only.
public class ConsoleEditorServer {
    /// Builds the server for `service`, talking to `console` for its main socket and its one
    /// thread, and serving on `port`.
    public ConsoleEditorServer(GameContextService service, ExternalConsoleServer console, int port) {
        this.service = service;
        this.console = console;
        this.port = port;
        ArrayList<Integer> ports = new ArrayList<>();
        // The console's own port and the nine after it, without the editor's port. For example, a
        // console on 5000 with the editor on 5005 gives 5000-5004 and 5006-5009. Since at most one
        // port is removed, the list is never empty, which getFirst and getLast rely on.
        for (int scanned = console.port(); scanned < console.port() + SCAN_PORTS; scanned++) {
            if (scanned != port) ports.add(scanned);
        }
        this.gamePorts = List.copyOf(ports);
    }

    /// @return the address of the page this server serves.
    public String url() { return "http://127.0.0.1:" + port; }

    /// Starts serving on loopback and tells the console which port the editor is on.
    public void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        // Daemon threads, so that serving requests never keeps the game process alive on exit.
        workers = Executors.newCachedThreadPool(work -> {
            Thread thread = new Thread(work, "console-editor");
            thread.setDaemon(true);
            return thread;
        });
        // A backlog of zero leaves the queue length to the system default.
        server = HttpServer.create(address, 0);
        server.createContext("/", this::route);
        server.setExecutor(workers);
        server.start();

        // This is set only after the server has started, so openInBrowser never finds an editor
        // that is not yet serving.
        running = this;
        console.setEditorPort(port);
        Logger.warning("Console editor on " + url());
    }

    /// Stops serving, letting go of the port and the worker threads.
    public void stop() {
        // Stopping with no delay does not wait for exchanges still in progress.
        if (server != null) server.stop(0);
        if (workers != null) workers.shutdownNow();
        // Only this instance clears the field, so stopping an older editor does not clear a newer
        // one.
        if (running == this) running = null;
    }

    /// Opens the running editor in a browser right away, without waiting for data.
    /// @return false when no editor is running or no browser can be opened
    public static boolean openInBrowser() {
        ConsoleEditorServer editor = running;
        if (editor == null) {
            Logger.warning("No console editor to open. Launch the game with \"-external-console\".");
            return false;
        }
        return editor.open(0L);
    }

    /// Opens the editor in a browser once the game's data is loaded, waiting at most
    /// [#LAUNCH_WAIT_MILLISECONDS].
    /// @return false when no browser can be opened
    public boolean openAtLaunch() {
        return open(LAUNCH_WAIT_MILLISECONDS);
    }

    /// Hands [#url()] to the default browser on its own thread, after waiting for the game's data.
    /// @return true when the browser launch was started, false when there is no browser to open
    private boolean open(long waitForDataMilliseconds) {
        // The check runs before the thread starts, so a false result comes back to the caller
        // directly.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Logger.warning("Cannot open a browser here. The console editor is on " + url());
            return false;
        }
        Thread opener = new Thread(() -> {
            waitForData(waitForDataMilliseconds);
            try {
                Desktop.getDesktop().browse(new URI(url()));
            } catch (Exception e) {
                Logger.warning("Could not open " + url() + ": " + e);
            }
        }, "console-editor-open");
        opener.setDaemon(true);
        opener.start();
        return true;
    }

    /// Waits until the commands are loaded or `timeoutMilliseconds` has passed, whichever comes
    /// first; a timeout of zero or less does not wait at all.
    private static void waitForData(long timeoutMilliseconds) {
        long deadline = System.currentTimeMillis() + timeoutMilliseconds;
        // Polls every 200 ms. With the 60-second launch wait, that is at most about 300 polls.
        while (System.currentTimeMillis() < deadline && !ConsoleCatalog.isLoaded()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException interrupted) {
                // The interrupt flag is restored, and the browser still opens without waiting
                // further.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The page's route table. Anything unknown is a 404 rather than a guess at a command. */
    private void route(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            // This check runs before any route, so no route answers a request that names another
            // host or that comes from a page on another origin.
            if (!isLocalRequest(exchange)) {
                sendJson(exchange, 403, failure("requests are only accepted from " + url()));
                return;
            }
            if ("GET".equals(method)) {
                if (path.equals("/") || path.equals("/index.html")) sendPage(exchange);
                else if (path.equals("/catalog.json")) sendCatalog(exchange);
                else if (path.equals("/instances")) sendInstances(exchange);
                else if (path.equals("/command_sets")) sendCommandSetNames(exchange);
                else if (path.startsWith("/command_sets/")) readCommandSet(exchange,
                        path.substring("/command_sets/".length()));
                else if (path.startsWith(ICON_PATH)) sendIcon(exchange, path.substring(ICON_PATH.length()));
                else sendJson(exchange, 404, failure("no route " + path));
            } else if ("POST".equals(method) && path.equals("/run")) {
                runCommand(exchange);
            } else if ("PUT".equals(method) && path.startsWith("/command_sets/")) {
                writeCommandSet(exchange, path.substring("/command_sets/".length()));
            } else {
                sendJson(exchange, 404, failure("no route " + path));
            }
        } catch (Exception e) {
            // A failed request must not kill the server; it reports the failure and the page keeps going.
            Logger.warning("Console editor request failed: " + e);
            // Sending can fail here once the headers of another response are already out, and that
            // second failure is dropped. The finally block still closes the exchange.
            try { sendJson(exchange, 500, failure(String.valueOf(e))); }
            catch (IOException ignored) { }
        } finally {
            exchange.close();
        }
    }

    /** @return whether the request names this server by a loopback host and, if it has an Origin, comes from a loopback page on this port. */
    private boolean isLocalRequest(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        // A request with no Host header gets through. A Host without the port, such as
        // "localhost", is rejected because the port must match exactly.
        if (host != null && !isLoopbackAuthority(host)) return false;
        String origin = exchange.getRequestHeaders().getFirst("Origin");
        if (origin == null) return true;
        return origin.startsWith("http://") && isLoopbackAuthority(origin.substring("http://".length()));
    }

    /** @return whether `authority` is a loopback host followed by this server's port. */
    private boolean isLoopbackAuthority(String authority) {
        String suffix = ":" + port;
        if (!authority.endsWith(suffix)) return false;
        String host = authority.substring(0, authority.length() - suffix.length());
        // localhost is matched in any case, but the address literals must be exact. IPv6 loopback
        // is accepted only in its bracketed form "[::1]".
        return host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1") || host.equals("[::1]");
    }

    /** Sends one command line to a running game and returns what it says. */
    private void runCommand(HttpExchange exchange) throws IOException {
        Map<String, Object> request = readJson(exchange);
        if (request == null) return;
        Object given = request.get("command");
        String line = given == null ? "" : String.valueOf(given).trim();
        if (line.isEmpty()) {
            sendJson(exchange, 400, failure("no command given"));
            return;
        }
        Integer port = gamePort(exchange, request);
        if (port == null) return;
        long started = System.nanoTime();
        String raw;
        try {
            // The console's own port is answered in-process by the console, without a socket.
            // Every other port goes over loopback and may take up to 35 seconds.
            raw = port == console.port() ? console.dispatchToJson(line)
                    : sendCommand(port, line, FORWARD_TIMEOUT_MILLISECONDS);
        } catch (IOException e) {
            // An unreachable game is still a 200, marked so the page can show it.
            LinkedHashMap<String, Object> body = failure("could not reach the game at 127.0.0.1:" + port
                    + ": " + e);
            // A game that cannot be reached is still a 200. "ok" is false, and this flag sets it
            // apart from a game that answered with an error.
            body.put("unreachable", true);
            body.put("command", line);
            body.put("port", port);
            body.put("milliseconds", millisecondsSince(started));
            sendJson(exchange, 200, body);
            return;
        }
        long milliseconds = millisecondsSince(started);
        Object response = JSONValue.parse(raw);
        if (response instanceof Map<?, ?> parsed) {
            LinkedHashMap<String, Object> body = new LinkedHashMap<>();
            // "ok" is reduced to a boolean. An answer with no "ok" key, or a non-boolean one,
            // counts as false.
            body.put("ok", Boolean.TRUE.equals(parsed.get("ok")));
            body.put("command", line);
            body.put("port", port);
            body.put("response", parsed);
            body.put("milliseconds", milliseconds);
            sendJson(exchange, 200, body);
        } else {
            LinkedHashMap<String, Object> body = failure("the game did not answer with JSON");
            body.put("command", line);
            body.put("port", port);
            body.put("raw", raw);
            body.put("milliseconds", milliseconds);
            sendJson(exchange, 200, body);
        }
    }

    /**
     * Reads which port to send to out of a request, falling back to the console's own port
     * when none is given.
     *
     * @return the port, or null after a 400 has been sent
     */
    private Integer gamePort(HttpExchange exchange, Map<String, Object> request) throws IOException {
        Object given = request.get("port");
        // With no port, or an empty string, the command goes to the console's own port, which is
        // not checked against the scanned list.
        if (given == null || "".equals(given)) return console.port();
        int port;
        try {
            // A JSON number is cut down to an int, so 5001.7 is taken as 5001.
            port = given instanceof Number number ? number.intValue() : Integer.parseInt(String.valueOf(given));
        } catch (NumberFormatException e) {
            sendJson(exchange, 400, failure("'" + given + "' is not a port number"));
            return null;
        }
        // The editor's own port is never in the list, so a command can never be forwarded back to
        // the editor.
        if (!gamePorts.contains(port)) {
            String allowed = String.valueOf(gamePorts.getFirst()) + "-"
                    + gamePorts.getLast();
            sendJson(exchange, 400, failure("port " + port + " is not one this editor looks at (" + allowed + ")"));
            return null;
        }
        return port;
    }

    /// Probes every port in the scanned range and reports which games answer.
    private void sendInstances(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        List<Future<Map<String, Object>>> probes = new ArrayList<>();
        for (Integer port : gamePorts) {
            // The probes run on the same cached pool that is running this request, so they take
            // fresh threads rather than waiting behind it. Each probe may send two commands,
            // `info` then `ping`, and each command may take 600 ms to connect and 600 ms per read,
            // so the wait below is four times the probe timeout: 2400 ms.
            probes.add(workers.submit(() -> probe(port)));
        }
        ArrayList<Map<String, Object>> instances = new ArrayList<>();
        for (Future<Map<String, Object>> probe : probes) {
            try {
                Map<String, Object> found = probe.get(PROBE_TIMEOUT_MILLISECONDS * 4L, TimeUnit.MILLISECONDS);
                if (found != null) instances.add(found);
            } catch (Exception e) {
                // A probe that fails or is still running when the wait ends is interrupted and
                // left out of the list.
                probe.cancel(true);
            }
        }
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        body.put("host", "127.0.0.1");
        body.put("defaultPort", console.port());
        body.put("scanned", gamePorts);
        body.put("instances", instances);
        body.put("milliseconds", millisecondsSince(started));
        sendJson(exchange, 200, body);
    }

    /// Asks one port whether a game is listening on it.
    /// @return what the game reported (or null when nothing answers there or what answers does not speak the console
    /// protocol), so the page can name it without a second round trip
    private static Map<String, Object> probe(int port) {
        long started = System.nanoTime();
        Object response;
        try {
            response = JSONValue.parse(sendCommand(port, "info", PROBE_TIMEOUT_MILLISECONDS));
        } catch (IOException e) {
            return null;
        }
        // Something that answers with JSON but has no "ok" key is not taken for a game.
        if (!(response instanceof Map<?, ?> parsed) || !parsed.containsKey("ok")) return null;
        LinkedHashMap<String, Object> instance = new LinkedHashMap<>();
        instance.put("port", port);
        instance.put("milliseconds", millisecondsSince(started));
        if (Boolean.TRUE.equals(parsed.get("ok"))) {
            Object data = parsed.get("data");
            // An info answer whose data is not an object still counts as a game, reported with
            // empty info.
            instance.put("info", data instanceof Map ? data : new LinkedHashMap<>());
            return instance;
        }
        // A live console that does not know `info` is taken for an older build of the game;
        // verify it answers `ping` before calling the port ours.
        try {
            Object pong = JSONValue.parse(sendCommand(port, "ping", PROBE_TIMEOUT_MILLISECONDS));
            if (!(pong instanceof Map<?, ?> answer) || !Boolean.TRUE.equals(answer.get("ok"))) return null;
        } catch (IOException e) {
            return null;
        }
        // A game that answers ping but not info is listed with only its port and the older-build
        // mark.
        instance.put("info", Map.of("port", port, "olderBuild", true));
        return instance;
    }

    /// Speaks the console protocol: one command line out, one JSON answer back.
    private static String sendCommand(int port, String line, int timeoutMilliseconds) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), timeoutMilliseconds);
            socket.setSoTimeout(timeoutMilliseconds);
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            // Closing our side marks the end of the request. readAllBytes then returns only once
            // the game closes the connection, so a game must hang up after its one answer.
            // Trimming removes the trailing newline.
            socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /// Builds the catalog on the game thread and serves the cached result until
    /// [ConsoleCatalog#signature()] changes.
    private void sendCatalog(HttpExchange exchange) throws IOException {
        // The signature is read before the build starts. If the data changes while the catalog is
        // being built, the stored signature is already behind, so the next request builds the
        // catalog again.
        int signature = ConsoleCatalog.signature();
        if (catalog == null || catalogSignature != signature) {
            // A null answer means the game thread did not run the build. The old cache, if there
            // is one, is kept, and the next request tries again.
            Map<String, Object> built = console.onGameThread(ConsoleCatalog::build, null);
            if (built == null) {
                sendJson(exchange, 503, failure("the game thread is busy, the catalog is not ready"));
                return;
            }
            catalog = built;
            catalogSignature = signature;
        }
        sendBytes(exchange, 200, "application/json", JSONValue.toJSONString(catalog).getBytes(StandardCharsets.UTF_8),
                "no-store");
    }

    /** Streams one **loaded** image as PNG, by its image bank key. */
    private void sendIcon(HttpExchange exchange, String name) throws IOException {
        if (!name.endsWith(".png")) {
            sendJson(exchange, 404, failure("no icon " + name));
            return;
        }
        // The name is decoded once more here, so, for example, a '+' in it becomes a space in the
        // key.
        String key = URLDecoder.decode(name.substring(0, name.length() - ".png".length()),
                StandardCharsets.UTF_8);
        BufferedImage image = ImageBank.instance.getImageSafe(key);
        if (image == null) {
            sendJson(exchange, 404, failure("no image loaded under '" + key + "'"));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Icons may be cached for an hour, so an image that changes under the same key can show
        // its old picture until then.
        sendBytes(exchange, 200, "image/png", png.toByteArray(), "public, max-age=3600");
    }

    /** Lists the command sets already written, sorted by name. */
    private void sendCommandSetNames(HttpExchange exchange) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        // A missing folder lists no names instead of failing.
        if (Files.isDirectory(COMMAND_SETS)) {
            try (Stream<Path> found = Files.list(COMMAND_SETS)) {
                // Files whose names fall outside SAFE_NAME still show up here, but reading them
                // back is refused with a 400.
                found.filter(path -> path.getFileName().toString().endsWith(".json"))
                        .map(path -> {
                            String file = path.getFileName().toString();
                            return file.substring(0, file.length() - ".json".length());
                        })
                        .sorted()
                        .forEach(names::add);
            }
        }
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        body.put("names", names);
        sendJson(exchange, 200, body);
    }

    /** Reads one command set file back, for the page to load. */
    private void readCommandSet(HttpExchange exchange, String name) throws IOException {
        Path path = commandSetPath(exchange, name);
        if (path == null) return;
        if (!Files.isRegularFile(path)) {
            sendJson(exchange, 404, failure("no command set named '" + name + "'"));
            return;
        }
        Object content;
        try {
            // A stored file that is not valid JSON is reported as a 400, naming that file.
            content = new JSONParser().parse(Files.readString(path));
        } catch (Exception e) {
            sendJson(exchange, 400, failure(path.getFileName() + " is not valid JSON: " + e));
            return;
        }
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        body.put("name", name);
        body.put("commandSet", content);
        sendJson(exchange, 200, body);
    }

    /**
     * Writes a posted command set to its file, dropping empty steps and leaving one command
     * per line.
     */
    private void writeCommandSet(HttpExchange exchange, String name) throws IOException {
        Path path = commandSetPath(exchange, name);
        if (path == null) return;
        Map<String, Object> request = readJson(exchange);
        if (request == null) return;
        // Both levels must have the right type. A missing or misshapen commandSet or commands
        // gives one 400 with the expected shape.
        if (!(request.get("commandSet") instanceof Map<?, ?> commandSet)
                || !(commandSet.get("commands") instanceof List<?> commands)) {
            sendJson(exchange, 400, failure("expected {\"commandSet\": {\"commands\": [...]}}"));
            return;
        }
        // Entries that are not objects, and empty objects, are dropped here. The count sent back
        // matches the lines written.
        List<?> steps = commands.stream()
                .filter(command -> command instanceof Map<?, ?> step && !step.isEmpty())
                .toList();
        Files.createDirectories(COMMAND_SETS);
        // An existing set of the same name is overwritten.
        Files.writeString(path, formatCommandSet(commandSet, steps));
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        body.put("name", name);
        body.put("path", path.toString());
        body.put("commands", steps.size());
        sendJson(exchange, 200, body);
    }

    /** Checks a file name out of the URL before it is handed to the file system. */
    private Path commandSetPath(HttpExchange exchange, String name) throws IOException {
        // The name is decoded before it is matched, so escaped characters are checked in their
        // decoded form.
        String decoded = URLDecoder.decode(name, StandardCharsets.UTF_8);
        // One to sixty-four letters, digits, dashes or underscores. Dots and slashes cannot match,
        // so the resolved file always lies directly inside command_sets.
        if (!SAFE_NAME.matcher(decoded).matches()) {
            sendJson(exchange, 400, failure("'" + decoded
                    + "' is not a usable name, use letters, digits, dashes and underscores"));
            return null;
        }
        return COMMAND_SETS.resolve(decoded + ".json");
    }

    /**
     * Serializes a command set: the description if it has one, `continueOnError` when set, and
     * one command per line, each as its first key with its arguments as an array.
     */
    private static String formatCommandSet(Map<?, ?> commandSet, List<?> commands) {
        StringBuilder text = new StringBuilder("{\n");
        Object description = commandSet.get("description");
        if (description != null && !String.valueOf(description).isBlank()) {
            text.append("  \"description\": ").append(JSONValue.toJSONString(description)).append(",\n");
        }
        // Only a boolean true is written. The string "true" and any other value leave the key out.
        if (Boolean.TRUE.equals(commandSet.get("continueOnError"))) {
            text.append("  \"continueOnError\": true,\n");
        }
        text.append("  \"commands\": [\n");
        ArrayList<String> lines = new ArrayList<>();
        for (Object command : commands) {
            if (!(command instanceof Map<?, ?> step) || step.isEmpty()) continue;
            // Only the first entry of a step is written and any other keys are dropped. JSONParser
            // builds HashMap-backed objects, so when a step has several keys, the one kept does
            // not follow their order in the request.
            Map.Entry<?, ?> only = step.entrySet().iterator().next();
            JSONObject line = new JSONObject();
            line.put(String.valueOf(only.getKey()), arguments(only.getValue()));
            lines.add("    " + line.toJSONString());
        }
        // With no steps, the array holds a single blank line, which is still valid JSON.
        text.append(String.join(",\n", lines)).append("\n");
        text.append("  ]\n}\n");
        return text.toString();
    }

    /**
     * A list is the arguments, null is none and a scalar value is a single argument; a string
     * that reads as a number goes out as a number.
     */
    private static JSONArray arguments(Object value) {
        // For example, "3" goes out as 3, " 2.5 " as 2.5, and "abc" as "abc". Surrounding spaces
        // are trimmed only when the text reads as a number.
        List<?> given = value instanceof List<?> list ? list : value == null ? List.of() : List.of(value);
        JSONArray arguments = new JSONArray();
        for (Object argument : given) {
            if (argument instanceof String text) {
                // Long is tried before Double, so whole numbers do not gain a ".0".
                try { arguments.add(Long.valueOf(text.trim())); continue; }
                catch (NumberFormatException ignored) { }
                String trimmed = text.trim();
                // Only text ending in a digit or a point is taken as a decimal, so type suffixes
                // and the words for not-a-number or infinity stay as written.
                if (!trimmed.isEmpty() && (Character.isDigit(trimmed.charAt(trimmed.length() - 1))
                        || trimmed.endsWith("."))) {
                    try { arguments.add(Double.valueOf(trimmed)); continue; }
                    catch (NumberFormatException ignored) { }
                }
            }
            arguments.add(argument);
        }
        return arguments;
    }

    /** Serves the one page the editor is. */
    private void sendPage(HttpExchange exchange) throws IOException {
        if (!Files.isRegularFile(PAGE)) {
            sendJson(exchange, 500, failure("cannot find " + PAGE + " under " + Path.of("").toAbsolutePath()
                    + ". Run the game from the checkout, the same as a command set needs."));
            return;
        }
        // The page is read from disk on every request and never cached, so edits to it show on
        // reload.
        sendBytes(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(PAGE), "no-store");
    }

    /**
     * @return the posted JSON object as a string-keyed map, or null after an error has been sent.
     */
    private Map<String, Object> readJson(HttpExchange exchange) throws IOException {
        // At most 1 MiB plus one byte is read. A body of exactly 1,048,576 bytes is accepted, and
        // one byte more gives a 413.
        byte[] body = readBody(exchange.getRequestBody());
        if (body.length == 0) {
            sendJson(exchange, 400, failure("empty request body"));
            return null;
        } else if (body.length > MAX_BODY_BYTES) {
            sendJson(exchange, 413, failure("request body too large"));
            return null;
        }
        Object parsed;
        try {
            parsed = new JSONParser().parse(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            sendJson(exchange, 400, failure("request body is not JSON: " + e));
            return null;
        }
        if (parsed instanceof Map<?, ?> request) {
            LinkedHashMap<String, Object> typed = new LinkedHashMap<>();
            // Keys are turned into strings so that callers can look them up by name.
            request.forEach((key, value) -> typed.put(String.valueOf(key), value));
            return typed;
        }
        sendJson(exchange, 400, failure("request body is not a JSON object"));
        return null;
    }

    /** @return the whole of the request body, or its first MAX_BODY_BYTES + 1 bytes when it is longer, so an oversize body can be told apart. */
    private static byte[] readBody(InputStream stream) throws IOException {
        try (InputStream input = stream) {
            return input.readNBytes(MAX_BODY_BYTES + 1);
        }
    }

    /** @return a failure response body, in the shape every response from this server has. */
    private static LinkedHashMap<String, Object> failure(String message) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("ok", false);
        body.put("error", message);
        return body;
    }

    /** @return how long it has been since startedNanos, in whole milliseconds. */
    private static long millisecondsSince(long startedNanos) {
        // Rounded to the nearest millisecond, so 1.5 ms reads as 2.
        return Math.round((System.nanoTime() - startedNanos) / 1e6);
    }

    /** Sends a JSON map as the whole of a response. */
    private void sendJson(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        sendBytes(exchange, status, "application/json", JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8),
                "no-store");
    }

    /** Sends `body` as the whole of a response. */
    private void sendBytes(HttpExchange exchange, int status, String contentType, byte[] body, String cache)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", cache);
        // The length is known up front. A zero length would make the HTTP server send the body
        // chunked.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** Where the editor's files live, relative to the game's working directory. */
    private static final Path PAGE = Path.of("scripts", "console_editor.html");
    private static final Path COMMAND_SETS = Path.of("command_sets");
    /** Keeps a command set name from leaving its folder. */
    private static final Pattern SAFE_NAME = Pattern.compile("^[A-Za-z0-9_-]{1,64}$");
    /** The largest request body accepted. */
    private static final int MAX_BODY_BYTES = 1024 * 1024;
    /** How many ports are scanned for games: the console's own and the ones after it. */
    private static final int SCAN_PORTS = 10;
    /** How long a probe waits for a port before moving on. */
    private static final int PROBE_TIMEOUT_MILLISECONDS = 600;
    /** How long a forwarded command may take before the game is reported unreachable. */
    private static final int FORWARD_TIMEOUT_MILLISECONDS = 35_000;
    /** The URL prefix icons are served under. */
    static final String ICON_PATH = "/icon/";
    /// The editor this process is running, so a menu action can reach it.
    private static volatile ConsoleEditorServer running;

    private final GameContextService service;
    private final ExternalConsoleServer console;
    private final int port;
    /** The ports scanned for games: the console's own and the ones after it, minus this server's. */
    private final List<Integer> gamePorts;
    private HttpServer server;
    private ExecutorService workers;
    /** The catalog keeps for the whole session and is only rebuilt when [ConsoleCatalog#signature()] moves. */
    private volatile Map<String, Object> catalog;
    private volatile int catalogSignature;
    /** How long opening at launch waits for the game's data before the tab opens anyway. */
    private static final int LAUNCH_WAIT_MILLISECONDS = 60_000;
}
