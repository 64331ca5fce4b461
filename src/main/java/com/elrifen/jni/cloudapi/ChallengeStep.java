package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ChallengeAction;

import java9.util.function.Function;

/**
 * Function step for future chains; mode 0 fetches a reset-password challenge, any other mode
 * delegates to c8.m.c.
 */
public final class ChallengeStep implements Function {
    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final Function andThen(Function function) {
        return com.elrifen.jni.c8.m.a(this, function);
    }

    public ChallengeStep(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Function compose(Function function) {
        return com.elrifen.jni.c8.m.b(this, function);
    }

    @Override
    public final Object apply(Object o) {
        int mode = this.mode;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0:
                AuthClient client = (AuthClient) first;
                String normalizedUsername = (String) second;
                // Blocking network call; when the server reports failure the exception it throws
                // fails the rest of the chain.
                return client.fetchChallenge(normalizedUsername, ChallengeAction.resetpassword);
            default:
                return com.elrifen.jni.c8.m.c((Function) first, (Function) second, o);
        }
    }
}
