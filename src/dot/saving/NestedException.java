/*
 * Checked exception holding a custom message and a wrapped exception in public fields; neither
 * reaches the superclass, so getMessage and getCause return null.
 */
package dot.saving;

public class NestedException extends Exception {

    private static final long serialVersionUID = 6975922096720404912L;

    public final String customMessage;

    public final Exception exception;

    public NestedException(String customMessage, Exception ex) {
        this.exception = ex;
        this.customMessage = customMessage;
    }
}
