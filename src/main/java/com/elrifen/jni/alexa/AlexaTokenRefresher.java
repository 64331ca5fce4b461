package com.elrifen.jni.alexa;

import com.elrifen.home.R;
import com.elrifen.home.model.AlexaTokenResponse;
import com.elrifen.jni.api.RetrofitApiTask;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.util.AppUtils;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Login with Amazon client that renews the Alexa access token from the stored refresh token.
 */
public final class AlexaTokenRefresher extends RetrofitApiTask {

    public volatile static AlexaTokenRefresher instance;
    public static AlexaTokenRefresher getInstance() {
        if (instance == null) {
            synchronized (AlexaTokenRefresher.class) {
                if (instance == null)
                    instance = new AlexaTokenRefresher();
            }
        }
        return instance;
    }

    public interface TokenService {
        @FormUrlEncoded
        @POST("auth/o2/token")
        Call<AlexaTokenResponse> refreshToken(@Field("grant_type") String grantType,
                                              @Field("refresh_token") String refreshToken,
                                              @Field("client_id") String clientId);
    }

    /**
     * Blocking; run it off the main thread.
     */
    @SuppressWarnings("unchecked")
    public HttpResult<AlexaTokenResponse> refreshToken(String refreshToken) {
        return executeCall(retrofit.create(TokenService.class)
                .refreshToken("refresh_token", refreshToken, AppUtils.getString(R.string.alexa_client_id)));
    }
}
