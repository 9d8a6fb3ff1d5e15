package androidx.viewbinding;

import android.view.View;

/** Stand-in for androidx.databinding:viewbinding (not served), whose one interface Balloon needs. */
public interface ViewBinding {
    View getRoot();
}
