// Stand-in for ExifInterface's internal byte-ordered input stream.
package exif;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ExifInput extends FilterInputStream {
    public ExifInput(InputStream in) {
        super(in);
    }
}
