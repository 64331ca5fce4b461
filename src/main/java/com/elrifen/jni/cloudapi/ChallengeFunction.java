package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.ChallengeAction;
import com.elrifen.jni.functional.FunctionDefaults;

import java9.util.function.Function;

// Requests a sign-up or sign-in challenge, or applies two chained functions.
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
        // Kinds 0 and 1 expect an AuthClient and an account string. Any other kind expects two
        // functions to chain.
        switch (kind) {
            case 0: {
                return ((AuthClient) service).fetchChallenge((String) account, ChallengeAction.signup);
            }
            case 1: {
                return ((AuthClient) service).fetchChallenge((String) account, ChallengeAction.signin);
            }
            default: {
                // The two functions are chained and applied to the input; their order is decided
                // by applyChained.
                return FunctionDefaults.applyChained((Function) service, (Function) account, name);
            }
        }
    }
}
