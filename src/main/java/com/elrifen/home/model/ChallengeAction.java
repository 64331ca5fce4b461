package com.elrifen.home.model;

/**
 * The account action a challenge is requested for; the name is sent as is.
 */
public enum ChallengeAction {
    signin,
    signup,
    changepassword,
    resetpassword,
    logout
}
