/*
 * Adds the signed-in user's state to a match profile: confirmation and activity flags and the
 * matches found for them. It converts the person fields to and from vCard text with the ez-vcard
 * library, and keeps the photo as a Base64 string in both directions.
 */
package de.teldatix.android.eyeguidecf.guide2015.profile;

import android.util.Base64;

import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends MatchProfile {

    public boolean confirmed;
    public boolean active;
    public List<MatchProfile> matches = new ArrayList<MatchProfile>();

    /**
     * Compares ids ignoring case and returns the first hit, or null when no match has that id.
     */
    public MatchProfile findMatch(String profileId) {
        for (MatchProfile p : matches) {
            if (p.getId().equalsIgnoreCase(profileId)) return p;
        }
        return null;
    }

    /**
     * Only the id is read. getString throws JSONException when "id" is missing, which leaves the
     * old id in place.
     */
    public void loadId(JSONObject data) throws JSONException {
        id = data.getString("id");
    }

    /**
     * The formatted name is the first and last names joined by a space, and both names are marked
     * UTF-8. The photo is decoded from Base64 and tagged as JPEG, and is added only when it is
     * non-empty.
     */
    public String toVCard() {
        VCard vcard = new VCard();
        StructuredName sn = new StructuredName();
        sn.setGiven(getFirstName());
        sn.setFamily(getLastName());
        sn.getParameters().setCharset("UTF-8");
        vcard.setStructuredName(sn);

        FormattedName fn = new FormattedName(getFirstName() + " " + getLastName());
        fn.getParameters().setCharset("UTF-8");
        vcard.setFormattedName(fn);

        vcard.setOrganization(getCompany());
        vcard.addEmail(getEmail());
        vcard.addTitle(getPosition());
        vcard.addUrl(getWeb());
        vcard.addTelephoneNumber(getPhone());
        if(getPhoto() != null && !getPhoto().isEmpty()) {
            vcard.addPhoto(new Photo(Base64.decode(getPhoto(), Base64.DEFAULT), ImageType.JPEG));
        }

        return vcard.write();
    }

    /**
     * Takes the first value of each multi-valued property. Properties that are absent leave the
     * matching field unchanged, and the photo bytes are stored re-encoded as Base64.
     */
    public void fillFromVCard(VCard vcard) {
        setFirstName(vcard.getStructuredName().getGiven());
        setLastName(vcard.getStructuredName().getFamily());
        setFullName(vcard.getFormattedName().getValue());
        if(vcard.getOrganization() != null && vcard.getOrganization().getValues().size() > 0) {
            setCompany(vcard.getOrganization().getValues().get(0));
        }
        if(vcard.getTitles() != null && !vcard.getTitles().isEmpty()) {
            setPosition(vcard.getTitles().get(0).getValue());
        }
        if(vcard.getTelephoneNumbers() != null && vcard.getTelephoneNumbers().size() > 0) {
            setPhone(vcard.getTelephoneNumbers().get(0).getText());
        }
        if(vcard.getEmails() != null && vcard.getEmails().size() > 0) {
            setEmail(vcard.getEmails().get(0).getValue());
        }
        if(vcard.getUrls() != null && vcard.getUrls().size() > 0) {
            setWeb(vcard.getUrls().get(0).getValue());
        }

        if(vcard.getPhotos() != null && vcard.getPhotos().size() > 0) {
            Photo photoProp = vcard.getPhotos().get(0);
            setPhoto(Base64.encodeToString(photoProp.getData(), Base64.DEFAULT));
        }

    }

}
