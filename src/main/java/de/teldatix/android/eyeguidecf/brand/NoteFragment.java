package de.teldatix.android.eyeguidecf.brand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.browser.BaseFragment;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.util.ParamUtils;

/**
 * The visitor's note on a guide entry, which the detail screens' add-note menu opens
 * (StringUtils.noteUri: the entry's host and id); it is kept when the screen is left.
 */
public class NoteFragment extends BaseFragment {

    private EditText text;
    private String type;
    private String id;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        String host = pageUri.getQueryParameter("type");
        // the notes are kept under the entries' favourite types
        type = app.exhibitorHost.equals(host) ? "firma" : app.productHost.equals(host) ? "produkt" : app.pressHost.equals(host) ? "presse"
                : app.brandHost.equals(host) ? "marke" : app.jobHost.equals(host) ? "stelle" : "vortrag";
        id = ParamUtils.getId(pageUri);
        text = new EditText(getContext());
        text.setHint(R.string.menu_add_note);
        text.setText(DataRepository.INSTANCE.getNotes(type, id));
        return text;
    }

    @Override
    public void onPause() {
        super.onPause();
        DataRepository.INSTANCE.setNotes(type, id, text.getText().toString());
    }
}
