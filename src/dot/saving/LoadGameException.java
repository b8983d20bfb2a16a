/*
 * Unchecked exception for failed game loads that can carry the file involved and a wrapped
 * exception, each null when the chosen constructor omits it. Both printStackTrace overrides print
 * the file's absolute path and the wrapped trace before the normal trace.
 */
package dot.saving;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;

public class LoadGameException extends RuntimeException {

    private static final long serialVersionUID = 5035665188131104618L;

    public final File associatedFile;

    public final Exception exception;

    public LoadGameException(String message) {
        super(message);

        this.associatedFile = null;
        this.exception = null;
    }

    public LoadGameException(String message, File associatedFile) {
        super(message);

        this.associatedFile = associatedFile;
        this.exception = null;
    }

    /**
     * The wrapped exception is also passed to super as the cause. Printing therefore shows its
     * trace once explicitly and again in the superclass's "Caused by" section.
     */
    public LoadGameException(String message, File associatedFile, Exception exception) {
        super(message, exception);

        this.associatedFile = associatedFile;
        this.exception = exception;
    }

    public LoadGameException(String message, Exception exception) {
        super(message, exception);

        this.associatedFile = null;
        this.exception = exception;
    }

    @Override
    public void printStackTrace(PrintStream ps) {
        if (associatedFile != null) {
            ps.println("Associated File: " + associatedFile.getAbsolutePath());
        }
        if (exception != null) {
            ps.println("Wrapped Exception: " + exception.toString());
            exception.printStackTrace(ps);
        }
        super.printStackTrace(ps);
    }

    @Override
    public void printStackTrace(PrintWriter pw) {
        if (associatedFile != null) {
            pw.println("Associated File: " + associatedFile.getAbsolutePath());
        }
        if (exception != null) {
            pw.println("Wrapped Exception: " + exception.toString());
            exception.printStackTrace(pw);
        }
        super.printStackTrace(pw);
    }
}
