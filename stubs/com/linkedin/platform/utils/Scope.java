/*
 * Stand-in for the LinkedIn mobile SDK (com.linkedin.platform), which can't be had here: the
 * members the app calls, signing in at once and answering API requests from a local stand-in of
 * the profile API, whose address the configuration value "linkedin_api_url" gives.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    /** A permission the app asks for. */
    public static class LIPermission {
        private final String name;

        LIPermission(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The stand-in grants every scope; the permissions only name what the app asks for. */
    public static Scope build(LIPermission... permissions) {
        return new Scope();
    }
}
