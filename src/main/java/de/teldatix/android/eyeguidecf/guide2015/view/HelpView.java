/*
 * A padded text view for an empty favourites screen; setHelpText picks its text from the page URI.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.faf16.R;

/**
 * Explains an empty favourites screen: the URI's parameter "help", else the text for its type.
 */
public class HelpView extends TextView {

    public HelpView(Context context) {
        super(context);
        setId(R.id.help_view);
        // 16 dp converted to pixels. A density of 2.0 gives 32, and 1.5 gives 24; the cast drops
        // any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setHelpText(Uri pageUri) {
        String help = pageUri.getQueryParameter("help");
        if (help != null) {
            setText(help);
        } else {
            // Any type other than "lectures", including a missing one, gets the exhibitors' text.
            setText("lectures".equals(pageUri.getQueryParameter("type")) ? R.string.help_favourite_talks : R.string.help_favourite_exhibitors);
        }
    }
}
