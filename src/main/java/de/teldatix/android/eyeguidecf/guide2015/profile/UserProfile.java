package de.teldatix.android.eyeguidecf.guide2015.profile;

import android.util.Base64;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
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

    public MatchProfile findMatch(String profileId) {
        for (MatchProfile p : matches) {
            if (p.getId().equalsIgnoreCase(profileId)) return p;
        }
        return null;
    }

    public void loadId(JSONObject data) throws JSONException {
        id = data.getString("id");
    }

    public String toVCard() {
        VCard vcard = new VCard();
        StructuredName sn = new StructuredName();
        sn.setGiven(getFirstName());
        sn.setFamily(getLastName());
        sn.getParameters().b("UTF-8");
        vcard.a(sn);

        FormattedName fn = new FormattedName(getFirstName() + " " + getLastName());
        fn.getParameters().b("UTF-8");
        vcard.a(fn);

        vcard.a(new String[]{getCompany()});
        vcard.a(getEmail(), new EmailType[0]);
        vcard.a(getPosition());
        vcard.b(getWeb());
        vcard.a(getPhone(), new TelephoneType[0]);
        if(getPhoto() != null && !getPhoto().isEmpty()) {
            vcard.a(new Photo(Base64.decode(getPhoto(), 0), ImageType.b));
        }

        return vcard.a();
    }

    public void fillFromVCard(VCard vcard) {
        setFirstName(vcard.e().getGiven());
        setLastName(vcard.e().getFamily());
        setFullName(vcard.d().getValue());
        if(vcard.k() != null && vcard.l().getValues().size() > 0) {
            setCompany(vcard.l().getValues().get(0));
        }
        if(vcard.f() != null && !vcard.f().isEmpty()) {
            setPosition(vcard.f().get(0).getValue());
        }
        if(vcard.i() != null && vcard.i().size() > 0) {
            setPhone(vcard.i().get(0).getText());
        }
        if(vcard.h() != null && vcard.h().size() > 0) {
            setEmail(vcard.h().get(0).getValue());
        }
        if(vcard.j() != null && vcard.j().size() > 0) {
            setWeb(vcard.j().get(0).getValue());
        }

        if(vcard.g() != null && vcard.g().size() > 0) {
            Photo photoProp = vcard.g().get(0);
            setPhoto(Base64.encodeToString(photoProp.getData(), 0));
        }

    }

}
