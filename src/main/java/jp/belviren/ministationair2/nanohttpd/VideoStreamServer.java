package jp.belviren.ministationair2.nanohttpd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves one local video file over HTTP on the loopback address, so a player can stream it from
 * http://127.0.0.1:&lt;port&gt;/&lt;file name&gt;. The server holds only that file and returns it for any
 * path. A "Range: bytes=start-end" header gets that part of the file, so the player can seek.
 */
public class VideoStreamServer extends NanoHTTPD {

    private File mFile;

    public VideoStreamServer(int port, File file) {
        // Bound to the loopback address only, so other devices on the network cannot connect.
        super("127.0.0.1", port);
        mFile = file;
    }

    @Override
    public Response serve(IHTTPSession session) {
        long length = mFile.length();
        String mimeType = getMimeTypeForFile(mFile.getName());
        FileInputStream inputStream;
        try {
            // Each request opens a stream of its own on the file.
            inputStream = new FileInputStream(mFile);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }

        String range = session.getHeaders().get("range");
        if (range == null || !range.startsWith("bytes=")) {
            Response response = newFixedLengthResponse(Response.Status.OK, mimeType, inputStream, length);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        }

        // "bytes=start-end", "bytes=start-" (to the end) or "bytes=-n" (the last n bytes)
        String[] values = range.substring("bytes=".length()).split("-");
        long start;
        long end = length - 1;
        // For a 1000-byte file: "bytes=-100" gives 900-999; "bytes=200-" splits to a single value
        // and gives 200-999; "bytes=200-5000" has its end clamped to 999.
        if (values[0].length() == 0) {
            start = length - Long.parseLong(values[1]);
        } else {
            start = Long.parseLong(values[0]);
            if (values.length > 1 && Long.parseLong(values[1]) < end) {
                end = Long.parseLong(values[1]);
            }
        }
        // A suffix longer than the file, such as "bytes=-5000" on 1000 bytes, starts at 0 and
        // sends the whole file.
        if (start < 0) {
            start = 0;
        }
        if (start >= length || start > end) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            response.addHeader("Content-Range", "bytes */" + length);
            return response;
        }

        try {
            inputStream.skip(start);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The length counts both ends: 900-999 is 100 bytes.
        Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, inputStream, end - start + 1);
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return response;
    }
}
