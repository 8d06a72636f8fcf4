/*
 * Holds a person's contact data. Most fields have a getter and setter, while id, mobile, fax,
 * description and detail can only be assigned by subclasses or classes in this package. Favourites
 * store it under the type "person". A few values are derived from the fields: the title, the image
 * address, whether it can be favourited and whether a contact can be added.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.model.person;

import de.teldatix.android.eyeguidecf.guide2015.data.model.base.Remindable;

/**
 * A person's profile: the visitor's own or a match's.
 */
public class BaseProfile implements Remindable {

    /**
     * No setter; it stays null until a subclass or package class assigns it, and isFavoritable is
     * false until then.
     */
    protected String id;
    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String company;
    private String phone;
    private String web;
    private String position;
    private String photo;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * These four have no setters and stay null unless a subclass or a class in this package fills
     * them.
     */
    protected String mobile;
    protected String fax;
    protected String description;
    protected String detail;

    /**
     * The title is the full-name field as set, not first and last name joined; it is null when
     * unset.
     */
    public String getTitle() {
        return fullName;
    }

    /** The name that a list shows. */
    @Override
    public String toString() {
        return fullName != null ? fullName : "";
    }

    /**
     * The key is the id, so two profiles with the same id share a key.
     */
    public String getKey() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String getFavoriteType() {
        // Matches the TYP that ControllerFactory's favourites query joins to the personen table.
        return "person";
    }

    public boolean isFavoritable() {
        return id != null;
    }

    /** The photo as an address Glide and the pages load: a web address as it is, Base64 JPEG data as a data URL. */
    public String getImageUrl() {
        // Null and an empty string both give no image.
        if (photo == null || photo.isEmpty()) {
            return null;
        }
        // A value starting with "http", which also covers https, is returned untrimmed; any other
        // value, such as " abc ", becomes "data:image/jpeg;base64,abc".
        return photo.startsWith("http") ? photo : "data:image/jpeg;base64," + photo.trim();
    }

    /** Whether there is something to add to the device's contacts. */
    public boolean canAddContact() {
        // Either a non-empty email or a non-empty phone is enough; mobile is not checked.
        return (email != null && !email.isEmpty()) || (phone != null && !phone.isEmpty());
    }
}
