/*
 * Shows a placeholder market screen whose text comes from its own view model. While it is visible
 * it adapts the activity's shared bottom app bar and floating action button: the bar gets the
 * market menu and a navigation action that goes back, and the button stays hidden until the
 * fragment stops.
 */
package com.ralvoro.stickermaker.ui.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralvoro.stickermaker.R;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StickerMarketFragment extends Fragment {
    FloatingActionButton fab;
    /**
     * Scoped to this fragment, so it is recreated with it rather than shared with the activity.
     */
    StickerMarketViewModel stickerMarketViewModel;
    BottomAppBar bottomAppBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        stickerMarketViewModel =
                new ViewModelProvider(this).get(StickerMarketViewModel.class);
        View root = inflater.inflate(R.layout.fragment_sticker_market, container, false);
        final TextView textView = root.findViewById(R.id.text_gallery);
        stickerMarketViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);
        // Looked up in the activity's layout, not this fragment's, so changes here affect every
        // screen that uses the bar.
        bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        bottomAppBar.replaceMenu(R.menu.sticker_market_menu);
        fab = getActivity().findViewById(R.id.fab);
        // Hidden here and in onStart, and shown again in onStop, so the fab returns whenever this
        // screen leaves the foreground.
        fab.hide();
        bottomAppBar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());



        return root;


    }

    @Override
    public void onStart() {
        super.onStart();
        fab.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        fab.show();
    }
}
