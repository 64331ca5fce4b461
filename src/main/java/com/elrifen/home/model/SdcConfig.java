package com.elrifen.home.model;

/**
 * Server addresses and web pages handed out by the config server at startup.
 */
public class SdcConfig {
    private String uacServer;
    private String devServer;
    private String gatewayServer;
    private String upgradeServer;
    private String emcServer;
    private String logServer;
    private String agreementURL;
    private String privacyURL;
    private String helpURL;
    /**
     * "host:port" of the gateway access point.
     */
    private String apServerURL;

    public String getUacServer() {
        return uacServer;
    }

    public String getDevServer() {
        return devServer;
    }

    public String getGatewayServer() {
        return gatewayServer;
    }

    public String getUpgradeServer() {
        return upgradeServer;
    }

    public String getEmcServer() {
        return emcServer;
    }

    public String getLogServer() {
        return logServer;
    }

    public String getAgreementURL() {
        return agreementURL;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public String getApServerURL() {
        return apServerURL;
    }
}
