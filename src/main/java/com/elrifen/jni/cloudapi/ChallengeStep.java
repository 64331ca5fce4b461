/*
 * Future-chain step that ignores its input and blocks on fetchChallenge, using the AuthClient in
 * first and the username in second.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ChallengeAction;

import java9.util.function.Function;

/**
 * Function step for future chains; mode 0, the only mode used, fetches a reset-password
 * challenge.
 */
public final class ChallengeStep implements Function {
    public final int mode;
    public final Object first;
    public final Object second;

    public ChallengeStep(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object o) {
        // The casts require the constructor to receive an AuthClient first and a String second. An
        // error thrown by fetchChallenge fails the future.
        AuthClient client = (AuthClient) first;
        String normalizedUsername = (String) second;
        return client.fetchChallenge(normalizedUsername, ChallengeAction.resetpassword);
    }
}
