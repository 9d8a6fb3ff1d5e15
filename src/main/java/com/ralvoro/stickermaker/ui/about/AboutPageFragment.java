/*
 * Shows the about screen with the version name filled into a format string. While it is shown, the
 * activity's bottom bar uses the market menu and the activity's shared fab is hidden; onStop shows
 * the fab again.
 */
package com.ralvoro.stickermaker.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.util.PublicUtil;

/**
 * The app name and version; like the market screen, it hides the shared fab while shown.
 */
public class AboutPageFragment extends Fragment {
    private FloatingActionButton fab;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_page, container, false);
        ((TextView) root.findViewById(R.id.version_txt)).setText(getString(R.string.version, PublicUtil.versionName()));
        BottomAppBar bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        // The bottom bar belongs to the activity, so the previous screen's menu stays on it unless
        // it is swapped here.
        bottomAppBar.replaceMenu(R.menu.sticker_market_menu);
        // Kept in a field so that onStop can show the same fab; onStop therefore needs
        // onCreateView to have run first.
        fab = getActivity().findViewById(R.id.fab);
        fab.hide();
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        fab.show();
    }
}
