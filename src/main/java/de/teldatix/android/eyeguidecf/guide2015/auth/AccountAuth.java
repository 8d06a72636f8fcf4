package de.teldatix.android.eyeguidecf.guide2015.auth;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;

import de.teldatix.android.eyeguidecf.AppConfig;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Sign-in at the fair's account portal (OAuth 2): its address, "account_url", and the app's client
 * id there, "account_client_id", come from the guide's configuration.
 */
public class AccountAuth {

    /** The app's client at the portal. The portal sends the code to its own callback page. */
    public static ServiceBuilder createServiceBuilder() {
        AppConfig config = EyeGuideCFApp.getInstance().getConfig();
        return new ServiceBuilder(config.getString("account_client_id"))
                .callback(config.getString("account_url") + "callback");
    }

    /** The portal's authorization page and token endpoint. */
    public static DefaultApi20 getApi() {
        final String url = EyeGuideCFApp.getInstance().getConfig().getString("account_url");
        return new DefaultApi20() {
            @Override
            public String getAccessTokenEndpoint() {
                return url + "token";
            }

            @Override
            protected String getAuthorizationBaseUrl() {
                return url + "authorize";
            }
        };
    }
}
