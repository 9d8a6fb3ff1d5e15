/*
 * Builds a new sticker pack or edits an existing one. Images chosen in a picker become Sticker
 * objects in a working StickerPack held by a fragment-scoped CreateCustomPackViewModel, and an
 * observer on that pack redraws the grid, the empty hint and the tray image. An activity-scoped
 * HomeViewModel carries state shared with other screens: a pack action code, where 2 means editing
 * a selected pack and 4 is written after a save, and the selected pack itself. Saving goes through
 * validation, a storage permission check, a progress dialog driven by the view model's save-state
 * LiveData, and then navigation to the pack detail screen. Per-sticker edit and delete requests
 * come back from the grid adapter through the listener interface.
 */
package com.ralvoro.stickermaker.ui.custom.pack;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvoro.stickermaker.MainActivity;
import com.ralvoro.stickermaker.MainActivityViewModel;
import com.ralvoro.stickermaker.MyGlideAdapter;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.ui.home.HomeViewModel;
import com.ralvoro.stickermaker.ui.image.edit.ImageEditorMainActivity;
import com.ralvoro.stickermaker.ui.sticker.StickerPackLoader;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.util.AppConst;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;
import com.ralvoro.stickermaker.util.FileUtils;
import com.ralvoro.stickermaker.util.GlideApp;
import com.ralvoro.stickermaker.util.PublicUtil;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.sangcomz.fishbun.FishBun;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

/**
 * Reuses the activity's bottom app bar and floating button instead of owning them, so it swaps
 * their menu, icon and click handlers when its view is created.
 */
public class CreateCustomPackFragment extends Fragment implements CreateCustomPackFragRecyclerAdapter.CreateCustomPackFragRecyclerAdapterListener {
    private CreateCustomPackViewModel mViewModel;
    private HomeViewModel homeFragViewModel;
    private MainActivityViewModel mainActivityViewModel;
    private Balloon addImgHintBalloon;

    /**
     * Shows the working pack's stickers in a grid and reports edit and delete taps back to this
     * fragment.
     */
    CreateCustomPackFragRecyclerAdapter customPackFragRecyclerAdapter;

    ConstraintLayout listEmptyHint;
    /**
     * Number of stickers in the working pack, refreshed by the pack observer. It caps how many
     * more images the picker allows.
     */
    int stickerCount = 0;
    /**
     * Kept so that the save flow can look up the NavController after this view has been created.
     */
    View view;
    private CardView headerCard;
    private ImageView trayImg;
    private RecyclerView stickerRecycler;

    private BottomAppBar bottomAppBar;

    private FloatingActionButton fab;
    private TextInputLayout nameTextHolder;
    private TextInputEditText packNameTxt;
    private TextInputLayout creatorTxtHolder;
    private TextInputEditText creatorTxt;
    private AdView mAdView;

    public static CreateCustomPackFragment newInstance() {
        return new CreateCustomPackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        view = inflater.inflate(R.layout.create_custom_pack_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This view model is scoped to the fragment, so the working pack lasts only as long as
        // this screen. The home view model is scoped to the activity, so the selected pack and the
        // action code are shared with the screen that opened this one.
        mViewModel = new ViewModelProvider(this).get(CreateCustomPackViewModel.class);
        homeFragViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);


        // When the shared action is 2, this copies the selected pack into the working pack and
        // fills both text fields. This makes the edit flow start from the saved pack's name and
        // publisher.
        homeFragViewModel.getPackAction().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer action) {
                if (action != null && action == 2) {
                    //to handle edit  pack action we just load StickerPack model
                    System.out.println("working pack changes...........");
                    StickerPack wp = homeFragViewModel.getSelectedStickerPack().getValue();
                    mViewModel.setWorkingPack(wp);
                    //helps for set name and creator name in pack card
                    creatorTxt.setText(wp.getPublisher());
                    packNameTxt.setText(wp.getName());
                }
            }
        });


        // Each time the working pack is replaced, this redraws the screen. A null pack or a null
        // sticker list shows the empty hint. Otherwise the grid and stickerCount are refreshed.
        // The cast requires the list to be an ArrayList at runtime, and addUriToWorkingPack always
        // supplies one.
        mViewModel.getWorkingPack().observe(getViewLifecycleOwner(), new Observer<StickerPack>() {
            @Override
            public void onChanged(StickerPack obj) {
                System.out.println("working pack changes.............");

                if (obj != null) {
                    if (obj.getStickers() != null) {
                        listEmptyHint.setVisibility(View.GONE);
                        stickerCount = obj.getStickers().size();
                        System.out.println("sticker Count......" + stickerCount);
                        customPackFragRecyclerAdapter.setStickers((ArrayList<Sticker>) obj.getStickers());
                        stickerRecycler.getAdapter().notifyDataSetChanged();


                        // The tray image is loaded only when the pack names a non-empty tray file.
                        // Its URI is built from the pack identifier plus that file name, and the
                        // gallery icon is shown until the load completes.
                        if (obj.getTrayImageFile() != null && !TextUtils.isEmpty(obj.getTrayImageFile())) {
                            Uri trayAssetUri = StickerPackLoader.getStickerAssetUri(obj.getIdentifier(), obj.getTrayImageFile());
                            GlideApp.with(CreateCustomPackFragment.this.getActivity())
                                    .load(trayAssetUri)
                                    .placeholder(R.drawable.ic_menu_gallery)
                                    .fitCenter()
                                    .into(trayImg);
                        }


                    } else {
                        listEmptyHint.setVisibility(View.VISIBLE);
                    }

                } else {
                    System.out.println("your working pack changes.....null..........");
                    listEmptyHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Builds a hint bubble that is 80% of the screen wide, with its arrow pointing down at 90% of
     * its width. It is shown against the floating button, which initView aligns to the end of the
     * bottom bar.
     */
    private void setupTheBalloonHint() {
        FragmentActivity activity = getActivity();
        Balloon.Builder builder = new Balloon.Builder(getActivity())
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.BOTTOM)
                .setArrowVisible(true)
                .setWidthRatio(0.80f)
                .setHeight(75)
                .setTextSize(15f)
                .setArrowPosition(0.9f)
                .setCornerRadius(4f)
                .setText(getString(R.string.addphotos))
                .setTextTypeface(Typeface.BOLD)
                .setTextColor(ContextCompat.getColor(activity, R.color.white))
                .setIconDrawable(ContextCompat.getDrawable(activity, R.drawable.image_placeholder))
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .setBalloonAnimation(BalloonAnimation.FADE);

        addImgHintBalloon = builder.build();
        addImgHintBalloon.showAlignBottom(fab);

    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("crate custom pack ..... onStop call........");
        // The hint is a popup window, so it is closed here to keep it from staying on screen after
        // this fragment stops.
        if (addImgHintBalloon != null && addImgHintBalloon.isShowing()) {
            System.out.println("on stopping frag.... dismissing the balloon......");
            addImgHintBalloon.dismiss();
        }
    }

    private void initView(View view) {

        listEmptyHint = view.findViewById(R.id.list_empty_hint);
        headerCard = view.findViewById(R.id.header_card);
        trayImg = view.findViewById(R.id.tray_img_view);
        stickerRecycler = view.findViewById(R.id.sticker_recycler);

        // The bottom bar and the button are found in the activity's layout, not this fragment's.
        // The activity must already have its content set, and this screen's menu replaces whatever
        // menu the previous screen set.
        bottomAppBar = getActivity().findViewById(R.id.app_bar_bottom);
        bottomAppBar.replaceMenu(R.menu.create_custom_pack_frag_menu);

        nameTextHolder = view.findViewById(R.id.name_text_holder);
        packNameTxt = view.findViewById(R.id.pack_name_txt);
        creatorTxtHolder = view.findViewById(R.id.creator_txt_holder);
        creatorTxt = view.findViewById(R.id.creator_txt);


        fab = getActivity().findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_image_black_24dp);
        bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_END);

        // The number of grid columns is worked out by PublicUtil from the activity's screen.
        stickerRecycler.setLayoutManager(new GridLayoutManager(getActivity(), PublicUtil.calculateNoOfColumns(getActivity())));
        customPackFragRecyclerAdapter = new CreateCustomPackFragRecyclerAdapter(getActivity(), this);
        stickerRecycler.setAdapter(customPackFragRecyclerAdapter);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button asks for storage permissions first and opens the image picker
                // only once they are granted.
                checkStoragePermission();
            }
        });

        bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Saving shows an interstitial ad only if one has finished loading. Validation
                // runs either way, so the ad never blocks the save.
                if (item.getItemId() == R.id.save_item) {
                    if (MainActivity.mInterstitialAd != null) {
                        if (MainActivity.mInterstitialAd.isLoaded()) {
                            MainActivity.mInterstitialAd.show();
                        }
                    }

                    validatePackDetails();
                }
                return true;
            }
        });

        bottomAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon is routed through the back dispatcher, so it gets the same
                // save-or-discard prompt as the system back button.
                requireActivity().onBackPressed();
            }
        });

        setBackPressAction();


    }

    /**
     * Registers a back handler tied to the view lifecycle, so it is removed when the view is
     * destroyed. With no working pack, back proceeds normally. Otherwise the user is asked whether
     * to save: yes runs the save validation, and no discards the sticker files not yet stored.
     */
    private void setBackPressAction() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                if (mViewModel.getWorkingPack().getValue() != null) {

                    new MaterialAlertDialogBuilder(getActivity())
                            .setTitle(getString(R.string.savechange))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    validatePackDetails();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mViewModel.deleteStickerNotPushToDB();
                                    // The callback must be disabled before back is dispatched
                                    // again. If it were left enabled, the dispatcher would call
                                    // this same handler again and the screen would never close.
                                    setEnabled(false);
                                    requireActivity().onBackPressed();
                                }
                            }).show();

                } else {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }


    /**
     * When write permission is held, this makes sure a folder exists under the app's external
     * files directory, creating any missing parents. Otherwise it requests the permission with
     * request code 0, which onActivityResult does not handle.
     */
    private void testingFileSave() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permission is already available
            System.out.println("have file permission.................");

            String dir = getActivity().getExternalFilesDir(null).toString() + "/xxxxxxxxxxxxxxxxxxxxxxx/";
            System.out.println(dir);

            File file = new File(dir);

            if (!file.exists()) {
                boolean folderCreated = file.mkdirs();
                System.out.println("folder don't exists..........................." + folderCreated);
            } else
                System.out.println("folder exists...........................");

        } else {
            System.out.println("don;t have file permission.................");
            // Permission has not been granted, request it directly
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }


    }

    private void showTheToast(String msg) {
        // The last argument asks for the error icon, and the toast is centered on screen.
        Toast toasty = Toasty.error(getActivity(), msg, Toast.LENGTH_LONG, true);
        toasty.setGravity(Gravity.CENTER, 0, 0);
        toasty.show();
    }

    /**
     * Checks run in order: pack name, then creator, then sticker count. The first one that fails
     * marks its field, shows a toast and stops there. The count is read from the adapter, and 3 to
     * 30 stickers pass: 2 gives the "at least" message, 31 gives the "more than" message, and 3 or
     * 30 go on to the permission check and the save.
     */
    private void validatePackDetails() {

        if (packNameTxt.getText() != null && !TextUtils.isEmpty(packNameTxt.getText().toString())) {

            if (creatorTxt.getText() != null && !TextUtils.isEmpty(creatorTxt.getText().toString())) {

                if (stickerRecycler.getAdapter().getItemCount() < 0) {
                    showTheToast(getString(R.string.choosestickers));

                } else if (stickerRecycler.getAdapter().getItemCount() < 3) {
                    showTheToast(getString(R.string.atleast));

                } else if (stickerRecycler.getAdapter().getItemCount() > 30) {
                    showTheToast( getString(R.string.morethan));

                } else {
                    checkStoragePermissionForSaveStickerPack();
                }

            } else {
                creatorTxt.setError(getString(R.string.creatorname));
                showTheToast( getString(R.string.creatorname));
                creatorTxt.requestFocus();
            }


        } else {
            packNameTxt.setError(getString(R.string.packname));
            showTheToast( getString(R.string.packname));
            packNameTxt.requestFocus();
        }


    }

    /**
     * Shows a progress dialog, subscribes to the view model's save state, and then starts the
     * save.
     */
    private void saveNewPackToLocal() {
        DialogProgressIndicator dialogProgress = new DialogProgressIndicator(getActivity(), false);
        Dialog progressIndicator = dialogProgress.getDialog();
        progressIndicator.show();

        // The observer is registered before the save starts so that no state update is missed,
        // on the view's lifecycle and in place of one from an earlier save.
        mViewModel.listSaveState.removeObservers(getViewLifecycleOwner());
        // Progress updates move the dialog's counter forward. When saveState becomes true, the
        // dialog is closed, the working pack becomes the shared selected pack, and the screen
        // navigates to the detail view. The action is read for the extra message before it is
        // overwritten with 4; the other order would lose the edited-pack flag.
        mViewModel.listSaveState.observe(getViewLifecycleOwner(), new Observer<ListSaveStateObj>() {
            @Override
            public void onChanged(ListSaveStateObj stateObj) {
                if (stateObj != null) {
                    System.out.println("listSaveState changes............");
                    if (stateObj.saveState) {
                        //create pack successfully saved

                        //progress indicator off
                        if (progressIndicator.isShowing()) {
                            progressIndicator.dismiss();
                        }

                        homeFragViewModel.setSelectedStickerPack(mViewModel.getWorkingPack().getValue());


                        Bundle bundle = new Bundle();
                        if (homeFragViewModel.getPackAction().getValue() == 2) {
                            bundle.putString("show_extra_msg", "edited_pack");
                        }
                        homeFragViewModel.setPackAction(4);
                        Navigation.findNavController(view).navigate(R.id.action_createCustomPackFragment_to_fullDetailPackFragment, bundle);


                    } else {
                        if (progressIndicator != null) {
                            dialogProgress.setProgressCount(stateObj.getProgressCount());
                        }
                    }

                }
            }
        });

        // Text is read from the fields here, which validatePackDetails has already checked to be
        // non-empty. The current shared action code is passed along with it.
        mViewModel.saveNewPackToLocal(packNameTxt.getText().toString(), creatorTxt.getText().toString(), homeFragViewModel.getPackAction().getValue());
    }

    /**
     * Asks for both read and write storage access, with a titled rationale dialog. Only a grant
     * opens the picker; a denial just logs and leaves the screen as it is.
     */
    private void checkStoragePermission() {
        String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String rationale = getString(R.string.allowper);
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle(getString(R.string.info));
        Permissions.check(getActivity(), requestedPermissions, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                selectImages();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                System.out.println("permission denied ...............");
            }
        });
    }

    /**
     * Same permission request as checkStoragePermission, but a grant starts the save instead of
     * the picker.
     */
    private void checkStoragePermissionForSaveStickerPack() {
        String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        String rationale = getString(R.string.allowper);
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle(getString(R.string.info));
        Permissions.check(getActivity(), requestedPermissions, rationale, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                saveNewPackToLocal();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                System.out.println("permission denied ...............");
            }
        });
    }

    /**
     * Opens the image editor for a fixed media URI and pack identifier. It uses the edit request
     * code, so any result goes through the edit branch of onActivityResult.
     */
    public void sendTestData() {
        Intent intent = new Intent(getActivity(), ImageEditorMainActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(AppConst.STICKER_URI, "content://media/external/images/media/49");
        bundle.putString(AppConst.STICKER_PACK_IDENTIFIER, "nlp4pfl0ymysko32werk");
        intent.putExtras(bundle);
        startActivityForResult(intent, AppConst.REQUEST_IMAGE_EDIT);
    }


    /**
     * Opens the picker with GIFs excluded and the camera allowed. The picker stays open after the
     * limit is reached. At most 30 minus stickerCount images can be chosen, so a pack holding 25
     * stickers allows 5 more. Request code 1991 matches the picker branch in onActivityResult.
     */
    private void selectImages() {
        FishBun.with(this)
                .setImageAdapter(new MyGlideAdapter())
                .setMaxCount(30 - stickerCount)
                .setPickerSpanCount(3)
                .setActionBarColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), true)
                .setActionBarTitleColor(Color.parseColor("#000000"))
                .setAlbumSpanCount(1, 2)
                .setButtonInAlbumActivity(true)
                .setCamera(true)
                .exceptGif(true)
                .setReachLimitAutomaticClose(false)
                .setHomeAsUpIndicatorDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp))
                .setDoneButtonDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_circle_black_24dp))
                .setAllViewTitle(getString(R.string.allpic))
                .setActionBarTitle(getString(R.string.choosepic))
                .textOnImagesSelectionLimitReached(getString(R.string.cannotchoosemore))
                .textOnNothingSelected(getString(R.string.ineed))
                .setSelectCircleStrokeColor(Color.parseColor("#ffffff"))
                .setRequestCode(1991)
                .startAlbum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("you are onActivityResult ....CreateCustomPackFragment .........");
        // Results that are cancelled or not OK are ignored in both branches. For a picker result,
        // the selected URIs are read from the "intent_path" extra.
        if (requestCode == 1991) {
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("image Select onActivityResult " + requestCode);

                ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");
                System.out.println("image Select paths... " + path.toString());
                addUriToWorkingPack(path);
            }
        } else if (requestCode == AppConst.REQUEST_IMAGE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra(AppConst.STICKER_NAME);
                String uri = data.getStringExtra(AppConst.STICKER_SAVED_LOCATION);

                // An editor result updates the view model only when it carries a sticker name. The
                // saved location is passed on as it came, even if it is null.
                if (name != null) {
                    mViewModel.setSavedStickerData(name, uri);

                }
            }
        }
    }


    /**
     * Wraps each chosen URI in a Sticker whose first argument is null and whose string list is
     * empty. This new list replaces any sticker list already in the working pack rather than being
     * added to it. With no working pack, a new one is made from empty strings, "1" and true.
     * Publishing the pack through setWorkingPack sets off the observer that redraws the grid.
     */
    private void addUriToWorkingPack(ArrayList<Uri> paths) {

        ArrayList<Sticker> stickerResource = new ArrayList<>();
        for (Uri uri : paths) {
            Sticker sticker = new Sticker(null, new ArrayList<String>(), uri.toString(), false);
            stickerResource.add(sticker);
        }

        StickerPack workingPack;
        if (mViewModel.getWorkingPack().getValue() != null) {
            System.out.println("working pack not null ..........");
            workingPack = mViewModel.getWorkingPack().getValue();
            if (workingPack.getStickers() != null) {
                System.out.println("working pack getStickers not null...before add new links........." + workingPack.getStickers().size());
                //assign stickers uri
                workingPack.setStickers(stickerResource);
                System.out.println("working pack getStickers not null...after add new links........." + workingPack.getStickers().size());
            } else {
                System.out.println("working pack getStickers null...");
                workingPack.setStickers(stickerResource);
            }


        } else {
            System.out.println("working pack null and creating a new..........");
            workingPack = new StickerPack("", "", "", "", "", "", "", "", "1", true);
            //important to add unique identifier
            workingPack.setIdentifier(FileUtils.generateRandomIdentifier());
            //assign stickers uri
            workingPack.setStickers(stickerResource);

        }

        mViewModel.setWorkingPack(workingPack);

    }

    /**
     * Handles taps on a sticker in the grid. For edit, the sticker and its position are stored in
     * the view model before the editor starts, so the editor's result can be matched to them
     * later. For delete, the user must confirm; no just closes the dialog.
     */
    @Override
    public void onCreateCustomPackFragRecyclerAdapterInteraction(Sticker sticker, int pos, int action) {

        System.out.println("click...................");
        if (action == AppConst.BTN_ACTION_EDIT) {
            //action for edit
            mViewModel.setSelectedSticker(sticker);
            mViewModel.setSelectedStickerPos(pos);

            Intent intent = new Intent(getActivity(), ImageEditorMainActivity.class);
            Bundle bundle = new Bundle();
            String stickerImageUrl;
            // In edit mode, meaning action 2, a non-empty saved file URL is preferred, and the
            // original file URI is used if that URL is empty. In every other mode the original URI
            // is always used. For example, a sticker of a pack being edited that has a saved URL
            // opens from that URL.
            if (homeFragViewModel.getPackAction().getValue() != null && homeFragViewModel.getPackAction().getValue() == 2) {
                if (sticker.getSavedFileUrl() != null && !TextUtils.isEmpty(sticker.getSavedFileUrl())) {
                    //editing saved stickerPack
                    stickerImageUrl = sticker.getSavedFileUrl();
                } else {
                    stickerImageUrl = sticker.getActualFileUri();
                }
            } else {
                stickerImageUrl = sticker.getActualFileUri();
            }

            bundle.putString(AppConst.STICKER_URI, stickerImageUrl);
            // The editor receives the working pack's identifier. This needs a working pack to
            // exist, which is true whenever the grid shows stickers.
            bundle.putString(AppConst.STICKER_PACK_IDENTIFIER, mViewModel.getWorkingPack().getValue().getIdentifier());
            intent.putExtras(bundle);
            startActivityForResult(intent, AppConst.REQUEST_IMAGE_EDIT);
            System.out.println("click end...................");
        } else if (action == AppConst.BTN_ACTION_DELETE) {
            //action for delete


            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.areyousure))
                    .setMessage(getString(R.string.deletesticker))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The view model removes the sticker at this grid position along with
                            // its file.
                            mViewModel.deleteStickerFile(sticker, pos);

                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();


        }
    }


}
