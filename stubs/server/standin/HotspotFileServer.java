// Stand-in for the hotspot file server from which the app downloads hotspot DB files, for the tests
// and the start command; part of the stand-in server program, not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET (or HEAD) /hotspots/{name}: the file {name} of the hotspot folder, the hotspot DB files the
 * build makes from src/main/data/hotspots (target/hotspots; the system property standin.hotspots
 * names another folder). A Range header "bytes=first-[last]" or "bytes=-suffix" gets 206 with
 * Content-Range and just those bytes; one that starts past the end gets 416; none gets 200 and
 * the whole file.
 */
public final class HotspotFileServer implements HttpHandler {
    public static final String PATH = "/hotspots/";
    public static final String BASE_URL = StandInServer.BASE + PATH;

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File folder = new File(System.getProperty("standin.hotspots", "target/hotspots"));
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final AtomicReference<CountDownLatch> hold = new AtomicReference<>();
    private volatile long holdAfter;

    /** The folder the files are served from. */
    public File folder() {
        return folder;
    }

    /** The Range headers of the requests so far, oldest first ("" for a request without one). */
    public List<String> ranges() {
        return List.copyOf(ranges);
    }

    public void reset() {
        ranges.clear();
        release();
    }

    /**
     * Until release(), a request with a Range header gets its first {@code bytes} bytes at once and
     * the rest only after release() (at most 10 s later), as over a slow link.
     */
    public void holdAfter(long bytes) {
        holdAfter = bytes;
        hold.set(new CountDownLatch(1));
    }

    public void release() {
        CountDownLatch latch = hold.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "");
            return;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            StandInServer.send(exchange, 405, "text/plain", "");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);

        long size = file.length();
        long first = 0;
        long last = size - 1;
        int status = 200;
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    first = Math.max(0, size - Long.parseLong(m.group(2)));
                } else {
                    first = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        last = Math.min(last, Long.parseLong(m.group(2)));
                    }
                }
                if (first >= size || first > last) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    StandInServer.send(exchange, 416, "text/plain", "");
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + size);
            }
        }
        long length = last - first + 1;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        CountDownLatch latch = range == null ? null : hold.get();
        long holdAt = latch == null ? -1 : holdAfter;
        exchange.sendResponseHeaders(status, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(first);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                if (holdAt >= 0 && length - left >= holdAt) {
                    out.flush();
                    latch.await(10, TimeUnit.SECONDS);
                    holdAt = -1;
                }
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exchange.close();
        } catch (IOException e) {
            // the client hung up (e.g. it only wanted the size, or it paused)
            exchange.close();
        }
    }
}
