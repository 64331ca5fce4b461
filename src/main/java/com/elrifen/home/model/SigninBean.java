package com.elrifen.home.model;

/**
 * Tokens returned by sign-in, change-password and token refresh. Expiries are lifetimes in
 * seconds; pushEnable is 1 when push messages are on.
 */
public class SigninBean {
    public String accessToken;
    public String refreshToken;
    public String signToken;
    public String alias;
    public String scope;
    public String tokenType;
    public long accessExpiresIn;
    public long refreshExpiresIn;
    public int pushEnable;
}
