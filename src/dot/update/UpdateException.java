package dot.update;

import java.io.IOException;

/**
 * The update server answered with a status other than the one expected. The worker shows the
 * server's message, or the status when the message is blank, without logging a stack trace.
 */
public class UpdateException extends IOException {

    private static final long serialVersionUID = 1L;

    /** The HTTP status the server answered with. */
    public final int statusCode;

    /** What the server said, never null, possibly blank. */
    public final String serverMessage;

    public UpdateException(int statusCode, String serverMessage) {
        super(serverMessage.isBlank() ? "Server answered " + statusCode : "Server answered " + statusCode + ": " + serverMessage);
        this.statusCode = statusCode;
        this.serverMessage = serverMessage;
    }
}
