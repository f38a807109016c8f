/*
 * Lazily builds one SNS client per instance from the ApiKeys credential values and endpoint, then
 * reuses it on later calls.
 */
package com.pelrotia.app.grade4.math.util.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

public class AwsClients {

    private AmazonS3Client s3Client = null;

    private AmazonSNSClient snsClient = null;

    /** Returns the AmazonSNSClient, creating it with the AWS credentials on first use. */
    public AmazonSNSClient getSnsClient() {
        if (snsClient == null) {
            BasicAWSCredentials credentials = new BasicAWSCredentials(ApiKeys.SNS_PUB.value, ApiKeys.SNS_PRIVATE.value);
            snsClient = new AmazonSNSClient(credentials);
            // The endpoint is set only here, at creation, so each returned client points to the
            // ApiKeys SNS endpoint.
            snsClient.setEndpoint(ApiKeys.SNS_ENDPOINT.value);
        }
        return snsClient;
    }

}
