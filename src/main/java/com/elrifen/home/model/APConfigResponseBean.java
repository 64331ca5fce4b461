package com.elrifen.home.model;

/**
 * The part every reply of the gateway's access-point protocol shares: the command it answers.
 */
public class APConfigResponseBean {
    private String command;

    public String getCommand() {
        return command;
    }
}
