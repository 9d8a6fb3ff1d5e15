/*
 * Shows the user's sticker packs in a list with native ads mixed in, and wires the activity's
 * bottom bar and floating button to navigation, sharing and an update check. Packs come from the
 * activity-scoped HomeViewModel through LiveData; each delivery refills one shared list, which is
 * handed to a new adapter. Native ads are collected as they load and spread through that same list
 * once the loader stops loading. A global layout listener on the list then sizes the sticker
 * preview rows from the width of the first visible row. Pack taps store the chosen pack and an
 * action code in the view model before navigating.
 */
package com.ralvoro.stickermaker.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvoro.stickermaker.BuildConfig;
import com.ralvoro.stickermaker.MainActivityViewModel;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.models.AdsVisibility;
import com.ralvoro.stickermaker.models.UpdateMsg;
import com.ralvoro.stickermaker.ui.home.recycler.StickerPackListAdapter;
import com.ralvoro.stickermaker.ui.home.recycler.StickerPackListItemViewHolder;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;
import com.ralvoro.stickermaker.util.PublicUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements StickerPackListAdapter.OnAddButtonClickedListener {

    /**
     * Passed to loadAds as the number of native ads asked for; insertion spreads however many
     * actually arrived.
     */
    public static final int NUMBER_OF_ADS = 3;
    /**
     * Upper bound on preview images per row in recalculateColumnCount.
     */
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    View view;
    ConstraintLayout listEmptyHint;
    /**
     * The same list object is given to the adapter, so it holds both StickerPack entries and
     * UnifiedNativeAd entries once ads are inserted.
     */
    ArrayList<Object> stickerPackList = new ArrayList<>();
    private StickerPackListAdapter allStickerPacksListAdapter;
    private HomeViewModel homeViewModel;
    private MainActivityViewModel mainActivityViewModel;


    BottomAppBar bottomAppBar;
    FloatingActionButton fab;
    private LinearLayoutManager packLayoutManager;
    private RecyclerView stickerRecycler;
    Balloon packCreateHintBalloon;
    /**
     * new admob ads setup..
     */
    private InterstitialAd mInterstitialAd;
    private AdLoader adLoader;
    /**
     * Filled by the loader callbacks and cleared whenever the ads visibility value changes.
     */
    private final List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Held in a field so showStickerPackList can remove this exact listener before adding it
     * again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener columnCountListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recalculateColumnCount();
                }
            };

    /**
     * Inflates the layout and sets up the activity's bar and button; the root is kept so click
     * handlers can find the navigation controller.
     */
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_home, container, false);
        initView(root);
        view = root;
        return root;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so the screens reached by navigation can read the selected pack
        // and action code set here.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        System.out.println("Home Frag onActivityCreated.............");

        homeViewModel.getStickerPacks().observe(getViewLifecycleOwner(), new Observer<ArrayList<StickerPack>>() {
            @Override
            public void onChanged(@Nullable ArrayList<StickerPack> stickerPacks) {
                // An empty or null result empties the list and shows the hint.
                if (stickerPacks == null || stickerPacks.isEmpty()) {
                    stickerPackList.clear();
                    showStickerPackList(stickerPackList);
                    listEmptyHint.setVisibility(View.VISIBLE);
                } else {
                    System.out.println("sticker pack fetch change and it's not null............"+stickerPacks.size());

                    // Clearing before addAll also drops any ads inserted earlier; ads the loader
                    // has already finished with are inserted again.
                    stickerPackList.clear();
                    stickerPackList.addAll(stickerPacks);

                    showStickerPackList(stickerPackList);
                    // A non-null loader that has stopped loading means mNativeAds holds its final
                    // set; while it is still loading, the loader's own callbacks do the insertion.
                    if (adLoader != null && !adLoader.isLoading()) {
                        insertAdsInMenuItems();
                    }
                    listEmptyHint.setVisibility(View.GONE);
                }

            }
        });


        // Called after the observer is registered, so the packs the view model publishes reach
        // that observer.
        homeViewModel.initPacks();

        // A null value starts a fresh ad load; any other value drops the collected ads, so later
        // list rebuilds insert none.
        homeViewModel.getAdsVisibilityType().observe(getViewLifecycleOwner(), new Observer<AdsVisibility>() {
            @Override
            public void onChanged(@Nullable AdsVisibility adsVisibility) {

                if (adsVisibility == null) {
                    mNativeAds.clear();
                    loadNativeAds();



                } else {
                    mNativeAds.clear();

                }
            }
        });

    }

    /**
     * Every loaded ad is added to mNativeAds; after each success or failure the loader is asked
     * whether it is still loading, and only when it is not are the ads inserted, so the list is
     * filled once per load.
     */
    private void loadNativeAds() {

        //init ads callback here
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.native_ad_unit_id));
        // The listener reads the adLoader field, which is assigned here before loadAds starts any
        // callback.
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // A native ad loaded successfully, check if the ad loader has finished loading
                        // and if so, insert the ads into the list.
                        mNativeAds.add(unifiedNativeAd);
                        System.out.println("ads retched and added to mNativeAds list....... after size..."+mNativeAds.size());
                        if (!adLoader.isLoading()) {
                            System.out.println("ads not loading ......... set to recycler list............before..."+stickerPackList.size());
                            insertAdsInMenuItems();

                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A native ad failed to load, check if the ad loader has finished loading
                        // and if so, insert the ads into the list.
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        System.out.println("add loading fails......"+mNativeAds.size());

                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        }
                    }
                }).build();

        // Load the native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);


    }


    /**
     * Spreads the loaded ads evenly: first at position 2, then every offset positions, and skips
     * an ad whose position is past the end. Example: 10 packs and 3 ads give offset 10 / 3 + 1 =
     * 4, so ads go in at 2, 6 and 10 as the list grows to 11, 12 and 13. With two or fewer items
     * nothing is inserted.
     */
    private void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }

        // Dividing by the ad count is safe because an empty ad list returned above.
        int offset = (stickerPackList.size() / mNativeAds.size()) + 1;
        int index = 2;
        if (stickerPackList.size() > index) {
            System.out.println("inside insertAds to recycler....... method.........."+stickerPackList.size());
            for (UnifiedNativeAd ad : mNativeAds) {
                // Checked again for each ad because the step can run past the end of a short list.
                if (stickerPackList.size() > index) {
                    System.out.println("insert ads index at.... "+index+"........and before size stickerList..."+stickerPackList.size());
                    stickerPackList.add(index, ad);
                    index = index + offset;
                    System.out.println("after insert ads next index .... "+index+"........and after size stickerList..."+stickerPackList.size());
                }
            }
            // The adapter holds this same list, so notifying it is enough to show the inserted
            // ads.
            stickerRecycler.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * The bottom bar and button belong to the activity, so their menu, icon and listeners are
     * replaced each time this screen creates its view.
     */
    private void initView(View view) {

        listEmptyHint = view.findViewById(R.id.list_empty_hint);
        stickerRecycler = view.findViewById(R.id.sticker_recycler);

        bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        bottomAppBar.replaceMenu(R.menu.main);

        fab = getActivity().findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_add_black_24dp);
        bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action code 3: create a new pack
                homeViewModel.setPackAction(3);
                // The view model is updated before navigating so the destination reads action 3.
                Navigation.findNavController(view).navigate(R.id.action_nav_home_to_createCustomPackFragment);
            }
        });


        bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Every item is reported as handled by returning true, including ids that match no
                // branch.
                if (item.getItemId() == R.id.stickerMarketFragment) {

                    Navigation.findNavController(view).navigate(R.id.action_nav_home_to_stickerMarketFragment);

                } else if (item.getItemId() == R.id.action_share) {
                    System.out.println("you click share app btn.......");
                    appShareAction();

                } else if (item.getItemId() == R.id.aboutPageFragment) {
                    Navigation.findNavController(view).navigate(item.getItemId());

                } else if (item.getItemId() == R.id.action_update_check) {
                    checkUpdates();
                }
                return true;
            }

        });

    }

    /**
     * Shows a progress dialog, reads the update message from the Firebase node once, and compares
     * its version with this build's version code.
     */
    private void checkUpdates() {
        DialogProgressIndicator dialogProgressIndicator = new DialogProgressIndicator(getActivity(), true);
        final Dialog dialogPro = dialogProgressIndicator.getDialog();
        dialogPro.show();

        // Reads the node once: the listener is removed after the first answer.
        FirebaseDatabase.getInstance().getReference("app_update_msg").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An answer that comes after this screen left its activity has nowhere to show.
                if (!isAdded()) {
                    return;
                }
                // Dismissed only after the attached check, so a late answer leaves the dialog to
                // its own lifetime.
                dialogPro.dismiss();
                UpdateMsg updateMsg = dataSnapshot.getValue(UpdateMsg.class);
                // A missing node gives null, and nothing is shown, as on start.
                if (updateMsg == null) {
                    return;
                }
                System.out.println(updateMsg.toString());
                // A newer remote version offers a dialog; an equal or older one shows a short
                // centred toast.
                if (BuildConfig.VERSION_CODE < updateMsg.getAppVersion()) {
                    //show alert dialog

                    if (getActivity().isFinishing()) {
                        // don't show dialog box or throws an exception
                    } else {
                        // show dialog box...
                        new AlertDialog.Builder(getActivity())
                                .setTitle(updateMsg.getTitle())
                                .setMessage(updateMsg.getMsg())
                                .setPositiveButton(updateMsg.getOkBtnMsg(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int whichButton) {
                                        // dismiss will be called automatically.
                                        PublicUtil.launchPlayStore(getActivity(), BuildConfig.APPLICATION_ID);
                                        // The activity is closed after opening the store page for
                                        // this application id.
                                        getActivity().finish();
                                    }
                                })
                                .setNegativeButton(updateMsg.getCancelBtnMsg(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .create()
                                .show();
                    }

                } else {
                    Toast toast = Toasty.info(getActivity(), getString(R.string.updating), Toast.LENGTH_SHORT, true);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only removes the progress dialog; no message is shown.
                dialogPro.dismiss();

            }
        });
    }

    /**
     * Sends a plain-text share intent through a chooser, with a subject and the store address of
     * the app as text.
     */
    private void appShareAction() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.createyourown));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ralvoro.stickermaker");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.sharewith)));
    }


    private void setupTheBalloonHint() {
        Context context = getActivity();
        // The balloon follows this fragment's lifecycle through setLifecycleOwner, and is anchored
        // below the floating button.
        packCreateHintBalloon = new Balloon.Builder(context)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowVisible(true)
                .setWidthRatio(0.7f)
                .setHeight(75)
                .setTextSize(15f)
                .setArrowPosition(0.5f)
                .setCornerRadius(4f)
                .setText(getString(R.string.createnew))
                .setTextTypeface(Typeface.BOLD)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp))
                .setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(this)
                .build();

        packCreateHintBalloon.showAlignBottom(fab);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Gives the view model a fresh empty LiveData; the observer from onActivityCreated stays
        // on the old object, and the next onActivityCreated observes the new one.
        homeViewModel.setStickerPacks(new MediatorLiveData<>());

        // A balloon left showing is dismissed when the screen stops.
        if (packCreateHintBalloon != null) {
            if (packCreateHintBalloon.isShowing()) {
                packCreateHintBalloon.dismiss();
            }
        }
    }

    /**
     * Builds a new adapter and layout manager on every call, both backed by the given list.
     */
    private void showStickerPackList(List<Object> stickerPackList) {
        allStickerPacksListAdapter =
                new StickerPackListAdapter(stickerPackList, this);
        stickerRecycler.setAdapter(allStickerPacksListAdapter);

        packLayoutManager = new LinearLayoutManager(getActivity());
        packLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stickerRecycler.setLayoutManager(packLayoutManager);

        // One global layout listener per view: the one added by an earlier call is removed first.
        stickerRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(columnCountListener);
        stickerRecycler
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(columnCountListener);
    }

    /**
     * Sets the list's layout animation, refreshes the adapter and schedules the animation so the
     * items animate on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Makes the current layout of the image list such that <strong>imagesPerRow</strong> images are
     * contained on each line.
     *
     * <p>A prerequisite is that the views contained within must have already been laid out so that
     * there is a first row with known width.
     */
    private void recalculateColumnCount() {
        // Runs on every global layout of the list; only a pack row, not an ad row, at the first
        // visible position sets the row spec.
        final int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder firstVisibleView =
                stickerRecycler.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        // Width of one preview image used for the division below, in the same units as
        // getMeasuredWidth.
        int previewSize = 175;
        if (firstVisibleView instanceof StickerPackListItemViewHolder) {
            if (firstVisibleView != null) {
                int firstRowWidth = ((StickerPackListItemViewHolder) firstVisibleView).imageRowView.getMeasuredWidth();
                // Example: a row 800 wide gives 800 / 175 = 4 images; a row 100 wide gives 0,
                // raised to 1; a row 1000 wide gives 5, the limit.
                int imagesPerRow = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, Math.max(firstRowWidth / previewSize, 1));

                // a single image per row has no gaps between images
                int padding = imagesPerRow > 1
                        ? (firstRowWidth - imagesPerRow * previewSize) / (imagesPerRow - 1)
                        : 0;

                allStickerPacksListAdapter.setImageRowSpec(
                        imagesPerRow, padding);
            }
        }
    }

    @Override
    public void onAddButtonClicked(StickerPack pack, int actionCode) {
        homeViewModel.setSelectedStickerPack(pack);
        homeViewModel.setPackAction(actionCode);

        // action code 4: full pack view, 2: edit pack
        if (actionCode == 4) {
            Navigation.findNavController(view).navigate(R.id.action_nav_home_to_fullDetailPackFragment);

        } else if (actionCode == 2) {

            Navigation.findNavController(view).navigate(R.id.action_nav_home_to_createCustomPackFragment);

        }

    }


}
