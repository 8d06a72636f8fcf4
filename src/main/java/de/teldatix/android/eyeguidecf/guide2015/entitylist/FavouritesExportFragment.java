/*
 * Lets the user share the exported favourites as plain text or as a zip file built in the
 * background. preLoadData reads the export text from CalendarProvider, along with the total size
 * and count of the export files. showData then offers downscaling choices when that size is large,
 * and createContentView wires both share buttons to onClick. A zip click either reuses the zip
 * held in zipFile or runs ExportZipTask, whose ProgressListener callbacks drive a horizontal
 * progress dialog and whose result leads to shareZip. lastCheckedId remembers which scale option
 * the current zip was built with, so choosing another option forces a rebuild.
 */
package de.teldatix.android.eyeguidecf.guide2015.entitylist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.data.CalendarProvider;
import de.teldatix.android.eyeguidecf.guide2015.data.ProgressListener;
import de.teldatix.android.eyeguidecf.util.ShareUtils;
import de.teldatix.android.eyeguidecf.util.StorageUtils;

import java.io.File;
import java.util.List;

public class FavouritesExportFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Export text from CalendarProvider, used as the share body by both buttons; while it is
     * empty, either button only shows a no-data toast.
     */
    String shareText;
    /**
     * Last built export zip, written by ExportZipTask on the background thread and read by
     * shareZip and onClick; it stays null until a build succeeds.
     */
    File zipFile;
    /**
     * Sum of the export files' lengths in bytes, set by preLoadData and used by showData to decide
     * whether to offer the downscale options and how to label them.
     */
    long totalBytes;
    /**
     * Number of export files, used as the progress dialog's starting maximum.
     */
    int itemCount;
    View downscaleContainer;
    RadioGroup scaleGroup;
    /**
     * Radio button id that was checked when the current zip was started, or -1 before the first
     * build; onClick compares it with the current choice to tell whether zipFile still matches.
     */
    int lastCheckedId;

    /**
     * Builds the export zip off the main thread. The type of each published value tells
     * onProgressUpdate what to do: an Integer is the running progress, a String is a message and a
     * Long is a new maximum.
     */
    private final class ExportZipTask extends AsyncTask<Object, Object, Object> implements ProgressListener {
        final Context context;
        final ProgressDialog progressDialog;
        /**
         * Running total of the steps reported through onProgressStep since the last onMaxSet.
         */
        int progress;

        public ExportZipTask(Context context, ProgressDialog progressDialog) {
            this.context = context;
            this.progressDialog = progressDialog;
            this.progress = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before doInBackground starts, and dismissed in
            // onPostExecute on both success and failure.
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // An exception is returned rather than thrown, so onPostExecute can tell failure from
            // success by the result's type.
            try {
                zipFile = CalendarProvider.getInstance().createExportZip(selectedScaleDivisor(), this);
            } catch (Exception e) {
                return e;
            }

            return zipFile;
        }

        @Override
        public void setMaxProgress(int maxProgress) {
            // Cast to long so the value arrives as a Long and sets the dialog maximum; unlike
            // onMaxSet, this does not reset the step counter.
            publishProgress((long) maxProgress);
        }

        @Override
        public void onProgressStep(int step) {
            // Steps accumulate: two steps of 3 publish 3 and then 6.
            progress += step;
            publishProgress(progress);
        }

        @Override
        public void onMessage(@StringRes int messageId) {
            // Resolved to a String here so that onProgressUpdate shows it as the dialog message.
            publishProgress(context.getString(messageId));
        }

        @Override
        public void onMaxSet(int maxProgress) {
            // Resetting first makes later steps count from zero against the new maximum;
            // onMaxSet(10) followed by onProgressStep(4) shows 4 of 10.
            progress = 0;
            publishProgress((long) maxProgress);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            for (Object obj : values) {
                if (obj instanceof Integer) {
                    progressDialog.setProgress((Integer) obj);
                } else if (obj instanceof String) {
                    progressDialog.setMessage((String) obj);
                } else if (obj instanceof Long) {
                    // Progress is zeroed before the new maximum is applied, so a value left over
                    // from the previous phase is not kept against the new range.
                    progressDialog.setProgress(0);
                    progressDialog.setMax(((Long) obj).intValue());
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();

            // Any result that is not an exception, including null, falls through to shareZip,
            // which handles a missing zipFile itself.
            if (result != null && result instanceof Exception) {
                AppLog.error("Data export failed", (Exception) result);
                Toast.makeText(getActivity(), getString(R.string.favourites_export_zip_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            shareZip();
        }
    }

    @Override
    public void onCreateOptions(Menu menu) {
        // nop.
    }

    @Override
    protected void preLoadData() {
        // Runs before showData and fills the fields that showData and onClick rely on.
        shareText = CalendarProvider.getInstance().getExportText();
        List<File> files = CalendarProvider.getInstance().getExportFiles();
        // Reset so that calling preLoadData again does not add to the previous total.
        totalBytes = 0;

        for (File file : files) {
            // Files of 600,000 and 700,000 bytes give 1,300,000, which is above the downscale
            // threshold in showData.
            totalBytes += file.length();
        }

        itemCount = files.size();
    }

    /**
     * The string resource needs one format placeholder, which gets the readable size from
     * StorageUtils.formatSize. showData labels medium as a quarter and small as a sixteenth of the
     * full size, so 8,000,000 bytes yield the formatted sizes of 2,000,000 and 500,000.
     */
    private String formatLabel(int id, long bytes) {
        return String.format(EyeGuideCFApp.getInstance().getString(id), StorageUtils.formatSize(bytes));
    }

    @Override
    protected void showData() {
        // Downscaling is only offered for exports larger than about 1 MB.
        if (totalBytes > 1000000) {
            ((RadioButton) scaleGroup.findViewById(R.id.fragment_favourites_export_downscale_large)).setText(formatLabel(R.string.downscale_large_text, totalBytes));
            ((RadioButton) scaleGroup.findViewById(R.id.fragment_favourites_export_downscale_medium)).setText(formatLabel(R.string.downscale_medium_text, totalBytes / 4));
            ((RadioButton) scaleGroup.findViewById(R.id.fragment_favourites_export_downscale_small)).setText(formatLabel(R.string.downscale_small_text, totalBytes / 16));

            // On API 12 and later the options fade in from alpha 0 over 500 ms; older devices only
            // make the container visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                downscaleContainer.setVisibility(View.VISIBLE);
                downscaleContainer.setAlpha(0.0f);
                downscaleContainer.animate().setDuration(500).alpha(1.0f);
            } else {
                downscaleContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clean up any files from old instances of this fragment
        zipFile = CalendarProvider.getInstance().getExportZipFile();

        if (zipFile != null && zipFile.exists()) {
            // Deletes the zip left by an earlier instance, so each new instance builds its own zip
            // before sharing.
            zipFile.delete();
        }

        zipFile = null;
        // -1 matches no radio button id, so the first zip click always builds a new zip.
        lastCheckedId = -1;

        View root = inflater.inflate(R.layout.fragment_favourites_export, container, false);

        // Without pictures, the hint and the zip button get texts for the no-pictures case.
        if (!EyeGuideCFApp.getInstance().hasPictures()) {
            ((TextView) root.findViewById(R.id.fragment_favourites_export_hint_text)).setText(
                    getString(R.string.favourites_export_hint_text_no_pics));
            ((Button) root.findViewById(R.id.fragment_favourites_export_share_zip_button)).setText(
                    getString(R.string.share_zip_text_no_pics));
        }

        downscaleContainer = root.findViewById(R.id.fragment_favourites_export_downscale_container);
        scaleGroup = (RadioGroup) root.findViewById(R.id.fragment_favourites_export_downscale_group);

        // A non-empty "text" query parameter on the page URI replaces the hint text, including the
        // no-pictures hint set above.
        String text = pageUri.getQueryParameter("text");

        if (!TextUtils.isEmpty(text)) {
            ((TextView) root.findViewById(R.id.fragment_favourites_export_hint_text)).setText(text);
        }

        root.findViewById(R.id.fragment_favourites_export_share_text_button).setOnClickListener(this);
        // Both buttons go to onClick, which tells them apart by view id.
        root.findViewById(R.id.fragment_favourites_export_share_zip_button).setOnClickListener(this);

        return root;
    }

    @Override
    protected boolean isSubtitleVisible() {
        return true;
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    private Intent buildShareIntent() {
        // Used by both the text button and shareZip; shareZip then swaps the MIME type and adds
        // the zip stream.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        // The subject string's format placeholder is filled with the app name.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(EyeGuideCFApp.getInstance().getString(R.string.favourites_export_subject),
                EyeGuideCFApp.getInstance().getString(R.string.app_name)));
        return sendIntent;
    }

    /**
     * Maps the checked option to the divisor passed to createExportZip: medium gives 2 and small
     * gives 4. Large, no selection or a hidden group give 0.
     */
    private int selectedScaleDivisor() {
        if (scaleGroup.getVisibility() == View.VISIBLE) {
            if (scaleGroup.getCheckedRadioButtonId() == R.id.fragment_favourites_export_downscale_medium) {
                return 2;
            } else if (scaleGroup.getCheckedRadioButtonId() == R.id.fragment_favourites_export_downscale_small) {
                return 4;
            }
        }

        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void shareZip() {
        // Reached from a zip click that can reuse the existing file and from
        // ExportZipTask.onPostExecute.
        if (zipFile == null) {
            Toast.makeText(getActivity(), getString(R.string.favourites_export_zip_no_data), Toast.LENGTH_SHORT).show();
        } else {
            Intent sendIntent = buildShareIntent();
            // Attaches the zip under EXTRA_STREAM and passes the read-URI grant flag for the
            // receiving app.
            ShareUtils.addFileExtra(sendIntent, getContext(), Intent.EXTRA_STREAM, zipFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("application/zip");

            // The chooser title is the menu_share string from the zxing library's resources.
            Intent shareChooserIntent = Intent.createChooser(sendIntent,
                    EyeGuideCFApp.getInstance().getString(com.google.zxing.client.android.R.string.menu_share));
            getActivity().startActivity(shareChooserIntent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both share actions need the export text, so neither goes on when it is empty.
        if (v.getId() == R.id.fragment_favourites_export_share_text_button || v.getId() == R.id.fragment_favourites_export_share_zip_button) {
            if (TextUtils.isEmpty(shareText)) {
                Toast.makeText(getActivity(), getString(R.string.favourites_export_no_data), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        switch (v.getId()) {
            case R.id.fragment_favourites_export_share_text_button:
                Intent shareChooserIntent = Intent.createChooser(buildShareIntent(),
                        EyeGuideCFApp.getInstance().getString(com.google.zxing.client.android.R.string.menu_share));
                getActivity().startActivity(shareChooserIntent);
                break;
            case R.id.fragment_favourites_export_share_zip_button:
                // Reuses the zip only if it still exists on disk and either no scale choice is
                // offered or the choice is unchanged since the zip was built; otherwise it builds
                // again.
                if (zipFile != null && zipFile.exists() &&
                        (scaleGroup.getVisibility() != View.VISIBLE || lastCheckedId == scaleGroup.getCheckedRadioButtonId())) {
                    shareZip();
                } else if (StorageUtils.hasWritableStorage()) {
                    // Recorded before the build so the next click can compare against the option
                    // this zip uses.
                    lastCheckedId = scaleGroup.getCheckedRadioButtonId();

                    ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setIcon(R.drawable.ic_launcher);
                    progressDialog.setMessage(getContext().getString(R.string.share_zip_scaling));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgress(0);
                    // Starts with the file count as the maximum; ExportZipTask may replace it
                    // through setMaxProgress or onMaxSet.
                    progressDialog.setMax(itemCount);

                    // The non-cancelable dialog stays up until onPostExecute dismisses it.
                    new ExportZipTask(getContext(), progressDialog).execute();
                }

                break;
        }
    }
}
