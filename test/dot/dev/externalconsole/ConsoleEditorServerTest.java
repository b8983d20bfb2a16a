/*
 * Starts an ExternalConsoleServer and a ConsoleEditorServer once for the class on free loopback
 * ports, then talks to the editor over HTTP. One test loads the page and every script it
 * references, checks that the page names each route, reads the default port from /instances, and
 * runs ping through /run. The other test PUTs a command set and checks the file written under
 * command_sets in the working folder.
 */
package dot.dev.externalconsole;

import dot.GameContextService;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The editor page as a browser would load it, without a browser: the page, its scripts, and a command run through /run. */
class ConsoleEditorServerTest {

    private static int consolePort;
    private static String editor;
    private static final HttpClient http = HttpClient.newHttpClient();

    @BeforeAll
    static void startEditor() throws Exception {
        int editorPort;
        // Port 0 asks the system for a free port. Both sockets are open at the same time, so the
        // two ports differ, and both are closed before the servers bind them.
        try (var first = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
             var second = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            consolePort = first.getLocalPort();
            editorPort = second.getLocalPort();
        }
        // As Main starts them for -external-console, here without a game loop; the page is read
        // from scripts/ under the working folder, the project's root.
        var service = new GameContextService();
        var console = new ExternalConsoleServer(service, consolePort);
        console.start();
        // The editor gets the console server, and /instances later reports that console's port as
        // the default.
        var server = new ConsoleEditorServer(service, console, editorPort);
        server.start();
        // This is the base URL the editor reports, and request paths are appended to it.
        editor = server.url();
    }

    /**
     * Sends a GET for a path under the editor and reads the body as text.
     */
    private static HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(editor + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void thePageAndItsScriptsLoadAndACommandRunsThroughRun() throws Exception {
        var page = get("/");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(page.body().contains("<script"), "the page has its script");
        // Captures the src attribute of each script tag, and every such source must load with
        // status 200.
        var sources = Pattern.compile("<script[^>]*\\bsrc=\"([^\"]+)\"").matcher(page.body());
        while (sources.find()) {
            assertEquals(200, get(sources.group(1)).statusCode(), sources.group(1));
        }
        // Each route the page's script calls is one the server has.
        for (String route : new String[] {"/instances", "/command_sets", "/run"}) {
            assertTrue(page.body().contains("\"" + route), route);
        }

        var instances = (JSONObject) JSONValue.parse(get("/instances").body());
        // json-simple parses integer numbers as Long, so the port is cast to long for the
        // comparison.
        assertEquals((long) consolePort, instances.get("defaultPort"));

        // The body names the command and the console port to send it to. The editor's answer wraps
        // the console's reply under response.
        var run = http.send(HttpRequest.newBuilder(URI.create(editor + "/run"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"command\": \"ping\", \"port\": " + consolePort + "}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        var answer = (JSONObject) JSONValue.parse(run.body());
        assertEquals(true, answer.get("ok"), run.body());
        assertEquals("pong", ((JSONObject) answer.get("response")).get("data"));
    }

    @Test
    void aSavedCommandSetKeepsTextThatOnlyLooksLikeANumber() throws Exception {
        // These are relative paths, so the file lands in command_sets under the working folder.
        Path folder = Path.of("command_sets"), file = folder.resolve("test_number_like.json");
        // The folder's earlier existence is remembered, so cleanup removes the folder only if this
        // test created it.
        boolean hadFolder = Files.isDirectory(folder);
        try {
            // All three values are sent as JSON strings.
            var put = http.send(HttpRequest.newBuilder(URI.create(editor + "/command_sets/test_number_like"))
                    .PUT(HttpRequest.BodyPublishers.ofString(
                            "{\"commandSet\": {\"commands\": [{\"give\": [\"1d\", \"NaN\", \"2.5\"]}]}}"))
                    .build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, put.statusCode(), put.body());
            // On disk, "1d" and "NaN" must stay strings even though Double.parseDouble would
            // accept both, while "2.5" is written as the number 2.5.
            assertTrue(Files.readString(file).contains("{\"give\":[\"1d\",\"NaN\",2.5]}"), Files.readString(file));
        } finally {
            Files.deleteIfExists(file);
            // The folder is deleted only when it did not exist before the test.
            if (!hadFolder) Files.deleteIfExists(folder);
        }
    }
}
