/*
 * Gets a challenge for the account from the AuthClient. Kind 0 asks for a change-password
 * challenge, and any kind other than 0 or 1 asks for a logout challenge.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.AccountType;
import com.elrifen.home.model.ChallengeAction;

import java9.util.function.Supplier;

// Requests a challenge for the account; kind selects which action it is for.
public final class ChallengeActionSupplier implements Supplier {
    public final AuthClient service;
    public final int kind;
    public final String account;

    public ChallengeActionSupplier(AuthClient service, String account, int kind) {
        this.kind = kind;
        this.service = service;
        this.account = account;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                return service.fetchChallenge(account, ChallengeAction.changepassword);
            }
            case 1: {
                // Kind 1 makes no request and returns null to its caller.
                AccountType email = AccountType.email;
                return null;
            }
            default: {
                return service.fetchChallenge(account, ChallengeAction.logout);
            }
        }
    }
}
