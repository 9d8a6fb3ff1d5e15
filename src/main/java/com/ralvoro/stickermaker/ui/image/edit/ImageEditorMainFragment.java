/*
 * Runs the sticker image editing screen. It binds the toggle buttons, the gesture frame's zoom and
 * rotation, the undo, redo, reset and sweep buttons, the eraser size slider and the save and back
 * dialogs to an ImageEditView. State is shared with an activity-scoped ImageEditorMainViewModel:
 * the image URI it holds is loaded through Glide into the edit view. Before going to the crop or
 * text-and-sticker screens, the working bitmap and the undo and redo stacks are copied into the
 * view model, and its observers hand them back to the view. Changing the edit action, or leaving
 * for the text step, first checks for unapplied free-cut points or erase paths and asks whether to
 * apply them.
 */
package com.ralvoro.stickermaker.ui.image.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.models.AdsVisibility;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;
import com.ralvoro.stickermaker.util.IndicatorsUtil;
import com.ralvoro.stickermaker.util.PublicUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayDeque;

public class ImageEditorMainFragment extends Fragment {

    /**
     * Upper zoom limit given to the gesture controller in activateGestureView.
     */
    private static final float MAX_ZOOM = 4f;
    /**
     * Maximum value of the eraser size slider, which is passed straight to the edit view as the
     * stroke width.
     */
    private static final int MAX_ERASER_SIZE = 150;
    /**
     * Marker for the pending add-text step. It is stored in nextAction and sent through the view
     * model's apply-complete state, and the observer compares it before navigating.
     */
    private static final int ACTION_ADD_STICKER_TEXT = 7;

    private ImageEditorMainViewModel mViewModel;

    private MaterialButtonToggleGroup mEditActionBtnGroup;
    private CropImageView cropImageView;
    private ImageView mUndoImgBtn;
    private ImageView mRedoImgBtn;
    private ImageView mResetSrcImgBtn;
    private ImageView mSweepFabBtn;
    /**
     * Last rotation reported by the gesture controller, or null until the first state change. It
     * is passed with each free-cut or erase apply.
     */
    private Float mGestureRotation;
    private GestureFrameLayout mGestureView;
    /**
     * Follow-up to run once pending edits are applied; null when there is none.
     */
    private Integer nextAction;

    private ImageView saveBtn;
    private LinearLayout mEraseSizeBarHolder;
    private SeekBar mEraseSizeBar;
    private InterstitialAd mInterstitialAd;
    /**
     * True while a save is in progress, so the working-bitmap observer stops pushing bitmaps back
     * into the edit view.
     */
    private boolean isSaveAndGoBackStatus = false;


    public static ImageEditorMainFragment newInstance() {
        return new ImageEditorMainFragment();
    }
    boolean isZooming = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("ImageEditorMainFragment.onCreate");
    }
    View view;
    MutableLiveData<Integer> editActionMutable;

    ImageEditView imageEditView;
    MaterialButton freeCutBtn,eraseBtn,cropBtn;
    Button addTxtAndStickersBtn;
    ImageView actionApplyBtn;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs here, before onActivityCreated creates mViewModel, so its listeners touch
        // the view model only when the user interacts.
        view = inflater.inflate(R.layout.image_editor_main_fragment, container, false);
        initView(view);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the crop and text fragments in the same activity get the same
        // view model instance and the shared bitmap and history.
        mViewModel = new ViewModelProvider(getActivity()).get(ImageEditorMainViewModel.class);

        mViewModel.getImageUri().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {

                if (s != null) {
                    // Each new non-null URI reloads the source image, for example when the view is
                    // recreated after returning from another screen.
                    setEditingImg(s);
                }

            }
        });

        mViewModel.getWorkingBitmap().observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {

                if (bitmap != null) {
                    System.out.println("working bit change............................" + isSaveAndGoBackStatus);


                    // While saving, the bitmap this fragment just posted is not fed back into the
                    // view it came from.
                    if (!isSaveAndGoBackStatus) {
                        imageEditView.setWorkingBitmap(bitmap);
                    }
                }
            }
        });

        mViewModel.getUndoStateObjs().observe(getViewLifecycleOwner(), new Observer<ArrayDeque<EditStateObj>>() {
            @Override
            public void onChanged(ArrayDeque<EditStateObj> undoEditStateObjs) {
                if (undoEditStateObjs != null) {
                    // Restores the undo history that storeHistoryStates saved before navigating
                    // away.
                    imageEditView.setUndoStateObjs(undoEditStateObjs);
                }
            }
        });

        mViewModel.getRedoStateObjs().observe(getViewLifecycleOwner(), new Observer<ArrayDeque<EditStateObj>>() {
            @Override
            public void onChanged(ArrayDeque<EditStateObj> editStateObjArrayDeque) {

                if (editStateObjArrayDeque != null) {

                    // For any non-null redo value, the view gets a new empty deque, not the
                    // observed one.
                    imageEditView.setRedoStateObjs(new ArrayDeque<>());
                }
            }
        });


        mViewModel.getAdsVisibilityType().observe(getViewLifecycleOwner(), new Observer<AdsVisibility>() {
            @Override
            public void onChanged(AdsVisibility adsVisibility) {

                // Interstitial ads are loaded only when no visibility type has been set.
                if (adsVisibility == null) {
                    loadInterstitialAds();
                }
            }
        });

        mViewModel.applyActionCompleteState.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {


                // Only a pending add-text step acts on this signal; other completed applies leave
                // the screen as it is.
                if (integer != null && nextAction != null && nextAction == ACTION_ADD_STICKER_TEXT) {
                    System.out.println("ACTION_ADD_STICKER_TEXT.............");
                    // Cleared first, so a repeat of the same value does not navigate twice.
                    nextAction = null;
                    mViewModel.setWorkingBitmap(imageEditView.getWorkingBitmap());
                    storeHistoryStates();
                    NavController navController = Navigation.findNavController(mEditActionBtnGroup);
                    navController.navigate(R.id.action_imageEditorMainFragment_to_addTextAndStickersFragment);
                }
            }
        });
    }


    /**
     * Loads an interstitial with the unit id from resources. Only loadAd is called here, and
     * nothing here shows the ad.
     */
    private void loadInterstitialAds() {

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    private ConstraintLayout unReBtnHolder;

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        // Holds the selected edit action. Its observer below forwards each change to setEditAction
        // and shows the eraser slider.
        editActionMutable = new MutableLiveData<>();
        unReBtnHolder = view.findViewById(R.id.un_re_btn_holder);
        mUndoImgBtn = view.findViewById(R.id.undo_card);
        mRedoImgBtn = view.findViewById(R.id.redo_card);
        mSweepFabBtn = view.findViewById(R.id.sweep_fab);
        addTxtAndStickersBtn = view.findViewById(R.id.add_txt_btn);
        mResetSrcImgBtn = view.findViewById(R.id.reset_btn);
        saveBtn = view.findViewById(R.id.save_btn);
        imageEditView = view.findViewById(R.id.free_hand_img);
        mEditActionBtnGroup = view.findViewById(R.id.edit_action_btn_group);
        freeCutBtn = view.findViewById(R.id.free_cut_btn);
        eraseBtn = view.findViewById(R.id.erase_btn);
        cropBtn = view.findViewById(R.id.crop_btn);
        mGestureView = view.findViewById(R.id.gesture_view);
        actionApplyBtn = view.findViewById(R.id.action_apply_btn);
        mEraseSizeBarHolder = view.findViewById(R.id.erase_size_bar_holder);
        mEraseSizeBar = view.findViewById(R.id.erase_size_bar);

        // Hidden at start because the default action is free cut; the observer shows it for erase.
        mEraseSizeBarHolder.setVisibility(View.INVISIBLE);
        // Keeps free cut, erase and crop mutually exclusive, so checking one unchecks the others.
        mEditActionBtnGroup.setSingleSelection(true);


        // The tag records the last seen visibility of the apply button, and the layout listener
        // keeps it in step.
        actionApplyBtn.setTag(actionApplyBtn.getVisibility());

        actionApplyBtn.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int visibility = actionApplyBtn.getVisibility();
                        if (actionApplyBtn.getVisibility()==View.VISIBLE)
                        {
                            System.out.println("apply visible..........");
                        }
                        else
                        {
                            System.out.println("Apply invisible..........");
                        }

                        // The tag is compared after unboxing to int, and is rewritten only when
                        // the visibility has changed since the last layout pass.
                        if ((Integer) actionApplyBtn.getTag() != visibility) {

                            actionApplyBtn.setTag(actionApplyBtn.getVisibility());
                        }
                    }
                }
        );


        mEraseSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The width is applied only when the drag ends, so a drag from 50 to 120 updates
                // the view once, with 120.
                imageEditView.setEraseStrokeWidth(seekBar.getProgress());
            }
        });
        addTxtAndStickersBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Set before the check, so whichever path finishes the pending work, the
                        // apply-complete observer knows to go on to the text screen.
                        nextAction = ACTION_ADD_STICKER_TEXT;
                        isPreviousActionNeedToApply();
                    }
                }
        );
        mEditActionBtnGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

                if (isChecked) {
                    if (checkedId == freeCutBtn.getId()) {

                        // Routing through the LiveData runs setEditAction, which may ask to apply
                        // the previous action's work first.
                        editActionMutable.setValue(ImageEditView.ACTION_FREE_CUT);
                        actionApplyBtn.setVisibility(View.VISIBLE);
                        unReBtnHolder.setVisibility(View.VISIBLE);

                    } else if (checkedId == eraseBtn.getId()) {
                        editActionMutable.setValue(ImageEditView.ACTION_ERASE);
                        actionApplyBtn.setVisibility(View.VISIBLE);
                        unReBtnHolder.setVisibility(View.VISIBLE);


                    } else if (checkedId == cropBtn.getId()) {
                        // Coming back from the crop screen re-checks the crop button. Here that
                        // selection is redirected to free cut and the flag cleared instead of
                        // navigating again.
                        if (mViewModel.isBackFromCropFragment) {
                            mEditActionBtnGroup.check(freeCutBtn.getId());
                            mViewModel.isBackFromCropFragment = false;
                        } else {
                            // The bitmap and history are handed to the shared view model so the
                            // crop screen and a later return here see the current edit.
                            mViewModel.setWorkingBitmap(imageEditView.getWorkingBitmap());
                            storeHistoryStates();
                            NavHostFragment.findNavController(ImageEditorMainFragment.this).navigate(R.id.action_imageEditorMainFragment_to_cropFragment);
                        }

                    }
                } else if (mEditActionBtnGroup.getCheckedButtonId() == -1) {
                    actionApplyBtn.setVisibility(View.GONE);
                    unReBtnHolder.setVisibility(View.GONE);

                }
            }
        });

        editActionMutable.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer editAction) {
                // Runs once the view lifecycle is started, since LiveData delivers only to active
                // observers; the default set in initialSettings arrives then.
                if (editAction != null && imageEditView != null) {

                    setEditAction(editAction);
                    if (editAction == ImageEditView.ACTION_ERASE) {

                        mEraseSizeBarHolder.setVisibility(View.VISIBLE);

                    } else {

                        mEraseSizeBarHolder.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        actionApplyBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no action set, 0 matches neither branch and the tap does nothing.
                        int action = 0;
                        if (editActionMutable.getValue() != null) {

                            action = editActionMutable.getValue();
                        }

                        if (action == ImageEditView.ACTION_FREE_CUT) {

                            mViewModel.freeCropTheImage(getActivity(), imageEditView, mGestureRotation);
                            // After the view model applies the cut, the zoom, pan and rotation go
                            // back to their defaults.
                            mGestureView.getController().resetState();
                        } else if (action == ImageEditView.ACTION_ERASE) {
                            mViewModel.eraseTheImage(getActivity(), imageEditView, mGestureRotation);
                            mGestureView.getController().resetState();

                        }
                    }
                }
        );

        mGestureView.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                System.out.println("zoom change....." + state.toString());
                System.out.println("rotation from state change......" + mGestureView.getRotation());
                // Rotation is kept for the next apply, and the zoom goes to the edit view so it
                // can scale with the current magnification.
                mGestureRotation = state.getRotation();
                imageEditView.setZoomSize(state.getZoom());
            }

            @Override
            public void onStateReset(State oldState, State newState) {

            }
        });

        mUndoImgBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageEditView.undo();
                    }
                }
        );

        mRedoImgBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageEditView.redo();
                    }
                }
        );

        mResetSrcImgBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageEditView.resetSrcImg();
                    }
                }
        );

        mSweepFabBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageEditView.sweepTheCanvas();
                    }
                }
        );

        saveBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicUtil.dismissKeyboard(getActivity());
                        // Yes saves and asks the view model to go back (isGoBack true); No only
                        // closes the dialog.
                        new MaterialAlertDialogBuilder(getActivity()).setTitle(getString(R.string.finishediting)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                saveImageToLocal(true);
                                dialog.dismiss();

                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                }
        );

        imageEditView.setPointOnTheCanvasListener(
                new ImageEditView.CheckPointOnTheCanvas() {
                    @Override
                    public void changes(boolean hasPoints) {
                        if (hasPoints) {

                            mSweepFabBtn.setVisibility(View.VISIBLE);

                        } else {

                            mSweepFabBtn.setVisibility(View.GONE);
                        }
                    }
                }
        );

        // Back press asks whether to save: Yes saves as the save button does, and No finishes the
        // activity without saving.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {

                new MaterialAlertDialogBuilder(getActivity()).setTitle(getString(R.string.savechange)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveImageToLocal(true);
                        dialog.dismiss();

                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();
            }
        };

        // Tied to the view lifecycle, so the callback is removed when this fragment's view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        initialSettings();

    }


    /**
     * Decides whether the add-text step can go ahead at once or must first ask to apply pending
     * work. For free cut with no points, erase with no new erase path, or any other action, it
     * posts ACTION_ADD_STICKER_TEXT directly. Otherwise it opens the apply dialog with the current
     * action as both the current and the next action, so the editing mode stays the same.
     */
    private void isPreviousActionNeedToApply() {

        EditStateObj editStateObj = imageEditView.workingEditStateObj;

        if (imageEditView.getEditAction() == ImageEditView.ACTION_FREE_CUT) {
            if (editStateObj.getFreeCutObj().first == null || editStateObj.getFreeCutObj().first.isEmpty()) {
                mViewModel.setApplyActionCompleteState(ACTION_ADD_STICKER_TEXT);
            } else {
                applyChangeConfDialog(imageEditView.getEditAction(),imageEditView.getEditAction());
            }
        } else if (imageEditView.getEditAction() == ImageEditView.ACTION_ERASE) {

            if (editStateObj == null || !editStateObj.isNewErasePath) {

                mViewModel.setApplyActionCompleteState(ACTION_ADD_STICKER_TEXT);
            } else {

                applyChangeConfDialog(imageEditView.getEditAction(),imageEditView.getEditAction());
            }

        } else {
            mViewModel.setApplyActionCompleteState(ACTION_ADD_STICKER_TEXT);
        }
    }


    /**
     * Switches the view to a new edit action. 0, or the action already active, is set directly.
     * For another action, pending work decides: for example, free cut with points followed by a
     * tap on erase opens applyChangeConfDialog(FREE_CUT, ERASE), while free cut with no points
     * switches to erase at once.
     */
    public void setEditAction(int editAction) {

        EditStateObj editStateObj = imageEditView.workingEditStateObj;

        if (editAction == 0 || editAction == imageEditView.getEditAction()) {

            imageEditView.setAction(editAction);

        } else {

            if (imageEditView.getEditAction() == ImageEditView.ACTION_FREE_CUT) {

                if (editStateObj.getFreeCutObj().first == null || editStateObj.getFreeCutObj().first.isEmpty()) {
                    imageEditView.setAction(editAction);
                } else {
                    applyChangeConfDialog(imageEditView.getEditAction(), editAction);
                }
            } else if (imageEditView.getEditAction() == ImageEditView.ACTION_ERASE) {

                // A null state object or no new erase path means nothing is waiting to be applied.
                if (editStateObj == null || !editStateObj.isNewErasePath) {

                    imageEditView.setAction(editAction);
                } else {

                    applyChangeConfDialog(imageEditView.getEditAction(), editAction);
                }

            } else {
                imageEditView.setAction(editAction);
            }
        }
    }


    /**
     * Asks whether to apply the current action's pending work before moving to nextEditAction. Yes
     * sets the next action on the view first, then hands the view to the view model to cut or
     * erase and resets the gesture state. No leaves the view's action unchanged.
     */
    private void applyChangeConfDialog(final int currentAction, final int nextEditAction) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.applychanges)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageEditorMainFragment.this.imageEditView.setEditAction(nextEditAction);

                if (currentAction == ImageEditView.ACTION_FREE_CUT) {

                    mViewModel.freeCropTheImage(getActivity(), imageEditView, mGestureRotation);
                    mGestureView.getController().resetState();
                } else if (currentAction == ImageEditView.ACTION_ERASE) {

                    // Raised only on the erase path, before the erase is started, so the view
                    // knows this apply leads into another action.
                    ImageEditorMainFragment.this.imageEditView.isMovingToNextEditAction = true;
                    mViewModel.eraseTheImage(getActivity(), imageEditView, mGestureRotation);
                    mGestureView.getController().resetState();
                }

            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No also drops a pending add-text step, so a later apply stays on this screen.
                nextAction = null;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.show();
        // Not cancelable, so the dialog ends only through Yes or No, and nextAction is always
        // either kept for the apply or cleared.
        alertDialog.setCancelable(false);
    }


    /**
     * Saves the current result through the view model, passing isGoBack on. If the working bitmap
     * is null it falls back to the bitmap of the last undo state. If neither exists it shows an
     * error snack and clears the saving flag, so later bitmaps reach the view again.
     */
    private void saveImageToLocal(boolean isGoBack) {

        Bitmap bitmap = imageEditView.getWorkingBitmap();

        // Set before setWorkingBitmap so the observer ignores this bitmap rather than loading it
        // back into the view.
        isSaveAndGoBackStatus = true;
        mViewModel.setWorkingBitmap(bitmap);

        if (bitmap != null) {

            System.out.println("working bitmap not null and save to local......");
            mViewModel.saveImageToLocal(getActivity(), bitmap, isGoBack);
        } else {

            System.out.println("working bitmap  null ......");
            if (!imageEditView.undoStateObjs.isEmpty()) {
                // peekLast takes the tail of the deque, and the emptiness check above keeps it
                // from returning null here.
                EditStateObj editStateObj = imageEditView.undoStateObjs.peekLast();
                if (editStateObj.bitmap != null) {
                    System.out.println("working bitmap  null save last undo bitmap......");
                    mViewModel.saveImageToLocal(getActivity(), editStateObj.bitmap, isGoBack);
                } else {

                    System.out.println("working bitmap  null and undo bitmap null......");
                    isSaveAndGoBackStatus = false;
                    IndicatorsUtil.showSnack(getString(R.string.sorryedit), getActivity());
                }
            } else {

                isSaveAndGoBackStatus = false;
                IndicatorsUtil.showSnack(getString(R.string.sorryedit), getActivity());
            }
        }
    }


    /**
     * Copies both history stacks from the view into the view model so they outlast navigation; the
     * observers in onActivityCreated return them on the way back.
     */
    private void storeHistoryStates() {
        mViewModel.setUndoStateObjs(imageEditView.getUndoStateObjs());
        mViewModel.setRedoStateObjs(imageEditView.getRedoStateObjs());
    }

    /**
     * Applies the default state: gestures on, free cut selected, eraser range 0 to 150 starting at
     * 50. The width is pushed here because the slider listener fires only when a drag ends.
     */
    private void initialSettings() {

        activateGestureView();
        editActionMutable.setValue(ImageEditView.ACTION_FREE_CUT);
        mEraseSizeBar.setMax(MAX_ERASER_SIZE);
        mEraseSizeBar.setProgress(50);
        imageEditView.setEraseStrokeWidth(mEraseSizeBar.getProgress());

    }


    private void setEditingImg(String uri) {

        System.out.println("loading bitmap.....................");
        // The progress dialog is closed on load success, failure and clear.
        final Dialog progressDialog = new DialogProgressIndicator(getActivity(), false).getDialog();

        progressDialog.show();
        // Glide loads the URI asynchronously, and the drawable becomes the view's source bitmap.
        Glide.with(this)
                .load(uri)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        Bitmap loadedBitmap = BitmapUtility.drawableToBitmap(resource);
                        // Logs the bitmap size in kilobytes using integer division, for example
                        // 2,048,000 bytes logs 2000.
                        System.out.println("Bitmap Size......" + BitmapUtility.byteSizeOfBitmap(loadedBitmap) / 1024);
                        imageEditView.setSrcBitmap(loadedBitmap);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }
                });
    }

    private void activateGestureView() {

        // Enables pan, zoom, double tap and rotation, with zoom capped at MAX_ZOOM, zero
        // overscroll distance and an overzoom factor of 5.
        mGestureView.getController().getSettings().setMaxZoom(MAX_ZOOM).setDoubleTapZoom(-1f).setPanEnabled(true).setZoomEnabled(true).setDoubleTapEnabled(true).setRotationEnabled(true).setOverscrollDistance(-0f, -0f).setOverzoomFactor(5f);
    }

    private void deactivateGestureView() {
        // Disables pan, zoom and double tap; rotation and the zoom limits stay as set.
        mGestureView.getController().getSettings().setPanEnabled(false).setZoomEnabled(false).setDoubleTapEnabled(false);
    }
}
