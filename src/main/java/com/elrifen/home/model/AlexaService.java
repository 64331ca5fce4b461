package com.elrifen.home.model;

/**
 * The Alexa account-link return URL the app was opened with, kept until setup checks it.
 */
public class AlexaService {
    public final String linkData;

    public AlexaService(String linkData) {
        this.linkData = linkData;
    }
}
