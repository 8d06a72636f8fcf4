package de.teldatix.android.eyeguidecf.guide2015.model.entity.talk;

import android.database.Cursor;

/**
 * A talk an exhibitor holds (FIRMA_ID set): its host is that exhibitor.
 */
public class TalkSession extends Session {

    public TalkSession(Cursor c) {
        super(c);
    }

    public String getHostId() {
        return companyId;
    }
}
