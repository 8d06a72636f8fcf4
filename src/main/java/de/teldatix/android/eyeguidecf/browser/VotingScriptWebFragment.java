/*
 * Web page for voting with cache, offline and sync turned off and a blank title. Before the base
 * class's own injection, injectVotingScript reads javascript/voting.js from the FileStorage base
 * directory and runs its text in the page as a javascript: URL. handleUrl reports every URL as
 * handled.
 */
package de.teldatix.android.eyeguidecf.browser;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.FileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class VotingScriptWebFragment extends BaseWebFragment {

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected boolean isOfflineEnabled() {
        return false;
    }

    @Override
    protected boolean isSyncEnabled() {
        return false;
    }

    @Override
    protected void resetTitle(String title) {
        // The title is always blank, whatever is passed in.
        super.resetTitle("");
    }

    @Override
    protected void injectVotingScript(android.webkit.WebView view) {
        File baseDir = FileStorage.INSTANCE.getBaseDir(false);
        // Resolved relative to the base directory; when the file is missing nothing is loaded
        // here, but the base method still runs.
        File f = new File(baseDir, "javascript/voting.js");
        if(f.exists()) {
            String js = null;
            try {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                boolean eof = false;
                StringBuilder sb = new StringBuilder();
                // Lines are joined without line separators, so the script runs as a single line.
                while(!eof) {
                    String line = br.readLine();
                    eof = line == null;
                    if(!eof) {
                        sb.append(line);
                    }
                }
                br.close();
                fis.close();
                js = sb.toString();
            } catch(IOException e) {
            }

            view.loadUrl("javascript: " + js);
        }
        // Runs whether or not the script file existed.
        super.injectVotingScript(view);
    }

    @Override
    protected boolean handleUrl(android.webkit.WebView view, Uri uri) {
        // Every URL is reported as handled.
        return true;
    }

}
