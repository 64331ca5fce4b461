package com.elrifen.home.model;

/**
 * Keys of a /v1/challenge reply, used to encrypt the password of the following request.
 */
public class ChallengeBean {
    public String clientSecretKey;
    public String serverPubKey;
}
