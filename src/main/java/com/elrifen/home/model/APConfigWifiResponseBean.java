package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * A reply of the gateway's access-point protocol: a result code and, for list requests, the
 * result as JSON text.
 */
public class APConfigWifiResponseBean {
    public enum Code {
        @SerializedName("0")
        SUCCESS,
        @SerializedName("1")
        REGISTER_OK,
        /**
         * Set locally when a reply cannot be parsed.
         */
        ERR_PARSE
    }

    private Code code;
    private String result;

    public Code getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }
}
