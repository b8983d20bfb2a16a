/*
 * A GZIP output stream that sets its deflater to level 9, the highest compression, and exposes
 * setLevel so callers can change it.
 */
package dot.saving;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPOutputStreamExtended extends GZIPOutputStream {

    public GZIPOutputStreamExtended(OutputStream out) throws IOException {
        super(out);
        this.setLevel(9);
    }

    public void setLevel(int level) {
        def.setLevel(level);
    }
}
