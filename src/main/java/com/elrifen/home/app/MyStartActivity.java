/*
 * Prepares the app's cloud APIs at startup. fetchStartupConfig first stores one instance of each
 * API in shared ApiHolder fields. It then requests certificate pins and saves them, and rebuilds
 * the shared OkHttp client with a CertificatePinner built from the stored pins. Next it requests
 * the startup configuration and gives each API its base URL, along with the agreement, privacy,
 * help and AP server settings. It returns null when the startup configuration is applied, and
 * otherwise an error message.
 */
package com.elrifen.home.app;

import android.text.TextUtils;

import com.elrifen.home.R;
import com.elrifen.home.model.SSLBean;
import com.elrifen.home.model.SSLConfig;
import com.elrifen.home.model.SdcBean;
import com.elrifen.home.model.SdcConfig;
import com.elrifen.jni.alexa.AlexaLinkService;
import com.elrifen.jni.alexa.AlexaTokenRefresher;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.cloudapi.AccountApi;
import com.elrifen.jni.cloudapi.ConfigApi;
import com.elrifen.jni.cloudapi.DeviceInfoApi;
import com.elrifen.jni.cloudapi.DeviceShareApi;
import com.elrifen.jni.cloudapi.EmcServerConfig;
import com.elrifen.jni.cloudapi.FirmwareApi;
import com.elrifen.jni.cloudapi.GatewayServerConfig;
import com.elrifen.jni.cloudapi.KeepAliveApi;
import com.elrifen.jni.cloudapi.PersonApi;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.http2.HttpClientHolder;
import com.elrifen.jni.httpclient.OkHttpClientHolder;
import com.elrifen.jni.state.AgreementSettings;
import com.elrifen.jni.splash.SplashActivity;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.PinnerConfigStore;

import java.util.HashMap;
import java.util.List;

import java9.util.stream.StreamSupport;

import okhttp3.CertificatePinner;

/**
 * @Description : Startup screen that fetches certificate pins and server configuration
 */
public class MyStartActivity extends SplashActivity {

    /*APP初始化用到的API服务*/
    public final String fetchStartupConfig() {
        /*定义并初始化API实例*/
        ApiHolder.configApi = ConfigApi.getInstance();
        // One AccountApi instance is stored in all nine fields, so the setBaseUrl call through
        // ApiClient below changes the URL seen through every one of them.
        ApiHolder.ApiClient = ApiHolder.apiClient = ApiHolder.api = ApiHolder.client = ApiHolder.accountApi = ApiHolder.service
                = ApiHolder.httpClient = ApiHolder.syncClient = ApiHolder.asyncClient = AccountApi.getInstance();
        ApiHolder.deviceShareApi = DeviceShareApi.getInstance();
        ApiHolder.gatewayServerConfig = GatewayServerConfig.getInstance();
        ApiHolder.deviceInfoApi = DeviceInfoApi.getInstance();
        ApiHolder.personApi = PersonApi.getInstance();
        ApiHolder.firmwareApi = FirmwareApi.getInstance();
        ApiHolder.emcServerConfig = EmcServerConfig.getInstance();
        ApiHolder.keepAliveApi = KeepAliveApi.getInstance();
        ApiHolder.alexaTokenRefresher = AlexaTokenRefresher.getInstance();
        ApiHolder.alexaLinkService = AlexaLinkService.getInstance();

        /*启动配置*/
        /*获取SSL加密数据*/
        HttpResult<SSLBean> result =
                ApiHolder.configApi.postForResult("/v1/pinner-ssl", null, SSLBean.class);
        String msg = null;
        if (!result.success) {
            msg = result.message;
        } else {
            // This is the default failure text. Any exception below, such as null data, a null
            // config list or an empty map, leaves it in place; it is cleared only after the pins
            // are saved.
            msg = "Certificate Expired!";
            boolean success = false;
            /*检查证书是否过期*/
            SSLBean sslBean = result.data;
            try {
                List<SSLConfig> configs = sslBean.configs;
                // map each host to its pinned certificates
                HashMap<String, List<String>> host2Certificate =
                        new HashMap<>();
                // Duplicate hosts overwrite earlier entries here. The map is used only to reject
                // an empty response, and the full list is what gets saved.
                StreamSupport.stream(configs).forEach(
                        sslConfig -> host2Certificate.put(sslConfig.host, sslConfig.certificate));
                if (host2Certificate.size() == 0) {
                    throw new Exception("Certificate Lost!");
                }
                PinnerConfigStore.savePinners(sslBean.configs);
                success = true;
            } catch (Exception ex) {
            }
            if (success) {
                msg = null;
            }
        }
        // The pin result is only logged. A failed fetch does not stop startup, and its message
        // never reaches the return value.
        printFormattedChunked("fetchConfigsSSL return %s",
                TextUtils.isEmpty(msg) ? "success" : msg);

        // Whatever the store holds is loaded here, so pins saved on an earlier run still apply
        // when this fetch failed.
        List<SSLConfig> sslConfigs = PinnerConfigStore.loadPinners();
        if (sslConfigs != null && sslConfigs.size() > 0) {
            if (sslConfigs.size() != 0) {
                CertificatePinner.Builder builder =
                        new CertificatePinner.Builder();
                StreamSupport.stream(sslConfigs).forEach(
                        config -> builder.add(config.host, config.certificate.toArray(new String[]{})));
                HttpClientHolder.clientBuilder.certificatePinner(builder.build());
            }

            // The client is rebuilt only when pins exist. With none, the existing client is left
            // as it was.
            OkHttpClientHolder.getInstance()
                    .setOkHttpClient(HttpClientHolder.clientBuilder.build());
        }
        // The message is reset so that only the startup-config step decides the return value.
        msg = null;
        HttpResult<SdcBean> result2 =
                ApiHolder.configApi.postForResult("/v1/app-startup", null, SdcBean.class);
        boolean success = false;
        /*初始化运营商配置*/
        if (!result2.success) {
            msg = result2.message;
        } else {
            SdcBean sdcBean = result2.data;
            // A null body or config throws here and is caught below, which turns into the
            // server-access error.
            try {
                SdcConfig config = sdcBean.getConfig();
                ApiHolder.ApiClient.setBaseUrl(config.getUacServer());
                ApiHolder.deviceShareApi.setBaseUrl(config.getDevServer());
                ApiHolder.gatewayServerConfig.setBaseUrl(config.getGatewayServer());
                // Device info shares the gateway server's address.
                ApiHolder.deviceInfoApi.setBaseUrl(config.getGatewayServer());
                ApiHolder.personApi.setBaseUrl(config.getDevServer());
                ApiHolder.firmwareApi.setBaseUrl(config.getUpgradeServer());
                ApiHolder.emcServerConfig.setBaseUrl(config.getEmcServer());
                ApiHolder.keepAliveApi.setBaseUrl(config.getLogServer());
                // The Alexa endpoints come from string resources, not from the server response.
                ApiHolder.alexaTokenRefresher.setBaseUrl(AppUtils.getString(R.string.alexa_lwa_url));
                ApiHolder.alexaLinkService.setBaseUrl(AppUtils.getString(R.string.alexa_api_url));
                AgreementSettings.agreementUrl = config.getAgreementURL();
                AgreementSettings.privacyUrl = config.getPrivacyURL();
                AgreementSettings.helpUrl = config.getHelpURL();
                // Success is set before the AP address is parsed, so a bad AP address can never
                // fail startup.
                success = true;
                // a malformed AP server address is ignored
                try {
                    String[] split = config.getApServerURL().split(":");
                    if (split.length == 2) {
                        AgreementSettings.apHost = split[0];
                        AgreementSettings.apPort = Integer.parseInt(split[1]);
                    }
                } catch (Exception ex) {
                }
            } catch (Exception ex) {
                success = false;
            }
            if (!success) {
                msg = AppUtils.getString(R.string.error_server_access);
            }
        }
        // Null means the startup configuration was applied.
        return msg;
    }

}
