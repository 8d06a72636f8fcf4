/*
 * Lets the user edit their own matchmaking profile using the handshake layout. onCreateContentView
 * fills the form from the stored profile, shows its Base64 photo or a placeholder, and offers
 * deletion if the profile is confirmed. Tapping the picture opens an image chooser; the chosen URI
 * is kept in pictureUri and read again when the vCard is built. Saving checks the email, builds a
 * vCard, merges it into the stored profile, stores it locally and sends it through
 * ContactUtils.loadUserData. isNewProfile decides whether an email confirmation dialog appears
 * before the fragment goes back.
 */
package de.teldatix.android.eyeguidecf.matchmaking.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.browser.ProfileFormFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.util.ContactUtils;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.guide2015.profile.MatchmakingClient;
import de.teldatix.android.eyeguidecf.guide2015.profile.UserProfile;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Fragment for editing own profile
 */
public class ProfileEditFragment extends ProfileFormFragment {
    /**
     * Set from the "url" query parameter of pageUri. hasProfileUrl only checks whether it is
     * non-null.
     */
    private String          profileUrl;
    ImageView  profilePicture;
    /**
     * The only source of the photo in the saved vCard. It is reset to null whenever loading fails,
     * so a broken image is left out rather than retried at save time.
     */
    private Uri pictureUri;
    /**
     * Set to true only when no stored profile existed at save time. It selects the confirmation
     * dialog in saveProfile.
     */
    private boolean isNewProfile;

    /**
     * Reuses the handshake layout: it shows the field table and hides the QR code and its info
     * text.
     */
    @Override protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_handshake, container, false);
        initViews();
        title = getString(R.string.mm_edit_profile);
        rootView.findViewById(R.id.qr_code_table).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.qr_code_info).setVisibility(View.GONE);
        rootView.findViewById(R.id.qr_code).setVisibility(View.GONE);

        profilePicture = (ImageView) rootView.findViewById(R.id.profile_picture);
        profilePicture.setVisibility(View.VISIBLE);
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pickPicture();
            }
        });

        // If no profile is stored, the fields stay empty and no delete button appears.
        final UserProfile profile = MatchmakingClient.loadCurrentUser(getContext());
        if(profile != null){
            firstName.setText(profile.getFirstName());
            lastName.setText(profile.getLastName());
            position.setText(profile.getPosition());
            company.setText(profile.getCompany());
            phone.setText(profile.getPhone());
            email.setText(profile.getEmail());
            web.setText(profile.getWeb());

            // The stored photo is a Base64 string. It is decoded to bytes for Glide, with the
            // placeholder shown while loading. An empty or null photo loads the placeholder
            // directly.
            if (profile.getPhoto() != null && !profile.getPhoto().isEmpty()) {
                Glide.with(getContext()).load(Base64.decode(profile.getPhoto(), Base64.DEFAULT)).apply(new RequestOptions().placeholder(R.drawable.person_big)).into(profilePicture);
            } else {
                Glide.with(getContext()).load(ContextCompat.getDrawable(getContext(), R.drawable.person_big)).into(profilePicture);

            }

            // Deletion is offered only for confirmed profiles.
            if(profile.confirmed){
                // show delete button
                View deleteButton = rootView.findViewById(R.id.delete_user);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        confirmDelete(profile);
                    }
                });
            }
        }

        // fetch users profile url
        profileUrl = pageUri.getQueryParameter("url");

        return rootView;
    }

    /**
     * OK sends the delete request for the profile id, and the callback passes the number of
     * updated devices to showDeleteResult. Cancel just closes the dialog.
     */
    private void confirmDelete(final UserProfile profile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_matchmaking_profile_message)
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MatchmakingClient.deleteUser(getContext(), profile.getId(), new MatchmakingClient.DeleteCallback() {
                            @Override
                            public void onDeleted(int devicesUpdated) {
                                showDeleteResult(devicesUpdated);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // nop
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * A positive count uses the plural text formatted with that count; for example, 3 gives the
     * plural form filled with 3. Zero or less shows the plain success text. The dialog cannot be
     * cancelled, so leaving it always goes through OK and back navigation.
     */
    private void showDeleteResult(int devicesUpdated) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if(devicesUpdated > 0){
            builder.setMessage(getResources().getQuantityString(R.plurals.profile_bound_devices,
                    devicesUpdated, devicesUpdated));
        }else{
            builder.setMessage(R.string.profil_delete_succesful);
        }
        builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                linkRouter.goBack();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Request code 2 is the value onActivityResult checks for.
     */
    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // request code 2: picture chooser
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
                2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored, and pictureUri keeps its previous
        // value.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {

            // The URI is stored before loading so that it is still there for the retry in
            // onImageResult if a permission is missing.
            pictureUri = data.getData();

            try {
                final Bitmap bitmap = ContactUtils.loadRotatedSquareBitmap(getContext(), pictureUri);

                if (bitmap != null) {
                    profilePicture.setImageBitmap(bitmap);
                } else {
                    AppLog.error("Error loading image with URI: " + pictureUri);
                    pictureUri = null;
                    Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                }

            } catch (FileNotFoundException e) {
                // A FileNotFoundException whose message contains "Permission denied" requests
                // read-storage permission and keeps pictureUri for a later retry. Any other
                // missing-file case is treated like a load failure.
                if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {
                    PermissionUtils.requestReadStoragePermission(this, R.string.permission_desc_read_image);
                } else {
                   AppLog.error(e);
                   pictureUri = null;
                   Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                AppLog.error(e);
                pictureUri = null;
                Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Reloads pictureUri with the same steps as onActivityResult, but only for request code 6 and
     * a non-null URI. Here a FileNotFoundException is handled like any other IOException.
     */
    @Override
    public void onImageResult(int requestCode) {
        if (requestCode == 6 && pictureUri != null) {
            try {
                final Bitmap bitmap = ContactUtils.loadRotatedSquareBitmap(getContext(), pictureUri);

                if (bitmap != null) {
                    profilePicture.setImageBitmap(bitmap);
                } else {
                    AppLog.error("Error loading image with URI: " + pictureUri);
                    pictureUri = null;
                    Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                }
                AppLog.d("image read - delete this log after confirmation that work-around is working");
            } catch (IOException e) {
                AppLog.error(e);
                pictureUri = null;
                Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override protected boolean hasProfileUrl() {
        return profileUrl != null ? true : false;
    }

    /**
     * Saving is blocked by a dialog if the email is empty, has no '@', or fails the platform email
     * pattern. It returns before anything is stored. The pattern is used only when it is non-null.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.qr_code_save) {
            if (TextUtils.isEmpty(email.getText()) || ! email.getText().toString().contains("@") ||
                    (Patterns.EMAIL_ADDRESS != null && ! Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.mm_email_invalid);
                builder.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                final Dialog dialog = builder.create();
                dialog.show();
                return;
            }

            // The vCard is built from the current field values and the selected picture.
            final VCard vCard = buildVCard();

            // store fields of vCard in the user profile
            UserProfile profile = MatchmakingClient.loadCurrentUser(getContext());
            // With no stored profile, a new one is created and flagged, so a confirmation dialog
            // follows a successful upload.
            if(profile == null){
                profile = new UserProfile();
                isNewProfile = true;
            }

            profile.fillFromVCard(vCard);
            // The profile is stored locally before the upload. onError does not undo this.
            MatchmakingClient.saveCurrentUser(profile);

            // The serialized vCard text is what is sent.
            saveProfile(vCard.write());

        } else if (v.getId() == R.id.qr_code_cancel) {
            linkRouter.goBack();
        }
    }

    private void saveProfile(String vCard) {
        // The device id from onSuccess is not used here. Both success and error end with back
        // navigation; for a new profile, it happens when the confirmation dialog's button is
        // pressed. An error is logged and an error dialog is shown first.
        ContactUtils.loadUserData(getContext(), vCard, new MatchmakingClient.ResponseCallback() {
            @Override
            public void onSuccess(String deviceId) {
                if (isNewProfile) {

                    ContactUtils.showEmailConfirmationDialog(getContext(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            linkRouter.goBack();
                        }
                    });

                } else {
                    linkRouter.goBack();
                }
            }

            @Override
            public void onError(Exception e) {
                AppLog.error(ProfileEditFragment.class, e);
                ContactUtils.showAppointmentError(getContext());
                linkRouter.goBack();
            }
        });
    }

    /**
     * Copies every field as text, so empty fields are still added as empty values. The formatted
     * name joins first and last name with a space: "Ann" and "Lee" give "Ann Lee", and an empty
     * last name leaves a trailing space.
     */
    private VCard buildVCard() {
        final VCard vCard = new VCard();
        final StructuredName name = new StructuredName();
        name.getParameters().setCharset("UTF-8");
        name.setGiven(firstName.getText().toString());
        name.setFamily(lastName.getText().toString());
        vCard.setStructuredName(name);

        final FormattedName formattedName = new FormattedName(firstName.getText().toString() + " " +
                lastName.getText().toString());
        formattedName.getParameters().setCharset("UTF-8");
        vCard.setFormattedName(formattedName);

        vCard.setOrganization(new String[]{company.getText().toString()});
        // Empty type arrays add the email and telephone without type parameters.
        vCard.addEmail(email.getText().toString(), new EmailType[0]);
        vCard.addTitle(position.getText().toString());
        vCard.addUrl(web.getText().toString());
        vCard.addTelephoneNumber(phone.getText().toString(), new TelephoneType[0]);

        // add image as well
        if (pictureUri != null) {
            try {
                final Bitmap bitmap = ContactUtils.loadRotatedSquareBitmap(getContext(), pictureUri);
                if (bitmap != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    final byte[] byteArray = bos.toByteArray();
                    vCard.addPhoto(new Photo(byteArray, ImageType.JPEG));
                }
            } catch (IOException e) {
                AppLog.error(e);
            }
        }

        return vCard;
    }


}
