package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ChallengeAction;

import java9.util.function.Function;

// Requests a sign-up or sign-in challenge.
public final class ChallengeFunction implements Function {
    public final int kind;
    public final Object service;
    public final Object account;

    public ChallengeFunction(Object service, Object account, int kind) {
        this.kind = kind;
        this.service = service;
        this.account = account;
    }

    @Override
    public final Object apply(Object name) {
        // Both kinds expect an AuthClient and an account string: 0 signs up, 1 signs in.
        switch (kind) {
            case 0: {
                return ((AuthClient) service).fetchChallenge((String) account, ChallengeAction.signup);
            }
            default: {
                return ((AuthClient) service).fetchChallenge((String) account, ChallengeAction.signin);
            }
        }
    }
}
