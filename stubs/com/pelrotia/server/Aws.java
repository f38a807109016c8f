// Part of the local stand-in for the app's servers (see LocalServer): the Amazon S3 and SNS calls
// the app makes through the AWS SDK. S3: a path-style PUT /s3/bucket/key of an object, with the
// session credentials LocalServer handed out, stored under data dir/received/s3. SNS: the query
// actions CreatePlatformEndpoint and Subscribe on /sns/, with the app's SNS access key.
// Signatures are not verified, only the access key (and the session token).
package com.pelrotia.server;

import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Aws {
    private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/,\\s]+)/|^AWS ([^:\\s]+):");
    private static final String SNS_NAMESPACE = "http://sns.amazonaws.com/doc/2010-03-31/";
    /** SNS endpoint ARNs by application ARN and token. */
    private static final Map<String, String> endpoints = new HashMap<>();

    private Aws() {
    }

    static void handle(Http http) throws Exception {
        String accessKey = accessKey(http.headers.get("Authorization"));
        if (http.path.equals("/sns/") && http.method.equals("POST")) {
            if (!ApiKeys.SNS_PUB.value.equals(accessKey)) {
                snsError(http, 403, "InvalidClientTokenId", "The security token included in the request is invalid.");
            } else {
                sns(http, form(http.text()));
            }
        } else if (http.method.equals("PUT") && http.path.matches("/s3/[^/]+/.*[^/]")) {
            String sessionToken;
            synchronized (LocalServer.sessions) {
                sessionToken = LocalServer.sessions.get(accessKey);
            }
            if (sessionToken == null || !sessionToken.equals(http.headers.get("x-amz-security-token"))) {
                s3Error(http, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
            } else {
                putObject(http, http.path.substring(4));
            }
        } else {
            s3Error(http, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private static String accessKey(String authorization) {
        Matcher matcher = ACCESS_KEY.matcher(authorization == null ? "" : authorization);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
    }

    /** bucketAndKey is "bucket/key"; a body sent in aws-chunked encoding is decoded first. */
    private static void putObject(Http http, String bucketAndKey) throws Exception {
        byte[] data = http.body;
        String sha = http.headers.get("x-amz-content-sha256");
        if (sha != null && sha.startsWith("STREAMING-")) {
            data = unchunk(data);
        }
        File root = new File(LocalServer.dataDir, "received/s3");
        if (!new File(root, bucketAndKey).getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            throw new IllegalArgumentException("bad key");
        }
        LocalServer.store("s3/" + bucketAndKey, data, false);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            md5.append(String.format("%02x", b));
        }
        http.responseHeaders.put("ETag", "\"" + md5 + "\"");
        http.responseHeaders.put("x-amz-request-id", UUID.randomUUID().toString());
        http.respond(200, null, new byte[0]);
    }

    /** Chunks are "hex size;chunk-signature=...\r\n" + data + "\r\n", ending with a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int end = pos;
            while (end < body.length && body[end] != '\r') {
                end++;
            }
            String header = new String(body, pos, end - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, end + 2, size);
            pos = end + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void sns(Http http, Map<String, String> form) throws IOException {
        String action = String.valueOf(form.get("Action"));
        if (action.equals("CreatePlatformEndpoint")) {
            String application = form.get("PlatformApplicationArn");
            String token = form.get("Token");
            if (application == null || !application.startsWith("arn:aws:sns:") || !application.contains(":app/") || token == null || token.isEmpty()) {
                snsError(http, 400, "InvalidParameter", "Invalid parameter: PlatformApplicationArn or Token");
                return;
            }
            String arn;
            synchronized (endpoints) {
                arn = endpoints.get(application + " " + token);
                if (arn == null) {
                    // The ARN ends in a random UUID and the map lives only in memory, so SNS would
                    // return the same endpoint after a restart but this stub mints a new one.
                    arn = application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                    endpoints.put(application + " " + token, arn);
                }
            }
            snsResult(http, action, "<EndpointArn>" + arn + "</EndpointArn>");
        } else if (action.equals("Subscribe")) {
            String topic = form.get("TopicArn");
            String endpoint = form.get("Endpoint");
            boolean known;
            synchronized (endpoints) {
                // Only the application protocol needs an endpoint created here. Any other
                // protocol, including one SNS does not know and would refuse as InvalidParameter,
                // is accepted with any endpoint string.
                known = endpoints.containsValue(endpoint) || !"application".equals(form.get("Protocol"));
            }
            // The topic is never looked up. Any ARN with the SNS prefix passes, where SNS answers
            // NotFound for a topic that does not exist.
            if (topic == null || !topic.startsWith("arn:aws:sns:") || endpoint == null || !known) {
                snsError(http, 404, "NotFound", "Topic or endpoint does not exist");
                return;
            }
            // Each call mints a fresh subscription ARN, even when the same subscription was made
            // before. It never answers "pending confirmation", which SNS gives for email or HTTP
            // subscribers until they confirm.
            String arn = topic + ":" + UUID.randomUUID();
            snsResult(http, action, "<SubscriptionArn>" + arn + "</SubscriptionArn>");
        } else {
            snsError(http, 400, "InvalidAction", "The action " + action + " is not valid for this endpoint.");
        }
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void snsResult(Http http, String action, String result) throws IOException {
        xml(http, 200, "<" + action + "Response xmlns=\"" + SNS_NAMESPACE + "\"><" + action + "Result>" + result
                + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    private static void snsError(Http http, int status, String code, String message) throws IOException {
        xml(http, status, "<ErrorResponse xmlns=\"" + SNS_NAMESPACE + "\"><Error><Type>Sender</Type><Code>" + code
                + "</Code><Message>" + message + "</Message></Error><RequestId>" + UUID.randomUUID()
                + "</RequestId></ErrorResponse>");
    }

    private static void s3Error(Http http, int status, String code, String message) throws IOException {
        xml(http, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + UUID.randomUUID() + "</RequestId></Error>");
    }

    private static void xml(Http http, int status, String body) throws IOException {
        http.responseHeaders.put("x-amzn-RequestId", UUID.randomUUID().toString());
        http.respond(status, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }
}
