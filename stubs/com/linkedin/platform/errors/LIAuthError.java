/*
 * Stand-in for the LinkedIn mobile SDK (com.linkedin.platform), which can't be had here: the
 * members the app calls, signing in at once and answering API requests from a local stand-in of
 * the profile API, whose address the configuration value "linkedin_api_url" gives.
 */
package com.linkedin.platform.errors;

public class LIAuthError extends Exception {

    public LIAuthError(String message) {
        super(message);
    }
}
