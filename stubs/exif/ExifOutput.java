// Stand-in for ExifInterface's internal byte-ordered output stream.
package exif;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a whole byte range to the wrapped stream in one call, unlike FilterOutputStream's
 * byte-at-a-time default.
 */
public class ExifOutput extends FilterOutputStream {
    public ExifOutput(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
