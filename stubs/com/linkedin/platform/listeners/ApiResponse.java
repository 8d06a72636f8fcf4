/*
 * Stand-in for the LinkedIn mobile SDK (com.linkedin.platform), which can't be had here: the
 * members the app calls, signing in at once and answering API requests from a local stand-in of
 * the profile API, whose address the configuration value "linkedin_api_url" gives.
 */
package com.linkedin.platform.listeners;

public class ApiResponse {

    private final String data;

    public ApiResponse(String data) {
        this.data = data;
    }

    public String getResponseDataAsString() {
        return data;
    }
}
