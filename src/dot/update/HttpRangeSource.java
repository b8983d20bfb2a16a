package dot.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Reads byte ranges of the remote jar with HTTP Range requests, so only the parts that changed
 * have to be downloaded.
 */
public final class HttpRangeSource {
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final int CHUNK_SIZE = 64 * 1024;

    private final URI jarUrl;
    private final Map<String, String> headers;
    private final UpdateProgress progress;
    private final HttpClient http;

    /**
     * @param headers sent with every request: the User-Agent and, once there is one, the token
     * @param progress counts the bytes read and can cancel; null for neither
     */
    public HttpRangeSource(URI jarUrl, Map<String, String> headers, UpdateProgress progress) {
        this.jarUrl = jarUrl;
        this.headers = headers;
        this.progress = progress;
        http = HttpClient.newBuilder()
                .connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .proxy(ProxySelector.getDefault())
                .build();
    }

    /**
     * @return the bytes from {@code start} up to, not including, {@code end}
     */
    public byte[] readBytes(long start, long end) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) (end - start));
        readTo(start, end, out);
        return out.toByteArray();
    }

    /**
     * Streams the bytes from {@code start} up to, not including, {@code end} into {@code out}.
     */
    public void readTo(long start, long end, OutputStream out) throws IOException {
        // The Range header names the last byte, not the end.
        String range = start + "-" + (end - 1);
        HttpRequest.Builder request = HttpRequest.newBuilder(jarUrl)
                .timeout(TIMEOUT)
                .header("Range", "bytes=" + range)
                .GET();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }

        HttpResponse<InputStream> response;
        try {
            response = http.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted", e);
        }

        try (InputStream body = response.body()) {
            int status = response.statusCode();
            if (status == 200) {
                // A 200 carries the whole jar; it is not read just to make an error message.
                throw new UpdateException(status, "The server ignored the byte range request.");
            }
            if (status != 206) {
                throw new UpdateException(status, UpdateService.serverMessage(new String(body.readNBytes(CHUNK_SIZE), StandardCharsets.UTF_8)));
            }
            String contentRange = response.headers().firstValue("Content-Range").orElse("");
            if (!contentRange.startsWith("bytes " + range + "/")) {
                throw new IOException("Asked for bytes " + range + " but the server sent \"" + contentRange + "\".");
            }

            byte[] buffer = new byte[CHUNK_SIZE];
            long remaining = end - start;
            while (remaining > 0) {
                if (progress != null && progress.isCancelled()) {
                    throw new IOException("Download cancelled.");
                }
                int read = body.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    throw new IOException("The server ended bytes " + range + " early.");
                }
                out.write(buffer, 0, read);
                remaining -= read;
                if (progress != null) {
                    progress.addBytes(read);
                }
            }
        }
    }
}
