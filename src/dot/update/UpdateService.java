package dot.update;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dot.GameVersion;
import dot.GameVersionValue;
import dot.Logger;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Drives an update check through activation and download into a state the menu
 * can show.
 *
 * <p>Everything blocking runs on a worker thread: the game keeps rendering while
 * the manifest, the download and the verification happen. The menu only reads the
 * state and the progress object.</p>
 */
public final class UpdateService {
    /** Where the server lives; {@code -update_url} overrides it. */
    private static final String DEFAULT_BASE_URL = "https://updates.example/api/update/";

    /** What the menu shows. */
    public enum State {
        /** No update check happens: running from an IDE, or no server configured. */
        Disabled,

        /** Asking the server what is current. */
        Checking,

        /** Nothing newer exists. */
        UpToDate,

        /** A newer version is out; a download needs either a token or an activation first. */
        Available,

        /** Sending the order number to the server. */
        Activating,

        /** Building the new jar next to the running one. */
        Downloading,

        /** Downloaded and verified, waiting for the restart that applies it. */
        Ready,

        /** Gave up; {@link #getFailureMessage()} explains why. */
        Failed
    }

    /** What one worker run does; may throw anything. */
    private interface Step {
        void run() throws Exception;
    }

    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final String TOKEN_HEADER = "X-Update-Token";

    /** Overrides the server location. */
    private static final String ARGUMENT_BASE_URL = "-update_url";
    private static String baseUrlOverride;

    private final UpdateInstall install;
    private final URI baseUri;
    private final HttpClient http;
    private final UpdateProgress progress = new UpdateProgress();

    /**
     * The worker thread writes these fields and the menu reads them, hence volatile.
     */
    private volatile State state = State.Disabled;
    private volatile String failureMessage;
    private volatile UpdateManifest manifest;
    private volatile JarPatchPlan plan;
    private volatile ZipCentralDirectory newDirectory;
    private volatile byte[] newTail;
    private volatile String token;

    private Thread worker;

    public UpdateService() {
        install = UpdateInstall.locate();
        baseUri = URI.create(baseUrlOverride != null ? baseUrlOverride : DEFAULT_BASE_URL);
        http = HttpClient.newBuilder()
                .connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                // Route requests through the default proxy selector.
                .proxy(ProxySelector.getDefault())
                .build();

        // The token is kept across restarts once an order number has been activated.
        token = readToken();
    }

    /**
     * Scans the command line for the update settings before anything else starts.
     */
    public static void configure(String[] args) {
        // A flag in last position without a value is ignored, and a repeated flag keeps its last
        // value.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(ARGUMENT_BASE_URL)) {
                baseUrlOverride = args[i + 1].endsWith("/") ? args[i + 1] : args[i + 1] + "/";
            }
        }
    }

    /**
     * @return true when an update check can run at all
     */
    public boolean isEnabled() {
        // Updates run only from a jar and only when a server was given with -update_url.
        if (install == null) {
            return false;
        }
        return baseUrlOverride != null;
    }

    public State getState() {
        return state;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public UpdateProgress getProgress() {
        return progress;
    }

    public UpdateManifest getManifest() {
        return manifest;
    }

    public boolean hasToken() {
        return token != null;
    }

    /**
     * @return bytes that have to be fetched, or -1 before planning
     */
    public long getDownloadSize() {
        JarPatchPlan current = plan;
        return current == null ? -1 : current.getTotalDownload();
    }

    /**
     * Checks the server for a newer version, in the background.
     */
    public void checkAsync() {
        start(State.Checking, this::check);
    }

    /**
     * Exchanges the order number for the entitlement token and, when an update is
     * known, plans the download, in the background.
     */
    public void activateAsync(String orderNumber) {
        start(State.Activating, () -> activate(orderNumber));
    }

    /**
     * Builds the new jar next to the running one, in the background.
     */
    public void downloadAsync() {
        start(State.Downloading, this::download);
    }

    /**
     * Asks a running download to stop.
     */
    public void cancelDownload() {
        progress.cancel();
    }

    /**
     * Starts the helper that swaps the jar and relaunches, then exits so the old
     * jar is no longer held open.
     */
    public void restartToApply() {
        // Applying is only possible after a verified download.
        if (state != State.Ready) {
            return;
        }

        try {
            Path helper = install.writeHelperJar();

            ArrayList<String> command = new ArrayList<>();
            // The helper runs on the same runtime as the game.
            command.add(install.getJavaLauncher().toString());
            command.add("-cp");
            command.add(helper.toString());
            command.add(SwapHelper.class.getName());
            // Arguments go in this order: the process id, the install folder, the jar file name,
            // then the relaunch command. The helper reads them positionally.
            command.add(Long.toString(ProcessHandle.current().pid()));
            command.add(install.installDir.toString());
            command.add(install.jarPath.getFileName().toString());
            command.addAll(install.getRelaunchCommand());

            ProcessBuilder builder = new ProcessBuilder(command);
            builder.directory(install.installDir.toFile());
            builder.redirectErrorStream(true);
            // stderr is merged into stdout and both are discarded, so the child never waits on a
            // pipe nobody reads after this process exits.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.start();

            Logger.logSpecial("Update helper started, exiting to apply " + manifest.version + ".", "update", true);
            // The exit is reached only once the helper has started. If start fails, the game keeps
            // running and shows Failed.
            System.exit(0);
        } catch (IOException e) {
            fail("Could not start the update helper: " + e.getMessage(), e);
        }
    }

    /**
     * Runs one step on a fresh thread, unless one is already running.
     */
    private synchronized void start(State entering, Step step) {
        // Synchronized so that two quick calls cannot start two workers. A call while a worker is
        // alive is dropped and the state stays as it is.
        if (!isEnabled()) {
            state = State.Disabled;
            return;
        }

        if (worker != null && worker.isAlive()) {
            return;
        }

        state = entering;
        failureMessage = null;
        worker = new Thread(() -> {
            try {
                step.run();
            } catch (UpdateException e) {
                // A blank server message falls back to the status, for example "Server answered
                // 403".
                fail(e.serverMessage.isBlank() ? "Server answered " + e.statusCode : e.serverMessage, e);
            } catch (Exception e) {
                fail(e.getMessage() == null ? e.toString() : e.getMessage(), e);
            }
        }, "UpdateWorker");

        // Daemon, so a hanging request never keeps the JVM alive when the game exits.
        worker.setDaemon(true);
        worker.start();
    }

    private void check() throws Exception {
        URI manifestUri = baseUri.resolve("manifest.php"
                + "?platform=" + UpdateInstall.getPlatform()
                + "&version=0.6.2d");

        String response = get(manifestUri);
        UpdateManifest fetched = UpdateManifest.parse(response, manifestUri);

        GameVersionValue newVersion = GameVersionValue.of(fetched.version);
        GameVersionValue currentVersion = GameVersion.getVersionValue();

        // A server version that cannot be parsed counts as up to date.
        if (newVersion == null || !newVersion.isNewerThan(currentVersion)) {
            state = State.UpToDate;
            return;
        }

        if (fetched.minimumFullInstallVersion != null) {
            GameVersionValue minimum = GameVersionValue.of(fetched.minimumFullInstallVersion);
            if (minimum != null && minimum.isNewerThan(currentVersion)) {
                // The manifest is kept even on failure so the menu can name the version.
                manifest = fetched;
                fail("Version " + fetched.version + " needs a fresh download from your order page.", null);
                return;
            }
        }

        manifest = fetched;

        // With a stored token the download can be planned immediately; otherwise
        // the update screen has to ask for the order number first.
        if (token != null) {
            // A planning failure propagates, and the worker ends in Failed instead of Available.
            planDownload();
        }

        state = State.Available;
    }

    private void activate(String orderNumber) throws Exception {
        HashMap<String, String> body = new HashMap<>();
        // Trimmed to drop whitespace pasted along with the number.
        body.put("order", orderNumber.trim());
        body.put("platform", UpdateInstall.getPlatform());
        body.put("version", "0.6.2d");

        String json = new ObjectMapper().writeValueAsString(body);
        String response = post(baseUri.resolve("activate.php"), json);

        JsonNode node = new ObjectMapper().readTree(response);
        String issued = node.path("token").asText(null);
        if (issued == null || issued.isBlank()) {
            throw new IOException("The server did not return a token.");
        }

        // The token is stored on disk before it is used. If writing fails, the run ends in Failed
        // and the token stays unset.
        Files.writeString(install.getTokenPath(), issued + System.lineSeparator(), StandardCharsets.UTF_8);
        token = issued;

        if (manifest != null) {
            planDownload();
        }

        state = State.Available;
    }

    private void download() throws Exception {
        if (manifest == null) {
            throw new IOException("No update to download.");
        }

        if (token == null) {
            throw new IOException("Activation is needed before downloading.");
        }

        // This covers a download started before any planning happened during check or activation.
        if (plan == null) {
            planDownload();
        }

        // Counters restart for each attempt. The tail fetched during planning is never counted,
        // because its source has no progress object.
        progress.reset();
        HttpRangeSource source = new HttpRangeSource(manifest.jarUrl, headers(), progress);
        // The tail fetched during planning is passed in, so the central directory is downloaded
        // only once.
        JarPatcher.apply(plan, install.jarPath, newTail, source, install.getNewJarPath(), manifest.jarSha256, progress);

        progress.setPhase(UpdateProgress.Phase.Done);
        state = State.Ready;
        Logger.logSpecial("Update " + manifest.version + " downloaded and verified.", "update", true);
    }

    /**
     * Pulls the new central directory and diffs it against the running jar.
     */
    private void planDownload() throws IOException {
        progress.setPhase(UpdateProgress.Phase.Planning);

        UpdateManifest current = manifest;
        // No progress object, so fetching the tail does not move the bar.
        HttpRangeSource source = new HttpRangeSource(current.jarUrl, headers(), null);
        byte[] tail = source.readBytes(current.centralDirectoryOffset, current.jarSize);

        ZipCentralDirectory directory = ZipCentralDirectory.parseTail(tail, current.centralDirectoryOffset, current.jarSize);

        ZipCentralDirectory installed;
        try {
            installed = ZipCentralDirectory.readFromFile(install.jarPath);
        } catch (IOException e) {
            // Without a readable installed jar nothing can be reused; everything is fetched.
            Logger.logSpecial("Installed jar not readable for delta, fetching everything: " + e.getMessage(), "update", true);
            installed = null;
        }

        // These are assigned only after the tail parsed, so a failed plan leaves the previous
        // values untouched.
        newTail = tail;
        newDirectory = directory;
        plan = JarPatcher.plan(installed, directory);

        Logger.logSpecial("Update " + current.version + ": " + plan.entriesReused + " entries reused, "
                + plan.entriesFetched + " fetched in " + plan.fetchRanges.size() + " ranges, "
                + (plan.getTotalDownload() / 1024 / 1024) + " MB to download.", "update", true);
    }

    private void fail(String message, Throwable cause) {
        failureMessage = message;
        state = State.Failed;
        progress.fail(message);
        Logger.logSpecial("Update failed: " + message, "update", true);

        // An UpdateException is an ordinary server answer, so no stack trace is logged for it.
        if (cause != null && !(cause instanceof UpdateException)) {
            Logger.exception(cause);
        }
    }

    private Map<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "DOT/0.6.2d (" + UpdateInstall.getPlatform() + ")");
        if (token != null) {
            // The token header is sent only once a token exists, so the first activation request
            // goes without it.
            headers.put(TOKEN_HEADER, token);
        }
        return headers;
    }

    private String get(URI uri) throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri)
                .timeout(TIMEOUT)
                .GET();
        return send(request);
    }

    private String post(URI uri, String json) throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri)
                .timeout(TIMEOUT)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        return send(request);
    }

    private String send(HttpRequest.Builder builder) throws IOException {
        // Every request, the activation POST included, carries the User-Agent and, when present,
        // the token.
        for (Map.Entry<String, String> header : headers().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        HttpResponse<String> response;
        try {
            response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the worker thread can still see it.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted", e);
        }

        // Only 200 counts as success, and any other status, other 2xx included, fails.
        if (response.statusCode() != 200) {
            throw new UpdateException(response.statusCode(), serverMessage(response.body()));
        }

        return response.body();
    }

    /**
     * Takes the "message" field from a JSON answer; anything else is returned
     * trimmed and cut to 200 characters.
     */
    static String serverMessage(String body) {
        if (body == null) {
            return "";
        }

        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                // Without a "message" field, the trimmed body is used below.
                String message = new ObjectMapper().readTree(trimmed).path("message").asText(null);
                if (message != null) {
                    return message;
                }
            } catch (IOException ignored) {
                // Not JSON despite looking like it.
            }
        }

        // For example, a 5,000-character HTML error page is cut to its first 200 characters.
        return trimmed.length() > 200 ? trimmed.substring(0, 200) : trimmed;
    }

    private String readToken() {
        if (install == null) {
            return null;
        }

        try {
            Path path = install.getTokenPath();
            if (!Files.exists(path)) {
                return null;
            }

            List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
            Iterator<String> iterator = lines.iterator();
            while (iterator.hasNext()) {
                String line = iterator.next();
                // The first non-blank line is the token, trimmed, so the line separator activate
                // writes and any blank lines are ignored.
                if (!line.isBlank()) {
                    return line.trim();
                }
            }
        } catch (IOException e) {
            // An unreadable token file counts as no token, and activation is asked for again.
            Logger.exception(e);
        }

        return null;
    }
}
