package de.teldatix.android.eyeguidecf.util;

import android.content.Intent;
import android.provider.ContactsContract;

import de.teldatix.android.eyeguidecf.guide2015.data.model.person.BaseProfile;

/**
 * Intents that hand the guide's content to other apps.
 */
public class ContentOpener {

    /** Adds the person to the device's contacts, with the contacts app's form filled in. */
    public static Intent createContactIntent(BaseProfile person) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, person.getFullName());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, person.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, person.getPosition());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, person.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, person.getPhone());
        return intent;
    }
}
