/*
 * Carries a tab type and a stack of page descriptors, and flattens both into a Parcel so that a
 * history step survives being saved and restored. writeToParcel writes the type by name, then the
 * page count, then each page's URI, title and saved state. CREATOR reads the same fields in the
 * same order and rebuilds each descriptor, setting its title afterwards.
 */
package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import de.teldatix.android.eyeguidecf.data.model.ControllerInfo.ControllerType;

import java.util.Stack;

/**
 * A step of the main screen's history: the tab and the pages shown (the list, then its detail).
 */
public class HistoryEntry implements Parcelable {

    private final ControllerType type;
    private final Stack<PageDescriptor> descriptors;

    public HistoryEntry(ControllerType type, Stack<PageDescriptor> descriptors) {
        this.type = type;
        this.descriptors = descriptors;
    }

    public ControllerType getType() {
        return type;
    }

    public Stack<PageDescriptor> getDescriptors() {
        return descriptors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null type is written as a null string, which createFromParcel turns back into a null
        // type.
        out.writeString(type != null ? type.name() : null);
        out.writeInt(descriptors.size());
        // A Stack iterates from its bottom up, so pages are written first-pushed first, and
        // createFromParcel's pushes rebuild the same order with the same page on top.
        for (PageDescriptor descriptor : descriptors) {
            out.writeParcelable(descriptor.getUri(), flags);
            out.writeString(descriptor.getTitle());
            out.writeParcelable(descriptor.getState(), flags);
        }
    }

    public static final Creator<HistoryEntry> CREATOR = new Creator<HistoryEntry>() {
        @Override
        public HistoryEntry createFromParcel(Parcel in) {
            String type = in.readString();
            Stack<PageDescriptor> descriptors = new Stack<PageDescriptor>();
            // Reads exactly the count written before the pages; a count of zero leaves the stack
            // empty.
            for (int i = in.readInt(); i > 0; i--) {
                Uri uri = in.readParcelable(Uri.class.getClassLoader());
                String title = in.readString();
                PageDescriptor descriptor = new PageDescriptor(uri,
                        (Fragment.SavedState) in.readParcelable(Fragment.SavedState.class.getClassLoader()));
                descriptor.setTitle(title);
                descriptors.push(descriptor);
            }
            // valueOf needs a name that is still one of the enum's constants.
            return new HistoryEntry(type != null ? ControllerType.valueOf(type) : null, descriptors);
        }

        @Override
        public HistoryEntry[] newArray(int size) {
            return new HistoryEntry[size];
        }
    };
}
