/*
 * Starts one ExternalConsoleServer on a free loopback port, with no game loop, and sends it single
 * text lines over plain sockets, parsing one JSON reply line for each. It checks the answers to
 * ping, info and an unknown command. It also checks that a command registered in
 * ConsoleCommandBank is refused, with an error naming the game thread, rather than run.
 */
package dot.dev.externalconsole;

import dot.GameContextService;
import dot.dev.commands.ConsoleCommand;
import dot.dev.commands.ConsoleCommandBank;

import dalrovel.Params;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ExternalConsoleServerTest {

    private static int port;

    @BeforeAll
    static void startConsole() throws Exception {
        // Port 0 yields a free port, and the probe socket is closed before the server binds to it.
        try (var probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // As Main starts it, here without a game loop.
        new ExternalConsoleServer(new GameContextService(), port).start();
    }

    /**
     * Uses one connection per command. It sends the line, shuts its output so the server sees the
     * end of input, and parses the first reply line.
     */
    private static JSONObject send(String line) throws Exception {
        try (var socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // A ten-second read limit makes a silent server fail the test instead of hanging it.
            socket.setSoTimeout(10_000);
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            socket.shutdownOutput();
            var reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            return (JSONObject) JSONValue.parse(reader.readLine());
        }
    }

    @Test
    void answersPingInfoAndUnknownCommandsOverTheSocket() throws Exception {
        var pong = send("ping");
        assertEquals(true, pong.get("ok"));
        assertEquals("pong", pong.get("data"));

        var info = send("info");
        assertEquals(true, info.get("ok"));
        var data = (JSONObject) info.get("data");
        // json-simple parses integer numbers as Long, hence the long cast.
        assertEquals((long) port, data.get("port"));
        // The reported pid must be this JVM's own, because the server runs in the test's process.
        assertEquals(ProcessHandle.current().pid(), data.get("pid"));

        var unknown = send("no_such_command 1");
        assertEquals(false, unknown.get("ok"));
        // The error message repeats the whole line, arguments included.
        assertEquals("unknown command: no_such_command 1", unknown.get("error"));
    }

    @Test
    void aKnownCommandIsNotRunOffTheGameThread() throws Exception {
        // A one-element array lets the anonymous command record, from inside execute, whether it
        // ran.
        var ran = new boolean[1];
        var command = new ConsoleCommand("external console probe") {
            @Override
            public String getDescription() {
                return "";
            }

            @Override
            public void execute(GameContextService gameContextService, Params params) {
                ran[0] = true;
            }
        };
        // Registered in the shared bank and removed again by its command text in finally, so other
        // tests do not see it.
        ConsoleCommandBank.instance.put(command);
        try {
            var answer = send("external console probe");

            assertEquals(false, answer.get("ok"));
            assertTrue(((String) answer.get("error")).contains("game thread"), answer.toString());
            // The command must not have run at all, not merely been reported as failed.
            assertFalse(ran[0]);
        } finally {
            ConsoleCommandBank.instance.consoleCommands.remove(command.command);
        }
    }
}
