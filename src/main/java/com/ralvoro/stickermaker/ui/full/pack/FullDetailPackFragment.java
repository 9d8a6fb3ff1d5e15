/*
 * Shows the detail of the pack selected in the activity-scoped HomeViewModel: title, publisher,
 * tray image and a grid of stickers loaded from the pack's asset URIs. It observes the selection,
 * so the screen fills in whenever a non-null pack arrives. The add button sends the pack's
 * identifier, name and the content-provider authority to the sticker host app through an intent.
 * The delete button asks for confirmation, deletes the pack through the view model and leaves the
 * screen. The activity's fab is hidden while the screen is shown and shown again in onStop.
 */
package com.ralvoro.stickermaker.ui.full.pack;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralvoro.stickermaker.BuildConfig;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.ui.home.HomeViewModel;
import com.ralvoro.stickermaker.ui.sticker.StickerPackLoader;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.util.GlideApp;
import com.ralvoro.stickermaker.util.PublicUtil;

import java.util.List;

/**
 * Shows the pack selected in the activity-scoped HomeViewModel, adds it to the sticker host app
 * and deletes it.
 */
public class FullDetailPackFragment extends Fragment {
    /**
     * The intent action that the sticker host app answers to add a pack.
     */
    private static final String ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    /**
     * Request code passed to startActivityForResult for the add-pack intent.
     */
    private static final int ADD_PACK = 200;

    private HomeViewModel homeViewModel;
    private FloatingActionButton fab;
    /**
     * The inflated root, kept so that showPack and the delete dialog can find child views and the
     * nav controller after onCreateView returns.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_full_detail_pack, container, false);
        // The activity's bottom bar and fab still carry the previous screen's actions.
        BottomAppBar bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        bottomAppBar.replaceMenu(R.menu.sticker_market_menu);
        fab = getActivity().findViewById(R.id.fab);
        fab.hide();
        // The extra note appears only when the argument show_extra_msg equals "edited_pack".
        // Calling equals on the literal keeps a missing key (null) from throwing.
        if (getArguments() != null && "edited_pack".equals(getArguments().getString("show_extra_msg"))) {
            view.findViewById(R.id.extra_msg_txt).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this is the same instance in which the previous screen set
        // the selected pack.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // Tied to the view's lifecycle, so the observer is removed when the view is destroyed and
        // never touches a stale view.
        homeViewModel.getSelectedStickerPack().observe(getViewLifecycleOwner(), new Observer<StickerPack>() {
            @Override
            public void onChanged(StickerPack pack) {
                // A null selection, for example after the current pack is deleted, leaves the
                // screen as it is.
                if (pack != null) {
                    showPack(pack);
                }
            }
        });
    }

    private void showPack(final StickerPack pack) {
        ((TextView) view.findViewById(R.id.pack_title_txt)).setText(pack.getName());
        ((TextView) view.findViewById(R.id.pack_publisher_txt)).setText(pack.getPublisher());
        GlideApp.with(this)
                .load(StickerPackLoader.getStickerAssetUri(pack.getIdentifier(), pack.getTrayImageFile()))
                .into((ImageView) view.findViewById(R.id.tray_img_view));

        RecyclerView stickerRecycler = view.findViewById(R.id.sticker_recycler);
        // The grid's column count comes from PublicUtil for the current activity and is recomputed
        // on every showPack.
        stickerRecycler.setLayoutManager(new GridLayoutManager(getActivity(), PublicUtil.calculateNoOfColumns(getActivity())));
        stickerRecycler.setAdapter(new StickerPreviewAdapter(pack));

        Button addButton = view.findViewById(R.id.add_to_host_btn);
        // The add button is hidden for a pack that is already whitelisted and shown otherwise.
        addButton.setVisibility(pack.getIsWhitelisted() ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStickerPackToHost(pack);
            }
        });
        view.findViewById(R.id.delete_pack_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.areyousure))
                        .setMessage(getString(R.string.deletepack))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pack is deleted before the back stack is popped, so the
                                // screen underneath reads the store after the deletion.
                                homeViewModel.deleteCurrentPack();
                                Navigation.findNavController(view).popBackStack();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();
            }
        });
    }

    private void addStickerPackToHost(StickerPack pack) {
        Intent intent = new Intent(ACTION_ENABLE_STICKER_PACK);
        // The host app reads these three extras: the pack identifier, the authority of this app's
        // content provider, which serves the pack, and the display name.
        intent.putExtra("sticker_pack_id", pack.getIdentifier());
        intent.putExtra("sticker_pack_authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", pack.getName());
        try {
            // Throws ActivityNotFoundException when no installed app handles the action; that case
            // ends in a toast instead of a crash.
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.hostnotinstalled, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the fab that onCreateView hid, so the next screen finds it visible.
        fab.show();
    }

    /**
     * Captures the pack's identifier and sticker list when it is created. Each cell loads the
     * asset URI built from that identifier and the sticker's file name.
     */
    private static class StickerPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String identifier;
        private final List<Sticker> stickers;

        StickerPreviewAdapter(StickerPack pack) {
            identifier = pack.getIdentifier();
            stickers = pack.getStickers();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated cell.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.text_sticker_recycler_item_layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GlideApp.with(holder.itemView.getContext())
                    .load(StickerPackLoader.getStickerAssetUri(identifier, stickers.get(position).getImageFileName()))
                    .into((ImageView) holder.itemView.findViewById(R.id.img_view));
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }
}
