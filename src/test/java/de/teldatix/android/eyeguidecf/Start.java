package de.teldatix.android.eyeguidecf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import server.AccountPortalServer;
import server.CompanyTaggingServer;
import server.FavSyncServer;
import server.LinkedInApiServer;
import server.MatchmakingServer;

/**
 * Starts the app under Robolectric from the launcher its manifest names, with the replacement
 * servers of stubs/ running, and prints what the first screen shows. README names the command;
 * -Dlink=egcf://... opens a link at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MatchmakingServer matchmaking = new MatchmakingServer();
        FavSyncServer favSync = new FavSyncServer();
        AccountPortalServer portal = new AccountPortalServer(
                EyeGuideCFApp.getInstance().getConfig().getString("account_client_id"));
        LinkedInApiServer linkedIn = new LinkedInApiServer();
        CompanyTaggingServer companyTagging = new CompanyTaggingServer();
        try {
            TestSupport.configure("matchmaking_url", matchmaking.getUrl());
            TestSupport.configure("favsync_url", favSync.getUrl());
            TestSupport.configure("account_url", portal.getUrl());
            TestSupport.configure("linkedin_api_url", linkedIn.getUrl());
            System.out.println("Company tagging: egcf://app/companytagging?url=" + Uri.encode(companyTagging.getUrl()));

            EyeGuideCFApp app = EyeGuideCFApp.getInstance();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (System.getProperty("link") != null) {
                launch.setData(Uri.parse(System.getProperty("link")));
            }
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(main);
        } finally {
            matchmaking.stop();
            favSync.stop();
            portal.stop();
            linkedIn.stop();
            companyTagging.stop();
        }
    }

    private static void print(Activity main) throws Exception {
        System.out.println("Started: " + main.getClass().getSimpleName());
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        StringBuilder line = new StringBuilder("Tabs:");
        PorterDuffColorFilter highlight = new PorterDuffColorFilter(main.getResources().getColor(R.color.tabbar_color),
                PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            CharSequence tab = ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_text)).getText();
            boolean current = highlight.equals(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_icon))
                    .getDrawable().getColorFilter());
            line.append(" | ").append(current ? "[" + tab + "]" : tab);
        }
        System.out.println(line + " |");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.left_toolbar);
        String title = toolbar.getTitle() != null ? toolbar.getTitle().toString() : "";
        Fragment page = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.left_layout);
        String text = "";
        String url = null;
        if (page != null && page.getView() instanceof WebView) {
            url = shadowOf((WebView) page.getView()).getLastLoadedUrl();
            String asset = "file:///android_asset/";
            if (url != null && url.startsWith(asset)) {
                InputStream in = main.getAssets().open(url.substring(asset.length()));
                String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
                if (title.isEmpty() && html.contains("<title>")) {
                    // Robolectric's WebView renders nothing: the title the page gives the toolbar
                    title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
                }
                text = html.replaceAll("(?s)<title>.*?</title>", "").replaceAll("<[^>]+>", "")
                        .replaceAll("\\n\\s*\\n", "\n").trim();
            }
        }
        System.out.println("Title: " + title);
        System.out.println("Screen: " + (page != null ? page.getClass().getSimpleName() : "none") + (url != null ? ", page " + url : ""));
        if (!text.isEmpty()) {
            System.out.println(text);
        }
    }
}
