/*
 * A holder for a talk row. The base class sets the icon, and bind writes the session's title. An
 * entry that is not a Session fails the cast.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.holder;

import android.view.View;

import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewHelper;

public class SessionViewHolder extends EntityViewHolder {

    public SessionViewHolder(View view, int iconRes) {
        super(view, iconRes);
    }

    @Override
    public void bind(ListEntry entry) {
        ViewHelper.findTextView(getView(), R.id.list_item_talk_title).setText(((Session) entry).getTitle());
    }
}
