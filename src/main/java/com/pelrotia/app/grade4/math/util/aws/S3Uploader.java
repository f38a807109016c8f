package com.pelrotia.app.grade4.math.util.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import java.io.File;

/** Helper for uploading datafiles to Amazon S3. */
public class S3Uploader {
    /** The tag for log purposes */
    private static final String logTag = S3Uploader.class.getName();

    private static ObjectListing lastListing = null;

    private static AmazonS3Client s3Client = null;

    /**
     * Uploads the file at filePath to the given bucket under the name providedFileName, using a
     * client built from the provided credentials.
     */
    public static PutObjectResult upload(AWSCredentials credentials, String bucket,
            String providedFileName, String filePath) {
        AmazonS3Client client = new AmazonS3Client(credentials);
        client.setEndpoint(ApiKeys.S3_ENDPOINT.value);
        client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        return uploadWithClient(client, bucket, providedFileName, filePath);
    }

    /**
     * Uploads the file at filePath to the given bucket under the name providedFileName, using the
     * provided {@link com.amazonaws.services.s3.AmazonS3Client}. Returns null if the file does not
     * exist or the upload fails.
     */
    private static PutObjectResult uploadWithClient(
            AmazonS3Client s3Client, String bucket, String providedFileName, String filePath) {
        PutObjectResult result = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                result = s3Client.putObject(bucket, providedFileName, file);
            }
        } catch (Exception e) {
            Logger.error(logTag, "Error while uploading to bucket", e);
        }
        return result;
    }

}
