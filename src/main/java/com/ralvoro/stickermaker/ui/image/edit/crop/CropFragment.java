/*
 * Lets the user crop the sticker editor's working bitmap and then keep or discard the crop when
 * leaving. The bitmap comes from a view model scoped to the activity, so the crop view shows what
 * the editor screens share, and a confirmed crop is written back into that same object. The apply
 * button and the system back action both lead to one back callback. That callback asks yes or no,
 * sets the view model's return flag, disables itself and then triggers back again so navigation
 * goes ahead.
 */
package com.ralvoro.stickermaker.ui.image.edit.crop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.ui.image.edit.ImageEditorMainViewModel;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropFragment extends Fragment {
    View view;
    private CropImageView mCropImageView;
    private ImageView applyFab;
    /**
     * Obtained in onActivityCreated; the dialog handlers read it, so they rely on that having run
     * first.
     */
    private ImageEditorMainViewModel imageEditorViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Crop frag on create..........");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_crop, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageEditorViewModel = new ViewModelProvider(getActivity()).get(ImageEditorMainViewModel.class);
        // Observed with the view's lifecycle so updates stop with the view; a null bitmap is
        // ignored and the crop view keeps its current image.
        imageEditorViewModel.getWorkingBitmap().observe(getViewLifecycleOwner(), bitmap -> {
            if (bitmap != null) {
                mCropImageView.setImageBitmap(bitmap);
            }
        });
    }

    private void initView(View view) {
        mCropImageView = view.findViewById(R.id.crop_image_view);
        applyFab = view.findViewById(R.id.apply_fab);
        applyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through back handling rather than saving here, so applying shows the same
                // confirmation dialog as the back button.
                requireActivity().onBackPressed();
            }
        });
        setupBackPress();
    }

    private void setupBackPress() {
        // Enabled from the start, so every back press while the view is alive opens the dialog
        // instead of leaving.
        OnBackPressedCallback callback = new OnBackPressedCallback(true ) {
            @Override
            public void handleOnBackPressed() {
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.applychanges));

                materialAlertDialogBuilder
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Disabled before the back call below, otherwise that call would
                                // reach this callback again and reopen the dialog.
                                setEnabled(false);
                                Dialog dialog = new DialogProgressIndicator(getActivity(), false).getDialog();
                                dialog.show();
                                // The crop is computed on the main thread, between showing and
                                // dismissing the progress dialog.
                                Bitmap croppedBitmap = mCropImageView.getCroppedImage();
                                imageEditorViewModel.setWorkingBitmap(croppedBitmap);
                                imageEditorViewModel.isBackFromCropFragment = true;
                                dialog.dismiss();
                                requireActivity().onBackPressed();

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                System.out.println("going back...");
                                // Declining leaves the working bitmap unchanged but still sets the
                                // flag, as the Yes branch does.
                                imageEditorViewModel.isBackFromCropFragment = true;
                                setEnabled(false);
                                requireActivity().onBackPressed();
                            }
                        }).show();

            }
        };

        // Tied to the view lifecycle owner, so the callback is removed when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        System.out.println("on Destroy crop Frag");
    }
}
