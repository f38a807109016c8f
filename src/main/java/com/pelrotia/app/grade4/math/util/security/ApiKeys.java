package com.pelrotia.app.grade4.math.util.security;

/**
 * The app's settings for its web services and the keys of its encrypted formats.
 * The base URLs point at the local server (stubs/, see the README); the system property
 * "pelrotia.server" points them elsewhere.
 */
public enum ApiKeys {
    STUDIOADMIN(Server.URL + "studioadmin/"),
    PAPERBOY(Server.URL + "paperboy/"),
    S3_ENDPOINT(Server.URL + "s3/"),
    SNS_ENDPOINT(Server.URL + "sns/"),
    XML_ENC_KEY("26cbf55b221986e7c346b3be442481c1"),
    XML_ENC_IV("596e0a2b353a04c01cbf2ddade653613"),
    LICENSE_KEY("42f22391d1ccbf02359ecf01811aaef0"),
    LICENSE_IV("1f15867f574b092e78086851484c48b3"),
    CONTEST_KEY("e94b48df6c651e201210bd0545c7ad52"),
    CONTEST_IV("4cabeb1d95e58607779a47b43a878b3f"),
    S3_CREDENTIALS_KEY("64160f26d4089fbebb7ca5a5675b303a"),
    S3_CREDENTIALS_IV("597fae8ba4696cd9833fec1281c6643a"),
    DB_AES("2Oinoa87gTUVkuiUK2UYMIKg"),
    SNS_PUB("local-sns-access-key"),
    SNS_PRIVATE("local-sns-secret-key");

    public final String value;
    public final String baseUrl;

    ApiKeys(String value) {
        this.value = value;
        this.baseUrl = value;
    }

    private static final class Server {
        static final String URL = System.getProperty("pelrotia.server", "http://127.0.0.1:8089/");
    }
}
