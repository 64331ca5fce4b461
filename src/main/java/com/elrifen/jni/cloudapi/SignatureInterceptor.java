/*
 * OkHttp interceptor that signs outgoing POST requests to endpoints not listed by
 * ConfigApi.isExemptPath or AccountApi.isAuthFreePath. For such a request it derives a signing key
 * from the stored sign-in info and hashes the method, encoded path and body into a canonical
 * string. It signs that string with HMAC-SHA256 and a millisecond timestamp, then adds
 * Authorization and X-UAC-Signature headers. Listed endpoints and non-POST requests pass through
 * unchanged, and a missing key fails the call with an IOException.
 */
package com.elrifen.jni.cloudapi;

import android.text.TextUtils;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.common.ByteUtils;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.account.AccountManager;
import com.elrifen.library.model.SigninAccountInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public final class SignatureInterceptor extends BaseTaskObject implements Interceptor {

    public final ByteUtils signerSource;

    public SignatureInterceptor(ByteUtils signer) {
        signerSource = signer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();

        HttpUrl httpUrl = originRequest.url();
        String urlStr = httpUrl.url().toString();
        String httpMethod = originRequest.method();
        // Both checks compare the full URL string, so an endpoint is exempt only when it exactly
        // equals the URL its client builds.
        if (!ApiHolder.configApi.isExemptPath(urlStr) && !ApiHolder.accountApi.isAuthFreePath(urlStr)) {
            // It's uac signature request
            if (!httpMethod.equalsIgnoreCase("POST")) {
                debug("Skip method \"" + httpMethod + "\"");
            } else {
                // -------------------------------Normal POST Request-------------------------------
                SigninAccountInfo localSignin = AccountManager.getInstance().getSigninInfo();
                String signToken = null;
                if (localSignin != null) {
                    // The local named timestamp holds the stored sign token; together with the
                    // salt it feeds ApiHolder.deriveSignKey, and if either is empty no key is
                    // derived.
                    String timestamp = localSignin.getSignToken();
                    String salt = localSignin.getSalt();
                    if (!TextUtils.isEmpty(timestamp)
                            && !TextUtils.isEmpty(salt))
                        signToken = ApiHolder.deriveSignKey(timestamp, salt);
                }
                // Throwing IOException from an interceptor fails this call rather than sending it
                // unsigned.
                if (signToken == null)
                    throw new IOException("SignToken is invalid!");
                String base64ReqBody = null;
                try {
                    originRequest = originRequest.newBuilder().build();
                    RequestBody originBody = originRequest.body();
                    if (originBody != null) {
                        Buffer buff = new Buffer();
                        originBody.writeTo(buff);

                        MediaType mediaType = originBody.contentType();
                        // The body is decoded with the charset from its content type, falling back
                        // to UTF-8 when there is no content type or no charset.
                        Charset charset = mediaType != null ? mediaType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
                        if (charset == null)
                            charset = StandardCharsets.UTF_8;
                        base64ReqBody = buff.readString(charset);
                    }
                } catch (Exception ignored) {
                    // noop
                }
                debug("============ Original reqBody print start ============");
                debug(base64ReqBody);
                debug("============ Original reqBody print end ============");
                // 请求体签名校验
                StringBuilder needSign = new StringBuilder();
                needSign.append("POST");
                needSign.append("\n");
                needSign.append(httpUrl.encodedPath());
                needSign.append("\n");
                base64ReqBody = ApiHolder.sha256Hex(base64ReqBody);
                needSign.append(base64ReqBody);
                needSign.append("\n");
                debug("============ SignBody print start ============");
                debug("\n%s", needSign.toString());
                debug("============ SignBody print end ============");
                String timestamp = String.valueOf(System.currentTimeMillis());
                debug("SignToken        : %s", "***");
                // algorithm \n timestamp \n
                String StringToSign = "HMAC-SHA256\n" + timestamp + "\n" + ApiHolder.sha256Hex(needSign.toString());
                debug("StringToSign     : %s", StringToSign);

                String signature = null;
                try {
                    Mac sha256HMAC = Mac.getInstance("HmacSHA256");

                    // The UTF-8 bytes of the derived sign key are the HMAC key, and the hex of the
                    // result becomes the signature.
                    SecretKeySpec secretKey = new SecretKeySpec(signToken.getBytes("UTF-8"), sha256HMAC.getAlgorithm());
                    sha256HMAC.init(secretKey);

                    signature = ApiHolder.toHex(sha256HMAC.doFinal(StringToSign.getBytes()));
                } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException ignored) {}
                debug("Signature        : %s", signature);

                String accountToken =  "Bearer " + AccountManager.getInstance().getAccessToken();
                debug("Authorization    : %s", "Bearer ***");
                // algorithm; timestamp; signature
                String uacSignature = "UAC1-HMAC-SHA256;" + timestamp + ";" + signature;
                debug("X-UAC-Signature  : %s", uacSignature);
                // Built from chain.request(), so the signed request keeps the original body;
                // header() replaces any Authorization or X-UAC-Signature already set.
                originRequest = chain.request().newBuilder()
                        .header("Authorization", accountToken)
                        .header("X-UAC-Signature", uacSignature)
                        .build();
            }
        } else {
            debug("Skip SDC or UAC request");
        }
        return chain.proceed(originRequest);
    }

}
