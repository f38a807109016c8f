// Part of the local stand-in for the app's servers (see LocalServer): one HTTP/1.1 exchange, one
// per connection. The JDK's com.sun.net.httpserver rewrites header names ("ETag" is sent as
// "Etag"), while the AWS SDK reads S3's ETag header by its exact name.
package com.pelrotia.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class Http {
    final String method;
    final String path;
    /**
     * When a header name repeats, only the last value is kept. com.sun.net.httpserver's Headers
     * keeps every value of a name in a list.
     */
    final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final byte[] body;
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    private final OutputStream out;

    private Http(InputStream in, OutputStream out) throws IOException {
        this.out = out;
        String[] request = line(in).split(" ");
        if (request.length != 3) {
            throw new IllegalArgumentException("bad request line");
        }
        method = request[0];
        try {
            path = new URI(request[1]).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("bad path");
        }
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        // Only a Transfer-Encoding of exactly "chunked" is decoded. A list such as "gzip,
        // chunked", whose last coding HTTP/1.1 says fixes the body length, falls through to
        // Content-Length here.
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                data.write(readFully(in, size));
            }
            while (!line(in).isEmpty()) {
                // trailers
            }
            body = data.toByteArray();
        } else {
            int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0;
            body = readFully(in, length);
        }
    }

    static Http read(InputStream in, OutputStream out) throws IOException {
        return new Http(in, out);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    void respond(int status, String type, String text) throws IOException {
        respond(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void respond(int status, String type, byte[] data) throws IOException {
        if (type != null) {
            responseHeaders.put("Content-Type", type);
        }
        responseHeaders.put("Content-Length", String.valueOf(data.length));
        responseHeaders.put("Connection", "close");
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.flush();
    }

    void respond(File file, String type) throws IOException {
        respond(200, type, Files.readAllBytes(file.toPath()));
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 422: return "Unprocessable Entity";
            default: return "Internal Server Error";
        }
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int count = in.read(data, done, length - done);
            if (count == -1) {
                throw new IOException("body cut short");
            }
            done += count;
        }
        return data;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
