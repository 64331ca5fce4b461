/*
 * Holds one signed-in account's profile, token, expiry and local settings values as plain mutable
 * fields, which SigninAccountInfoDao copies to and from one row of its table through the getters,
 * setters and full constructor. The full constructor takes the fields in the same order as the
 * table's columns, so a row can be turned into an instance in one call. logout clears only the
 * session part and leaves the other fields in place.
 */
package com.elrifen.library.model;

public class SigninAccountInfo {
    /**
     * Boxed so it can be null before the first insert; the DAO treats null as having no key yet
     * and stores the generated row id here afterwards.
     */
    private Long id;
    private String mail;
    private String alias;
    private String accessToken;
    private String refreshToken;
    private String signToken;
    private String scope;
    private String tokenType;
    /**
     * Primitive, so it reads as 0 when never set and is always written to its NOT NULL column.
     */
    private long accessExpiresIn;
    private long refreshExpiresIn;
    /**
     * Kept as a boolean here but stored as 0 or 1 by the DAO.
     */
    private boolean isRecent;
    private String password;
    private String gesture;
    private String salt;
    private String pushEnable;

    public long getAccessExpiresIn() {
        return accessExpiresIn;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getGesture() {
        return gesture;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsRecent() {
        return this.isRecent;
    }

    public String getMail() {
        return this.mail;
    }

    public String getPassword() {
        return password;
    }

    public String getPushEnable() {
        return pushEnable;
    }

    public long getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getSalt() {
        return salt;
    }

    public String getScope() {
        return scope;
    }

    public String getSignToken() {
        return signToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /**
     * Clears the five token fields and sets both expiries to 0, keeping id, mail, alias, isRecent,
     * password, gesture, salt and pushEnable. The change is in memory only until the entity is
     * written; after that the token columns hold NULL and the expiry columns hold 0.
     */
    public void logout() {
        accessToken = null;
        refreshToken = null;
        signToken = null;
        scope = null;
        tokenType = null;
        accessExpiresIn = 0;
        refreshExpiresIn = 0;
    }

    public void setAccessExpiresIn(long accessExpiresIn) {
        this.accessExpiresIn = accessExpiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRecent(boolean isRecent) {
        this.isRecent = isRecent;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPushEnable(String pushEnable) {
        this.pushEnable = pushEnable;
    }

    public void setRefreshExpiresIn(long refreshExpiresIn) {
        this.refreshExpiresIn = refreshExpiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSignToken(String signToken) {
        this.signToken = signToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Argument order matches column order 0 to 14, which readEntity relies on when it passes
     * cursor values by position. Swapping two String parameters here would silently swap their
     * columns.
     */
    public SigninAccountInfo(Long id, String mail, String alias, String accessToken,
            String refreshToken, String signToken, String scope, String tokenType,
            long accessExpiresIn, long refreshExpiresIn, boolean isRecent, String password,
            String gesture, String salt, String pushEnable) {
        this.id = id;
        this.mail = mail;
        this.alias = alias;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.signToken = signToken;
        this.scope = scope;
        this.tokenType = tokenType;
        this.accessExpiresIn = accessExpiresIn;
        this.refreshExpiresIn = refreshExpiresIn;
        this.isRecent = isRecent;
        this.password = password;
        this.gesture = gesture;
        this.salt = salt;
        this.pushEnable = pushEnable;
    }

    /**
     * Leaves every field at its default: null references, 0 expiries and isRecent false.
     */
    public SigninAccountInfo() {
    }

}
