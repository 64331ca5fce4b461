package com.elrifen.home.model;

import com.elrifen.jni.util.AppUtils;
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
        ERR_PARSE;

        /**
         * The code as the gateway sends it; -1 for the local ERR_PARSE.
         */
        public int toValue() {
            return this == ERR_PARSE ? -1 : ordinal();
        }

        /**
         * The constant name with its value, for messages.
         */
        public String print() {
            return AppUtils.format("%s(%d)", name(), toValue());
        }
    }

    private Code code;
    private String result;

    /**
     * ERR_PARSE for a code the app does not know (a failure of the gateway).
     */
    public Code getCode() {
        return code == null ? Code.ERR_PARSE : code;
    }

    public String getResult() {
        return result;
    }
}
