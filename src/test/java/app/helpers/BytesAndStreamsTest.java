/*
 * Plain JUnit tests, without Robolectric, for the byte and stream helpers in WidgetUtils. They
 * cover reading and copying, prefix matching, widening arrays, escaping bytes, closing resources,
 * nulling ranges, printing arrays and checks for finite values. Inputs come from one repeatable
 * byte pattern, so a shifted or truncated copy fails the array comparisons.
 */
package app.helpers;

import static arsenal.widget.util.WidgetUtils.*;
import static org.junit.Assert.*;

import builders.BuiltList;
import exif.ExifInput;
import exif.ExifOutput;
import java.io.*;
import java.util.*;
import org.junit.Test;

public class BytesAndStreamsTest {
    /**
     * Byte i holds i*7, which wraps past 127, so any offset error changes the content.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
        return b;
    }

    @Test
    public void readAllBytesJoinsChunks() throws IOException {
        // Sizes 0, 100 and 3000 cover empty input as well as the larger reads.
        for (int n : new int[] {0, 100, 3000}) {
            assertArrayEquals(bytes(n), readAllBytes(new ByteArrayInputStream(bytes(n))));
        }
        assertEquals(0, concatBuffers(new ArrayDeque<>(), 0).length);
        byte[] one = bytes(128);
        // A single buffer that already has the full length comes back as the same array, not a
        // copy.
        assertSame(one, concatBuffers(new ArrayDeque<>(List.of(one)), 128));
    }

    @Test
    public void copyBytesNeedsFullLength() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyBytes(new ExifInput(new ByteArrayInputStream(bytes(10))), new ExifOutput(out), 5);
        assertArrayEquals(bytes(5), out.toByteArray());
        // Asking for 5 bytes from a 3-byte source throws instead of copying short.
        assertThrows(IOException.class, () -> copyBytes(
                new ExifInput(new ByteArrayInputStream(bytes(3))), new ExifOutput(out), 5));
    }

    @Test
    public void copyStreamCopiesToEnd() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(new ByteArrayInputStream(bytes(20000)), out);
        assertArrayEquals(bytes(20000), out.toByteArray());
    }

    @Test
    public void startsWithComparesPrefix() {
        byte[] b = {1, 2, 3};
        assertTrue(startsWith(b, new byte[] {1, 2}));
        // An empty prefix always matches; a prefix longer than the array, or null, does not.
        assertTrue(startsWith(b, new byte[0]));
        assertFalse(startsWith(b, new byte[] {1, 3}));
        assertFalse(startsWith(b, new byte[] {1, 2, 3, 4}));
        assertFalse(startsWith(b, null));
    }

    @Test
    public void toLongArrayWidensInts() {
        assertArrayEquals(new long[] {1, -2}, toLongArray(new int[] {1, -2}));
        long[] longs = {3};
        // A long[] is returned as it stands, and anything that is not an int[] or long[] gives
        // null.
        assertSame(longs, toLongArray(longs));
        assertNull(toLongArray("x"));
    }

    @Test
    public void escapesQuotesControlAndHighBytes() {
        byte[] b = {'"', '\'', '\\', 7, '\n', 'a', 27, (byte) 0x80, (byte) 0xff};
        // Quote, apostrophe and backslash get a backslash; bell and newline become \a and \n; ESC
        // and bytes from 0x80 up become three-digit octal, so 0xff is \377. Both ByteString types
        // must give the same text.
        String want = "\\\"\\'\\\\\\a\\na\\033\\200\\377";
        assertEquals(want, escapeDataStoreBytes(androidx.datastore.preferences.protobuf.ByteString.copyFrom(b)));
        assertEquals(want, escapeTinkBytes(com.google.crypto.tink.shaded.protobuf.ByteString.copyFrom(b)));
    }

    @Test
    public void closing() {
        IOException closeFail = new IOException("close");
        Closeable bad = () -> { throw closeFail; };
        Exception first = new Exception("first");
        // The close failure is added to first as a suppressed exception instead of being thrown;
        // with no first exception it is thrown.
        closeWithFailure(bad, first);
        assertArrayEquals(new Throwable[] {closeFail}, first.getSuppressed());
        assertThrows(IOException.class, () -> closeWithFailure(bad, null));
        // IOException and null are swallowed, but an unchecked exception still propagates.
        closeQuietly(bad);
        closeQuietly(null);
        assertThrows(IllegalStateException.class, () -> closeQuietly(() -> { throw new IllegalStateException(); }));
    }

    @Test
    public void fillNullsClearsHalfOpenRange() {
        Object[] a = {1, 2, 3, 4};
        // The range is half open: [1, 3) nulls indices 1 and 2 only.
        fillNulls(a, 1, 3);
        assertArrayEquals(new Object[] {1, null, null, 4}, a);
    }

    @Test
    public void arrayToStringMarksSelf() {
        BuiltList<Object> list = new BuiltList<>();
        // Starting at index 1 for 2 elements prints the list and "b", and the list itself is shown
        // as "(this Collection)".
        assertEquals("[(this Collection), b]", arrayToString(new Object[] {"a", list, "b", "c"}, 1, 2, list));
    }

    @Test
    public void checkFiniteRejectsNaNAndInfinity() {
        checkFinite("x", 1f);
        // The message starts with the given name, then says whether the value was NaN or infinite.
        assertEquals("x must not be NaN", assertThrows(IllegalArgumentException.class, () -> checkFinite("x", Float.NaN)).getMessage());
        assertEquals("x must not be infinite", assertThrows(IllegalArgumentException.class, () -> checkFinite("x", Float.NEGATIVE_INFINITY)).getMessage());
    }
}
