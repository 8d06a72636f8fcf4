package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.brand.BrandDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.JobDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.NoteFragment;
import de.teldatix.android.eyeguidecf.brand.PersonListFragment;
import de.teldatix.android.eyeguidecf.brand.PressInfoFragment;
import de.teldatix.android.eyeguidecf.brand.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.brand.TalkDetailFragment;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.browser.FullscreenFragment;
import de.teldatix.android.eyeguidecf.browser.GuideFragment;
import de.teldatix.android.eyeguidecf.browser.HallPlanFragment;
import de.teldatix.android.eyeguidecf.browser.LoginWebFragment;
import de.teldatix.android.eyeguidecf.browser.SplashFragment;
import de.teldatix.android.eyeguidecf.browser.UrlDetailFragment;
import de.teldatix.android.eyeguidecf.browser.VotingScriptWebFragment;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.EntityListFragment;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.FavouritesExportFragment;
import de.teldatix.android.eyeguidecf.guide2015.entitylist.RoundTripFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.AccountWebFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.CompanyTagWebFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.matchmaking.person.ProfileEditFragment;

import java.util.Arrays;

/**
 * The parts of the app's links, and the screens they open.
 */
public class ParamUtils {


    /**
     * The main (list) screen of a link, or null if the link opens a detail. The host of an app link
     * names the screen (for egcf://app/SCREEN its path); another host's page of the guide (path
     * *.html) shows as a web page. The web screens show the address in the link's query "url".
     */
    public static Fragment createFragment(PageDescriptor descriptor) {
        Uri uri = descriptor.getUri();
        if (uri == null || !StringUtils.isAppScheme(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        String host = uri.getHost();
        String url = uri.getQueryParameter("url");
        if (host.equals(EyeGuideCFApp.getInstance().appHost)) {
            String screen = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            if (screen.equals("account.html")) {
                return withArguments(new AccountWebFragment(), uri, descriptor);
            } else if (screen.equals("list") || screen.equals("recommend")) {
                return withArguments(new EntityListFragment(), uri, descriptor);
            }
            Fragment web = screen.equals("companytagging") ? new CompanyTagWebFragment()
                    : screen.equals("login") ? new LoginWebFragment()
                    : screen.equals("voting") ? new VotingScriptWebFragment() : null;
            return web != null && url != null ? withArguments(web, Uri.parse(url), descriptor) : null;
        }
        Fragment fragment;
        if (url != null) {
            return null;
        } else if (host.equals(EyeGuideCFApp.getInstance().mapHost)) {
            fragment = new HallPlanFragment();
        } else if (host.equals("intro")) {
            fragment = new GuideFragment();
        } else if (host.equals("splash")) {
            fragment = new SplashFragment();
        } else if (host.equals("fullscreen")) {
            fragment = new FullscreenFragment();
        } else if (isListUri(uri)) {
            fragment = createListFragment(uri);
        } else if (uri.getPath() != null && uri.getPath().endsWith(".html")) {
            fragment = new UrlDetailFragment();
        } else {
            return null;
        }
        return withArguments(fragment, uri, descriptor);
    }

    /**
     * The detail screen of a link, or null if it opens none: the matched person (egcf://app/match/ID),
     * the profile editor (egcf://app/profile), a web address, or one in the link's query "url".
     */
    public static Fragment createDetailFragment(PageDescriptor descriptor) {
        Uri uri = descriptor.getUri();
        if (uri == null) {
            return null;
        }
        if (StringUtils.isAppScheme(uri.getScheme()) && EyeGuideCFApp.getInstance().appHost.equals(uri.getHost())) {
            String screen = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            if (screen.equals("match")) {
                return withArguments(new PersonDetailsFragment(), uri, descriptor);
            } else if (screen.equals("profile")) {
                return withArguments(new ProfileEditFragment(), uri, descriptor);
            }
            return null;
        }
        if (StringUtils.isWebScheme(uri.getScheme())
                || (uri.isHierarchical() && uri.getQueryParameter("url") != null)) {
            return withArguments(new UrlDetailFragment(), uri, descriptor);
        }
        Fragment fragment = StringUtils.isAppScheme(uri.getScheme()) && !isListUri(uri) ? createEntryFragment(uri.getHost()) : null;
        return fragment != null ? withArguments(fragment, uri, descriptor) : null;
    }

    /** The detail screen of a guide entry's host, or null for another host. */
    private static Fragment createEntryFragment(String host) {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        if (app.exhibitorHost.equals(host)) {
            return new ExhibitorDetailsFragment();
        } else if (app.sessionHost.equals(host) || app.sessionKeyHost.equals(host)) {
            return new TalkDetailFragment();
        } else if (app.personHost.equals(host)) {
            return new de.teldatix.android.eyeguidecf.brand.PersonDetailsFragment();
        } else if (app.productHost.equals(host)) {
            return new ProductDetailsFragment();
        } else if (app.pressHost.equals(host)) {
            return new PressInfoFragment();
        } else if (app.brandHost.equals(host)) {
            return new BrandDetailsFragment();
        } else if (app.jobHost.equals(host)) {
            return new JobDetailsFragment();
        } else if (app.noteHost.equals(host)) {
            return new NoteFragment();
        }
        return null;
    }

    /** The screen shows the page, in the state the descriptor's page was left in. */
    private static Fragment withArguments(Fragment fragment, Uri page, PageDescriptor descriptor) {
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_URI, page.toString());
        fragment.setArguments(args);
        if (descriptor.getState() != null) {
            fragment.setInitialSavedState(descriptor.getState());
        }
        return fragment;
    }


    /** The id of the entry a link shows: its parameter "id", else its last path segment, as in egcf://app/match/42. */
    public static String getId(Uri uri) {
        String id = uri.getQueryParameter("id");
        return id != null ? id : uri.getLastPathSegment();
    }

    /** A list of the entries of a detail screen's host (a link without "id"), the downloads, the favourites, their export or an exhibitor's products of a theme. */
    static boolean isListUri(Uri uri) {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        return Arrays.asList(app.exhibitorHost, app.sessionHost, app.personHost, app.productHost, app.pressHost, "downloads", "fav",
                app.favoritesListHost, "export", app.detailsType).contains(uri.getHost()) && uri.getQueryParameter("id") == null;
    }

    static Fragment createListFragment(Uri uri) {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        if (app.favoritesListHost.equals(uri.getHost())) {
            return new RoundTripFragment();
        } else if (app.personHost.equals(uri.getHost())) {
            return new PersonListFragment();
        } else if ("export".equals(uri.getHost())) {
            return new FavouritesExportFragment();
        }
        return new EntityListFragment();
    }
}
