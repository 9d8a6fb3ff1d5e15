/*
 * Lets the user place text and image stickers over the editor's working bitmap and then flatten
 * them into a new working bitmap. The activity-scoped ImageEditorMainViewModel feeds the current
 * bitmap into a TextAndStickerView. Two bottom sheets push their choices into that view: one for
 * typing and styling text, one for a grid of asset stickers. Leaving by back or by the apply
 * button asks whether to keep the changes. On yes, SaveStickersTask draws every banked item, and
 * onPostResult stores the result back in the view model before navigating back.
 */
package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.ui.image.edit.BitmapUtility;
import com.ralvoro.stickermaker.ui.image.edit.ImageEditorMainViewModel;
import com.ralvoro.stickermaker.util.DialogProgressIndicator;
import com.ralvoro.stickermaker.util.PublicUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Acts as the listener for TextStickerRecyclerAdapter; initView hands this fragment to the
 * adapter, so sticker taps arrive in TextStickerRecyclerAdapterListenerInteraction.
 */
public class AddTextAndStickersFragment extends Fragment implements TextStickerRecyclerAdapter.TextStickerRecyclerAdapterListener {
    private ImageEditorMainViewModel imageEditorViewModel;
    private ImageView applyBtn, mTxtBoldBtn;
    TextAndStickerView textAndStickerView;
    View view;
    LinearLayout addTextSheet;
    BottomSheetBehavior addTextSheetBehavior;

    LinearLayout addStickerSheet;
    BottomSheetBehavior addStickerSheetBehavior;

    Button addTextBtn, addStickerBtn;
    RecyclerView textStickerRecycler;
    TextStickerRecyclerAdapter textStickerRecyclerAdapter;


    private EditText mInputText;
    private ImageView mTextColorSelector;

    private SeekBar mStrokeSeekBar;
    private ImageView mStrokeColorBtn;
    /**
     * Holds the last text color applied through changeTextColor; initColorPickers replaces the
     * WHITE start value with BLACK while initView runs.
     */
    private int mTextColor = Color.WHITE;

    private InputMethodManager imm;

    private Spinner fontSpin;
    private ColorPicker mColorPicker;
    /**
     * Upper bound of the stroke seek bar, so stroke widths sent to the view range from 0 to 150.
     */
    private static final int MAX_STROKE_SIZE = 150;

    Bitmap sticker;
    Dialog di;
    /**
     * Set by the add-text button. The next non-empty edit of the input then creates a new text
     * object instead of changing the selected one, and clears the flag so later keystrokes edit
     * that new object.
     */
    boolean isAddNewTextObject = false;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.add_text_and_stickers_fragment_layout, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is keyed on the activity rather than this fragment, so the view model
        // outlives this fragment and is shared with anything else using the same activity scope.
        imageEditorViewModel = new ViewModelProvider(getActivity()).get(ImageEditorMainViewModel.class);
        // Observed with the view lifecycle, so updates stop when this view is destroyed. Each
        // non-null bitmap is loaded through Glide asynchronously, converted back to a Bitmap and
        // handed to addBitImage.
        imageEditorViewModel.getWorkingBitmap().observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                if (bitmap != null) {
                    Glide.with(getActivity())
                            .load(bitmap)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    Bitmap bit = BitmapUtility.drawableToBitmap(resource);
                                    textAndStickerView.addBitImage(bit);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                }
            }
        });
    }

    /**
     * Binds the widgets, connects both bottom sheets and the text styling controls to
     * textAndStickerView, and registers the back handler. It runs from onCreateView, before
     * onActivityCreated, so the view model is not yet available here.
     */
    private void initView(View v) {
        textAndStickerView = v.findViewById(R.id.sticker_view);
        applyBtn = v.findViewById(R.id.action_apply_btn);

        addTextSheet = v.findViewById(R.id.add_text_bottom_sheet);
        // setHideable(true) comes before setState because the behavior only accepts STATE_HIDDEN
        // on a hideable sheet.
        addTextSheetBehavior = BottomSheetBehavior.from(addTextSheet);
        addTextSheetBehavior.setHideable(true);
        addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        addStickerSheet = v.findViewById(R.id.add_sticker_bottom_sheet);
        addStickerSheetBehavior = BottomSheetBehavior.from(addStickerSheet);
        addStickerSheetBehavior.setHideable(true);
        addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        addTextBtn = v.findViewById(R.id.add_txt_btn);
        addStickerBtn = v.findViewById(R.id.add_sticker_btn);

        textStickerRecycler = v.findViewById(R.id.add_text_sticker_recycler);
        textStickerRecycler.setLayoutManager(new GridLayoutManager(getActivity(),
                PublicUtil.calculateNoOfColumns(getActivity())));
        textStickerRecyclerAdapter = new TextStickerRecyclerAdapter(getActivity(), this);
        textStickerRecycler.setAdapter(textStickerRecyclerAdapter);
        // Must run after the adapter is created, since it hands the asset list straight to
        // textStickerRecyclerAdapter.
        loadStickerAssets();

        addTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh text object: the sticker sheet closes, the text sheet opens, the
                // font returns to the first spinner entry and the inputs reset. resetAddTextSheet
                // clears the input before the flag is set, and the watcher ignores empty text
                // anyway, so no object is created until the user types.
                addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (addTextSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    addTextSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                fontSpin.setSelection(0);
                resetAddTextSheet();
                isAddNewTextObject = true;
            }
        });

        addStickerSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                System.out.println("state change of the text st sheet......" + newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        addStickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text sheet is hidden only when it is fully expanded; other states are left
                // alone.
                if (addTextSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                if (addStickerSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });

        mInputText = v.findViewById(R.id.text_input);
        mTextColorSelector = v.findViewById(R.id.text_color);

        // One picker instance serves both the text color button and the stroke color button. Which
        // setting a chosen color reaches depends on the OK listener installed by whichever button
        // was clicked last.
        mColorPicker = new ColorPicker(getActivity(), 255, 0, 0);

        textAndStickerView.setEditText(mInputText);
        mTextColorSelector.setColorFilter(mColorPicker.getColor());// Initial setting
        textAndStickerView.setTextColor(mColorPicker.getColor());// Initial setting
        mStrokeSeekBar = v.findViewById(R.id.stroke_seek_bar);
        mStrokeColorBtn = v.findViewById(R.id.stroke_color_btn);
        fontSpin = v.findViewById(R.id.font_sipn);


        textAndStickerView.setEditTextObjectListener(new TextAndStickerView.EditTextObjectListener() {
            @Override
            public void onEdit(TextAndStickerItem textAndStickerItem) {
                System.out.println("editing fom fragment.............");
                // Loads the selected item's attributes into the sheet. changeTextColor and
                // changeTxtStrokeColor also call the view's color setters, not just tint the
                // buttons.
                addTextSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Editing the selected object ends a pending add, so its text is not copied into a
                // new object.
                isAddNewTextObject = false;
                mInputText.setText(textAndStickerItem.displayTxt);
                // getFontPlace returns the spinner position that the selection listener passed to
                // setTextFont. The order of the font list therefore decides which font an existing
                // item shows here.
                fontSpin.setSelection(textAndStickerItem.getTextObjectAttributes().getFontPlace());
                // This does not reach setTextStrokeWidth, because the seek bar listener acts only
                // in onStopTrackingTouch.
                mStrokeSeekBar.setProgress(textAndStickerItem.getTextObjectAttributes().getStrokeWidth());
                changeTextColor(textAndStickerItem.getTextObjectAttributes().getTextColor());
                changeTxtStrokeColor(textAndStickerItem.getTextObjectAttributes().getStrokeColor());
            }

            @Override
            public void onDelete(TextAndStickerItem textAndStickerItem) {
                resetAddTextSheet();
                addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            }

            @Override
            public void hideTextEditor(boolean isHide) {
                // A false value leaves the sheet and its inputs as they are.
                if (isHide) {
                    resetAddTextSheet();
                    addTextSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }
            }
        });


// text stroke stuff.................

        mStrokeSeekBar.setMax(MAX_STROKE_SIZE);
        // Starts at zero; the same value is pushed to the view once the listener is attached
        // below.
        mStrokeSeekBar.setProgress(0);
        mStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only when the drag ends, so intermediate positions never reach the view.
                // The progress, 0 to 150, is passed unchanged.
                textAndStickerView.setTextStrokeWidth(seekBar.getProgress());
            }
        });
        textAndStickerView.setTextStrokeWidth(mStrokeSeekBar.getProgress());// Initial setting
        // The OK listener is reinstalled on each click because the text color button uses the same
        // picker and the same OK button.
        mStrokeColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorPicker.show();
                Button okColor = mColorPicker.findViewById(R.id.okColorButton);
                okColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTxtStrokeColor(mColorPicker.getColor());
                        mColorPicker.dismiss();
                    }
                });
            }
        });
// mTextColorSelector
        mTextColorSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorPicker.show();
                Button okColor = mColorPicker.findViewById(R.id.okColorButton);
                okColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeTextColor(mColorPicker.getColor());
                        mColorPicker.dismiss();
                    }
                });
            }
        });
        // Resets the colors to black text and red stroke, overriding the picker's initial color
        // applied a few lines above.
        initColorPickers();

// end of text stroke stuff..............
// set text change listener to update text on the image
        mInputText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Empty text, including the null set by resetAddTextSheet, is ignored, so clearing
                // the field never creates or blanks an object. Example: after the add button,
                // typing "H" creates a new object and sets it to "H"; typing "i" then only changes
                // it to "Hi".
                if (s != null && !s.toString().isEmpty()) {

                    if (isAddNewTextObject) {
                        textAndStickerView.createAddNewTextObj();
                        isAddNewTextObject = false;
                        // The new object starts with the first font entry.
                        fontSpin.setSelection(0);
                    }

                    String text = s.toString();
                    textAndStickerView.changeText(text);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        // List order is the font position stored on text items (see onEdit), so reordering entries
        // changes which font existing items report.
        ArrayList<FontHelper> items = new ArrayList<>();
        items.add(new FontHelper(
                "Arabic Letter",
                ResourcesCompat.getFont(getActivity(), R.font.arabics)));
        items.add(new FontHelper(
                "Jana Letter",
                ResourcesCompat.getFont(getActivity(), R.font.font_robotomedium)));

        items.add(new FontHelper("Arshia", ResourcesCompat.getFont(getActivity(), R.font.barshia)));

        items.add(new FontHelper("Compset", ResourcesCompat.getFont(getActivity(), R.font.bcompset)));

        items.add(new FontHelper("Davat", ResourcesCompat.getFont(getActivity(), R.font.bdavat)));

        items.add(new FontHelper("Elham", ResourcesCompat.getFont(getActivity(), R.font.belham)));

        items.add(new FontHelper("Esfehan", ResourcesCompat.getFont(getActivity(), R.font.besfhn)));

        items.add(new FontHelper("Fantezy", ResourcesCompat.getFont(getActivity(), R.font.fantezy)));

        items.add(new FontHelper("Ferdosi", ResourcesCompat.getFont(getActivity(), R.font.ferdosi)));

        items.add(new FontHelper("Jadid", ResourcesCompat.getFont(getActivity(), R.font.jadid)));

        items.add(new FontHelper("Koodak", ResourcesCompat.getFont(getActivity(), R.font.koodak)));


        setSpinnerItems(items, fontSpin);
        fontSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The typeface comes from the adapter's item. The position is passed along as
                // well, so the item can later restore its spinner selection.
                FontHelper font = (FontHelper) parent.getAdapter().getItem(position);
                textAndStickerView.setTextFont(position, font.getTypeface());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

//action for apply changes
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply goes through the same back path, so it also shows the keep-changes dialog
                // handled by the callback below.
                PublicUtil.dismissKeyboard(getActivity());
                requireActivity().onBackPressed();
            }
        });
        // Enabled from the start, so every back press while this view exists is caught here. Both
        // answers disable the callback first, so the following back press leaves the fragment
        // instead of reopening the dialog.
        final OnBackPressedCallback backPressed = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(getString(R.string.applychanges))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On yes, the callback is disabled and a progress dialog is shown.
                                // SaveStickersTask then draws all items; navigation waits for
                                // onPostResult.
                                setEnabled(false);
                                DialogProgressIndicator dialogProgressIndicator = new DialogProgressIndicator(getActivity(),
                                        false);
                                di = dialogProgressIndicator.getDialog();
                                di.show();
                                new SaveStickersTask(getActivity(), textAndStickerView).execute();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setEnabled(false);
                                requireActivity().onBackPressed();
                            }
                        }).show();
            }
        };
        final OnBackPressedDispatcher onBackPressedDispatcher =
                requireActivity().getOnBackPressedDispatcher();
        // Registered with the view lifecycle owner, so the callback is removed when this view is
        // destroyed.
        onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), backPressed);


    }

    /**
     * Flattens the bank of items using the matrix supplied by StickerTask and passes the result to
     * onPostResult. It reads textAndStickerView through the enclosing fragment rather than the
     * view given to its constructor.
     */
    private final class SaveStickersTask extends StickerTask {
        public SaveStickersTask(final Context context,
                                final TextAndStickerView view) {
            super(context, view);
        }

        @Override
        public void handleImage(final Canvas canvas, final Matrix m) {
            // LinkedHashMap iterates in insertion order, so items are drawn in the order they were
            // put into the bank, later ones on top.
            LinkedHashMap<Integer, TextAndStickerItem> bank = textAndStickerView.getBank();

            for (Integer i : bank.keySet()) {
                TextAndStickerItem item = bank.get(i);

                // Image items are drawn with their own matrix joined to m; this changes the
                // item's stored matrix, so a second pass would apply m twice.
                if (item.getObjType() == TextAndStickerItem.OBJ_IMAGE) {
                    item.matrix.postConcat(m);
                    canvas.drawBitmap(item.bitmap, item.matrix, null);
                } else {

                    // Text is drawn under only the translation and scale values read from the
                    // matrix. Example: for a scale of 0.5 and a translation of (12.7, 40.2), the
                    // int casts give a canvas shift of (12, 40) and a scale of 0.5.
                    float[] f = new float[9];
                    m.getValues(f);

                    int dx = (int) f[Matrix.MTRANS_X];
                    int dy = (int) f[Matrix.MTRANS_Y];

                    float scaleX = f[Matrix.MSCALE_X];
                    float scaleY = f[Matrix.MSCALE_Y];

                    // save and restore keep this translate and scale from carrying over to the
                    // next item.
                    canvas.save();
                    canvas.translate(dx, dy);
                    canvas.scale(scaleX, scaleY);

                    item.drawText(canvas, item.layout_x, item.layout_y, item.textScale, item.rotateAngle);

                    canvas.restore();
                }
            }
        }


        @Override
        public void onPostResult(final Bitmap result) {
            // Clears the overlay and stores the result in the shared view model, then closes the
            // progress dialog and navigates back. The back callback was disabled on yes, so this
            // press leaves the fragment.
            textAndStickerView.clear();
            imageEditorViewModel.setWorkingBitmap(result);
            di.dismiss();
            requireActivity().onBackPressed();
        }

    }

    /**
     * Collects asset paths from folders type1 through type8, since the loop stops before 9. Each
     * entry becomes "typeN/name"; for example, a file a.png in type3 gives "type3/a.png". A folder
     * whose listing throws is skipped and the rest still load.
     */
    private void loadStickerAssets() {
        ArrayList<String> allStickers = new ArrayList<>();

        for (int i = 1; i < 9; i++) {
            System.out.println("loading text stickers......." + i);
            try {
                String[] filesAll = getActivity().getAssets().list("type" + i);
                ArrayList<String> files = new ArrayList<String>(Arrays.asList(filesAll));
                for (String path : files) {
                    allStickers.add("type" + i + "/" + path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println("setting the sticker to recycler......size.." + allStickers.size());
        textStickerRecyclerAdapter.setStickerList(allStickers);

    }

    /**
     * Returns the text sheet to its defaults. The null text passes through the watcher as empty
     * and is ignored, so the current object keeps its text.
     */
    private void resetAddTextSheet() {
        initColorPickers();
        mStrokeSeekBar.setProgress(0);
        mInputText.setText(null);
    }

    /**
     * Both colors also go to textAndStickerView, so this resets the view's current text and stroke
     * colors, not only the buttons.
     */
    private void initColorPickers() {
        mTextColorSelector.setColorFilter(Color.BLACK);// Initial setting
        mTextColorSelector.setColorFilter(Color.RED);// Initial setting
        changeTextColor(Color.BLACK);
        changeTxtStrokeColor(Color.RED);
    }

    /**
     * Keeps the button tint and the view's stroke color matching by updating both together.
     */
    private void changeTxtStrokeColor(int color) {
        System.out.println("st color.........................." + color);
        mStrokeColorBtn.setColorFilter(color);
        textAndStickerView.setTxtStrokeColor(color);
    }

    private void changeTextColor(int color) {
        mTextColor = color;
        mTextColorSelector.setColorFilter(mTextColor);
        textAndStickerView.setTextColor(mTextColor);

    }

    /**
     * Each spinner row shows the font's hint in its own typeface through FontSpinnerAdapter.
     */
    private void setSpinnerItems(ArrayList<FontHelper> items, Spinner spinner) {
        FontSpinnerAdapter spinnerAdapter = new FontSpinnerAdapter(getActivity(),
                R.layout.font_spinner_listitems_layout, items);

        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void TextStickerRecyclerAdapterListenerInteraction(String path) {
        // Called by the adapter with a sticker path. Glide loads it asynchronously, so the sheet
        // drops to half height at once and the sticker appears in the view when loading finishes.
        Glide.with(getActivity())
                .load(path)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bit = BitmapUtility.drawableToBitmap(resource);
                        textAndStickerView.addBitImage(bit);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        addStickerSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }
}
