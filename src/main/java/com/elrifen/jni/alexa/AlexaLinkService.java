package com.elrifen.jni.alexa;

import com.elrifen.home.R;
import com.elrifen.home.model.AlexaLinkResponse;
import com.elrifen.jni.api.RetrofitApiTask;
import com.elrifen.jni.callback3.HttpResult;
import com.elrifen.jni.util.AppUtils;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Alexa skill enablement client: reads and removes the link between the user's Alexa account and
 * the skill.
 */
public final class AlexaLinkService extends RetrofitApiTask {

    public volatile static AlexaLinkService instance;
    public static AlexaLinkService getInstance() {
        if (instance == null) {
            synchronized (AlexaLinkService.class) {
                if (instance == null)
                    instance = new AlexaLinkService();
            }
        }
        return instance;
    }

    public interface EnablementService {
        @GET("v1/users/~current/skills/{skillId}/enablement")
        Call<AlexaLinkResponse> getLinkStatus(@Header("Authorization") String authorization, @Path("skillId") String skillId);

        @DELETE("v1/users/~current/skills/{skillId}/enablement")
        Call<AlexaLinkResponse> unlinkAlexa(@Header("Authorization") String authorization, @Path("skillId") String skillId);
    }

    /**
     * Blocking; run it off the main thread.
     */
    @SuppressWarnings("unchecked")
    public HttpResult<AlexaLinkResponse> getLinkStatus(String accessToken) {
        return executeCall(retrofit.create(EnablementService.class)
                .getLinkStatus("Bearer " + accessToken, AppUtils.getString(R.string.alexa_skill_id)));
    }

    /**
     * Blocking; run it off the main thread.
     */
    @SuppressWarnings("unchecked")
    public HttpResult<AlexaLinkResponse> unlinkAlexa(String accessToken) {
        return executeCall(retrofit.create(EnablementService.class)
                .unlinkAlexa("Bearer " + accessToken, AppUtils.getString(R.string.alexa_skill_id)));
    }
}
