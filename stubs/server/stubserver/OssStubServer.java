/*
 * Stand-in for Aliyun OSS object storage (the service behind the app's AliyunOSS endpoint), which
 * cannot be had here. A small HTTP/1.1 server on 127.0.0.1 (its own: the JDK's com.sun.net.httpserver
 * sends "Content-type" and "Etag", and the SDK looks up "Content-Type" and "ETag" as spelled) taking
 * what the OSS Android SDK sends for a plain PutObject and a resumable (multipart) upload, keeping
 * the files in a folder and serving them back by GET, so an uploaded URL shows. Not part of the
 * app: compiled for the start and the tests only.
 *
 * Objects are stored under their URL path: with an IP endpoint the SDK addresses "/bucket/key"
 * (path style); a virtual-host request ("Host: bucket.host") is stored as "/bucket/key" too.
 */
package stubserver;

import com.sun.net.httpserver.Headers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Runs an accept loop on one daemon thread and gives each connection its own daemon thread, where
 * serve parses requests into Ex objects and handle routes them by method and by an uploadId query.
 * Objects are files under dir, reached only through file, and multipart parts wait in the shared
 * uploads map until completion joins them into one file.
 */
public class OssStubServer {
    private final Path dir;
    private ServerSocket server;
    private String base = "";
    /** uploadId -> its upload. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** While held, each PUT waits before it is stored (a test keeps an upload in progress). */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    private static class Upload {
        final String path, bucket, key;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        final Map<Integer, Long> times = new HashMap<>();

        Upload(String path, String bucket, String key) {
            this.path = path;
            this.bucket = bucket;
            this.key = key;
        }
    }

    /** Keeps the objects in dir (created when missing). */
    public OssStubServer(Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
    }

    /** Keeps the objects in a new temporary folder. */
    public OssStubServer() throws IOException {
        this(Files.createTempDirectory("oss-stub"));
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket ss = server;
        daemon(() -> {
            try {
                while (true) {
                    Socket c = ss.accept();
                    daemon(() -> serve(c));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        int bound = server.getLocalPort();
        base = "http://127.0.0.1:" + bound;
        return bound;
    }

    /** The endpoint for the OSS client, e.g. "http://127.0.0.1:PORT" (no trailing slash). */
    public String endpoint() {
        return base;
    }

    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        server = null;
    }

    /** Holds every PUT that comes in until release(). */
    public void hold() {
        hold = new CountDownLatch(1);
    }

    public void release() {
        hold.countDown();
    }

    /** The folder that holds the objects. */
    public Path folder() {
        return dir;
    }

    /** The stored bytes of "/bucket/key", or null. */
    public byte[] get(String path) throws IOException {
        Path f = file(path);
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** Stores a small solid-colour PNG (colour from the path) under each "/bucket/key" not yet there. */
    public void seedPngs(Collection<String> paths) throws IOException {
        for (String p : paths) {
            Path f = file(p);
            if (Files.exists(f)) continue;
            int rgb = p.hashCode() & 0xffffff;
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, new Color(rgb).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            Files.createDirectories(f.getParent());
            Files.write(f, out.toByteArray());
        }
    }

    private Path file(String path) {
        String clean = path.replace('\\', '/').replaceAll("/+", "/");
        if (clean.startsWith("/")) clean = clean.substring(1);
        Path f = dir.resolve(clean).normalize();
        if (!f.startsWith(dir)) throw new IllegalArgumentException("bad path " + path);
        return f;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "oss-stub");
        t.setDaemon(true);
        t.start();
    }

    /** Response headers, sent with their names as set. */
    static class RspHeaders extends LinkedHashMap<String, String> {
        void set(String name, String value) {
            put(name, value);
        }
    }

    /** One request on a connection, and its response. */
    static class Ex {
        String method;
        URI uri;
        final Headers req = new Headers();
        InputStream body;
        final RspHeaders rsp = new RspHeaders();
        OutputStream out;

        String getRequestMethod() { return method; }
        URI getRequestURI() { return uri; }
        Headers getRequestHeaders() { return req; }
        InputStream getRequestBody() { return body; }
        RspHeaders getResponseHeaders() { return rsp; }
        OutputStream getResponseBody() { return out; }

        /**
         * Unlike HttpExchange, where a length of 0 starts a chunked body of any size, here 0 and
         * -1 both send Content-Length 0, or keep one already set as HEAD does, and no body is ever
         * chunked.
         */
        void sendResponseHeaders(int code, long length) throws IOException {
            if (length > 0 || !rsp.containsKey("Content-Length")) rsp.set("Content-Length", String.valueOf(Math.max(length, 0)));
            StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(code < 300 ? " OK" : " Error").append("\r\n");
            for (Map.Entry<String, String> e : rsp.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Only flushes and leaves the socket open for the next request, unlike HttpExchange.close,
         * which closes the exchange's streams.
         */
        void close() throws IOException {
            out.flush();
        }
    }

    /** Serves the requests of one connection (kept alive) until the client closes it. */
    private void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Ex ex = new Ex();
                ex.method = rl[0];
                ex.uri = URI.create(rl[1]);
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    ex.req.add(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if ("chunked".equalsIgnoreCase(ex.req.getFirst("Transfer-Encoding"))) {
                    for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                        body.write(in.readNBytes(n));
                    }
                    while (!readLine(in).isEmpty()) ;
                } else if (ex.req.getFirst("Content-Length") != null) {
                    body.write(in.readNBytes(Integer.parseInt(ex.req.getFirst("Content-Length").trim())));
                }
                ex.body = new ByteArrayInputStream(body.toByteArray());
                ex.out = out;
                handle(ex);
            }
        } catch (IOException | RuntimeException closed) {
            // the client went away
        }
    }

    /** A header line without its CRLF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') if (b != '\r') sb.append((char) b);
        return b == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private void handle(Ex ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
            String host = ex.getRequestHeaders().getFirst("Host");
            String hostName = host == null ? "" : host.replaceAll(":\\d+$", "");
            if (!hostName.isEmpty() && !hostName.matches("[0-9.]+|localhost|\\[.*\\]") && hostName.contains(".")) {
                path = "/" + hostName.substring(0, hostName.indexOf('.')) + path;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String trimmed = path.startsWith("/") ? path.substring(1) : path;
            int slash = trimmed.indexOf('/');
            // No Authorization header or signature is read and no bucket has to exist, so requests
            // that OSS would reject for a bad signature or a missing bucket succeed here.
            String bucket = slash < 0 ? trimmed : trimmed.substring(0, slash);
            String key = slash < 0 ? "" : trimmed.substring(slash + 1);
            byte[] body = ApiStubServer.readAll(ex.getRequestBody());
            if ("PUT".equals(method)) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            if ("POST".equals(method) && q.containsKey("uploads")) {
                String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                uploads.put(id, new Upload(path, bucket, key));
                xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                        + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            } else if (q.containsKey("uploadId")) {
                Upload up = uploads.get(q.get("uploadId"));
                if (up == null || !up.path.equals(path)) {
                    error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                } else if ("PUT".equals(method)) {
                    int n = Integer.parseInt(q.getOrDefault("partNumber", "0"));
                    if (n < 1 || n > 10000) {
                        error(ex, 400, "InvalidArgument", "Part number must be an integer between 1 and 10000.");
                        return;
                    }
                    synchronized (up) {
                        up.parts.put(n, body);
                        up.times.put(n, System.currentTimeMillis());
                    }
                    ex.getResponseHeaders().set("ETag", etag(body));
                    empty(ex, 200);
                } else if ("GET".equals(method)) {
                    // The max-parts and part-number-marker queries are ignored: every stored part
                    // is listed at once with IsTruncated false, whereas OSS pages the list.
                    StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>").append(esc(up.bucket))
                            .append("</Bucket><Key>").append(esc(up.key)).append("</Key><UploadId>").append(q.get("uploadId"))
                            .append("</UploadId><PartNumberMarker>0</PartNumberMarker>");
                    int last = 0;
                    synchronized (up) {
                        for (Map.Entry<Integer, byte[]> e : up.parts.entrySet()) {
                            last = e.getKey();
                            sb.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>")
                                    .append(iso(up.times.get(e.getKey()))).append("</LastModified><ETag>")
                                    .append(esc(etag(e.getValue()))).append("</ETag><Size>").append(e.getValue().length)
                                    .append("</Size></Part>");
                        }
                    }
                    sb.append("<NextPartNumberMarker>").append(last).append("</NextPartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated></ListPartsResult>");
                    xml(ex, 200, sb.toString());
                } else if ("DELETE".equals(method)) {
                    uploads.remove(q.get("uploadId"));
                    empty(ex, 204);
                } else if ("POST".equals(method)) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    // Only part numbers are read from the body, so the ETags it lists are never
                    // compared, while OSS checks each one against the stored part; an empty list
                    // here joins all stored parts in number order.
                    Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                    synchronized (up) {
                        boolean any = false;
                        while (m.find()) {
                            byte[] part = up.parts.get(Integer.parseInt(m.group(1)));
                            if (part == null) {
                                error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.");
                                return;
                            }
                            all.write(part);
                            any = true;
                        }
                        if (!any) for (byte[] part : up.parts.values()) all.write(part);
                    }
                    byte[] data = all.toByteArray();
                    store(path, data);
                    uploads.remove(q.get("uploadId"));
                    // The ETag is the MD5 of the whole joined object, whereas OSS gives a
                    // multipart object an ETag that is not the MD5 of its content.
                    String tag = etag(data);
                    ex.getResponseHeaders().set("ETag", tag);
                    xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + esc(base + path) + "</Location><Bucket>" + esc(bucket)
                            + "</Bucket><Key>" + esc(key) + "</Key><ETag>" + esc(tag) + "</ETag></CompleteMultipartUploadResult>");
                } else {
                    error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.");
                }
            } else if ("PUT".equals(method)) {
                // A PUT with only a bucket answers 200 and stores nothing, where OSS would create
                // the bucket.
                if (key.isEmpty()) {
                    empty(ex, 200);
                    return;
                }
                store(path, body);
                ex.getResponseHeaders().set("ETag", etag(body));
                empty(ex, 200);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                Path f = file(path);
                if (key.isEmpty() || !Files.isRegularFile(f)) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                byte[] data = Files.readAllBytes(f);
                // The Content-Type sent at upload is not kept; it is guessed from the leading
                // bytes, then from the extension, while OSS returns the type given at upload.
                ex.getResponseHeaders().set("Content-Type", contentType(path, data));
                ex.getResponseHeaders().set("ETag", etag(data));
                ex.getResponseHeaders().set("Last-Modified", httpDate(Files.getLastModifiedTime(f).toMillis()));
                requestId(ex);
                if ("HEAD".equals(method)) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    ex.sendResponseHeaders(200, -1);
                } else {
                    // A Range header is ignored and the whole object always comes back with 200,
                    // where OSS answers a range with 206 and only those bytes.
                    ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(data);
                }
            } else if ("DELETE".equals(method)) {
                Files.deleteIfExists(file(path));
                empty(ex, 204);
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, "InternalError", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void store(String path, byte[] data) throws IOException {
        Path f = file(path);
        Files.createDirectories(f.getParent());
        Files.write(f, data);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static void requestId(Ex ex) {
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        ex.getResponseHeaders().set("Server", "AliyunOSS");
        ex.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
    }

    private static void empty(Ex ex, int code) throws IOException {
        requestId(ex);
        ex.getResponseHeaders().set("Content-Length", "0");
        ex.sendResponseHeaders(code, -1);
    }

    private static void xml(Ex ex, int code, String body) throws IOException {
        requestId(ex);
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static void error(Ex ex, int code, String err, String msg) throws IOException {
        xml(ex, code, "<Error><Code>" + err + "</Code><Message>" + esc(msg) + "</Message><RequestId>"
                + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static String etag(byte[] data) {
        return "\"" + md5(data).toUpperCase() + "\"";
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String iso(Long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis == null ? System.currentTimeMillis() : millis));
    }

    private static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String contentType(String path, byte[] data) {
        String p = path.toLowerCase();
        if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Runs the server alone: java stubserver.OssStubServer [port] [folder]. */
    public static void main(String[] args) throws Exception {
        OssStubServer s = args.length > 1 ? new OssStubServer(java.nio.file.Paths.get(args[1])) : new OssStubServer();
        System.out.println("oss stub on " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0) + " in " + s.folder());
        Thread.currentThread().join();
    }
}
