/*
 * Part of the stand-in classroom host (see ClassroomHost): reads an MJPEG stream
 * (multipart/x-mixed-replace of JPEG images) as the host program would when it shows the app's
 * live video.
 */
package classroomhost;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MjpegReader {
    private MjpegReader() {
    }

    /** Skips the HTTP headers, then returns the body of the first part that has a Content-Length. */
    public static byte[] readFirstJpeg(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        String status = readLine(in);
        if (!status.contains(" 200 ")) {
            throw new IOException("unexpected answer: " + status);
        }
        int length = -1;
        String line;
        while ((line = readLine(in)) != null) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            } else if (line.isEmpty() && length >= 0) {
                byte[] jpeg = new byte[length];
                in.readFully(jpeg);
                return jpeg;
            }
        }
        throw new IOException("stream ended before a picture");
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return (b == -1 && line.size() == 0) ? null : line.toString(StandardCharsets.US_ASCII);
    }
}
