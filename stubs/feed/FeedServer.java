// Stand-in for the club's feed server, which is not reachable from here. A plain JDK HTTP server on
// 127.0.0.1 that serves /strip (the next and previous matches, worked out from the clock and the
// fixtures file), /news (the news file as it is) and /crests/<name> (the crest images beside them).
// Start: java stubs/feed/FeedServer.java <port> [folder]   (folder defaults to stubs/feed)
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedServer {
    private static final Pattern DATE = Pattern.compile("\"dateIso\"\\s*:\\s*\"(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2})\"");
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    /** A match that kicked off within this many minutes is still the next one. */
    private static final long LIVE_MINUTES = 135;

    private FeedServer() {
    }

    /** Serves the files in dir on 127.0.0.1:port (0 picks a free port) until stopped. */
    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/strip", exchange -> reply(exchange, 200, "application/json", strip(dir.resolve("fixtures.json"), base).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/news", exchange -> reply(exchange, 200, "application/json", Files.readAllBytes(dir.resolve("news.json"))));
        server.createContext("/crests/", exchange -> {
            Path file = dir.resolve("crests").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                reply(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "text/plain", "no such crest".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    /**
     * The fixtures file holds a JSON array with one match object a line, in kick-off order, its
     * crests named as crests/<file>. Next is the first match not yet over, previous the one before.
     */
    static String strip(Path fixtures, String base) throws IOException {
        String next = null;
        String previous = null;
        Instant now = Instant.now();
        for (String line : Files.readAllLines(fixtures, StandardCharsets.UTF_8)) {
            Matcher matcher = DATE.matcher(line);
            if (!matcher.find()) {
                continue;
            }
            Instant kickOff = LocalDateTime.parse(matcher.group(1), FORMAT).atZone(TEHRAN).toInstant();
            String match = line.trim().replaceAll(",$", "").replace("\"crests/", "\"" + base + "crests/");
            if (kickOff.plusSeconds(LIVE_MINUTES * 60).isAfter(now)) {
                next = match;
                break;
            }
            previous = match;
        }
        return "{\"next\": " + next + ", \"previous\": " + previous + "}";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/feed");
        HttpServer server = start(port, dir);
        System.out.println("feed on http://127.0.0.1:" + server.getAddress().getPort() + " from " + dir.toAbsolutePath());
    }
}
