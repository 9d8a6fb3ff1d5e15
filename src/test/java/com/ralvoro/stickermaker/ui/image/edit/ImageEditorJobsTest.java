/*
 * Robolectric tests that start ImageEditorMainActivity with a generated four-colour PNG and a pack
 * identifier, then drive the editor as a user would, through toggle-group checks, clicks,
 * synthetic touch events and answers to AlertDialogs. Each test reads its outcome from one or more
 * of the ImageEditView's working bitmap and undo list, the navigation controller's current
 * destination, the sticker view's item bank and the activity's result. Native graphics mode makes
 * drawing and getPixel real, and frame() draws the whole window so that work done while drawing
 * happens between steps. Every helper shares the fields activity and editView, so tests that leave
 * the editor screen and come back look editView up again before using onView, drag or apply.
 */
package com.ralvoro.stickermaker.ui.image.edit;

import static com.ralvoro.stickermaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.TestSupport;
import com.ralvoro.stickermaker.ui.image.edit.add.text_stickers.TextAndStickerItem;
import com.ralvoro.stickermaker.ui.image.edit.add.text_stickers.TextAndStickerView;
import com.ralvoro.stickermaker.util.AppConst;
import com.ralvoro.stickermaker.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image editor's jobs, run from ImageEditorMainActivity started as the create screen starts it.
 * The picture has four opaque quadrants: red, green / yellow, blue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorJobsTest {
    /**
     * Sent as the pack extra; the save test expects the file inside stickerSaveLocation plus this
     * folder name, and the back test checks that the folder was never made.
     */
    private static final String PACK = "nlp4pfl0ymysko32werk";
    private ImageEditorMainActivity activity;
    /**
     * The editor's drawing view; it is replaced by a fresh lookup whenever a test returns to the
     * editor destination.
     */
    private ImageEditView editView;

    @Before
    public void startTheEditor() throws IOException {
        start("file://" + quadrants().getPath());
        // The picture is not ready when setup() returns, so every test starts only once a working
        // bitmap exists.
        waitFor("the picture", () -> editView.getWorkingBitmap() != null);
        frame();
    }

    @After
    public void resetSingletons() {
        TestSupport.resetSingletons();
    }

    private void start(String uri) {
        // Built with the same two extras the create screen passes: the picture's URI and the pack
        // identifier.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorMainActivity.class)
                .putExtra(AppConst.STICKER_URI, uri)
                .putExtra(AppConst.STICKER_PACK_IDENTIFIER, PACK);
        // setup() takes the activity through create, start, resume and visible, so its layout and
        // fragments exist before findViewById.
        activity = Robolectric.buildActivity(ImageEditorMainActivity.class, intent).setup().get();
        editView = activity.findViewById(R.id.free_hand_img);
    }

    // ---- the jobs ----

    @Test
    public void loadFitsThePictureAndStartsInFreeCut() {
        Bitmap working = editView.getWorkingBitmap();
        // The 200x200 picture is scaled to a square whose side is the smaller view dimension; a
        // 320x400 view would give 320x320.
        assertEquals(Math.min(editView.getWidth(), editView.getHeight()), working.getWidth());
        assertEquals(working.getWidth(), working.getHeight());
        // Red near the top-left and blue near the bottom-right show the quadrants keep their
        // places after scaling.
        assertEquals(Color.RED, working.getPixel(10, 10));
        assertEquals(Color.BLUE, working.getPixel(working.getWidth() - 10, working.getHeight() - 10));
        assertEquals(ImageEditView.ACTION_FREE_CUT, editView.getEditAction());
        SeekBar eraseSize = activity.findViewById(R.id.erase_size_bar);
        // The erase size starts at 50 of 150, and its bar stays hidden until erase is chosen.
        assertEquals(50, eraseSize.getProgress());
        assertEquals(150, eraseSize.getMax());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.erase_size_bar_holder).getVisibility());
    }

    @Test
    public void freeCutKeepsOnlyTheInsideOfTheOutline() {
        // Drawing the outline adds one undo entry and applying it adds a second, both counted from
        // this baseline.
        int undoBefore = editView.getUndoStateObjs().size();
        // a square inside the blue quadrant
        outline(0.6f, 0.6f, 0.9f, 0.9f);
        frame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sweep_fab).getVisibility());
        assertEquals(undoBefore + 1, editView.getUndoStateObjs().size());
        // No to add text's prompt to apply first: the apply below stays in the editor
        activity.findViewById(R.id.add_txt_btn).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);

        apply();
        assertEquals(R.id.imageEditorMainFragment, destination());
        Bitmap cut = editView.getWorkingBitmap();
        // onlyColours ignores pixels that are not fully opaque, so the transparent area left by
        // the cut passes.
        assertTrue("only blue is left", onlyColours(cut, Color.BLUE));
        // The outline lies between 0.6 and 0.9 of the picture, so a blue centre means the kept
        // square fills the middle of the result rather than staying where it was.
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(undoBefore + 2, editView.getUndoStateObjs().size());
        assertEquals(View.GONE, activity.findViewById(R.id.sweep_fab).getVisibility());
    }

    @Test
    public void sweepClearsTheOutline() {
        outline(0.6f, 0.6f, 0.9f, 0.9f);
        frame();
        activity.findViewById(R.id.sweep_fab).performClick();
        frame();
        assertEquals(View.GONE, activity.findViewById(R.id.sweep_fab).getVisibility());
        // The first member of the free-cut pair holds the outline path, which sweep empties.
        assertTrue(editView.workingEditStateObj.getFreeCutObj().first.isEmpty());
    }

    @Test
    public void eraseMakesTheStrokeTransparent() {
        check(R.id.erase_btn);
        assertEquals(ImageEditView.ACTION_ERASE, editView.getEditAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.erase_size_bar_holder).getVisibility());
        SeekBar eraseSize = activity.findViewById(R.id.erase_size_bar);
        // setProgress alone reports only a progress change that did not come from the user, so the
        // stop-tracking call is made by hand to pass size 40 on as a finished drag would.
        eraseSize.setProgress(40);
        shadowOf(eraseSize).getOnSeekBarChangeListener().onStopTrackingTouch(eraseSize);

        // a horizontal stroke across the middle of the picture
        stroke(0.0f, 0.5f, 1.0f, 0.5f);
        apply();
        Bitmap erased = editView.getWorkingBitmap();
        // The stroke runs along this row, so it is cleared at both a quarter and three quarters of
        // the width, while rows 5 pixels from the top and bottom edges stay coloured.
        int mid = erased.getHeight() / 2;
        assertEquals(Color.TRANSPARENT, erased.getPixel(erased.getWidth() / 4, mid));
        assertEquals(Color.TRANSPARENT, erased.getPixel(erased.getWidth() * 3 / 4, mid));
        assertEquals(Color.RED, erased.getPixel(erased.getWidth() / 4, 5));
        assertEquals(Color.BLUE, erased.getPixel(erased.getWidth() * 3 / 4, erased.getHeight() - 5));
    }

    @Test
    public void switchingActionWithUnappliedWorkAsksToApply() {
        outline(0.6f, 0.6f, 0.9f, 0.9f);
        check(R.id.erase_btn);
        // Switching with an unapplied outline asks first, and the action stays free cut until the
        // dialog is answered.
        assertEquals(activity.getString(R.string.applychanges), dialogMessage());
        assertEquals(ImageEditView.ACTION_FREE_CUT, editView.getEditAction());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Yes applies the cut in the background, so frames are drawn until only blue remains.
        waitFor("the cut", () -> frame() && onlyColours(editView.getWorkingBitmap(), Color.BLUE));
        assertEquals(ImageEditView.ACTION_ERASE, editView.getEditAction());

        stroke(0.0f, 0.5f, 1.0f, 0.5f);
        check(R.id.free_cut_btn);
        assertEquals(activity.getString(R.string.applychanges), dialogMessage());
        // No closes the prompt without switching, leaving erase selected with its stroke still
        // unapplied.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No keeps the unapplied stroke", ImageEditView.ACTION_ERASE, editView.getEditAction());
    }

    @Test
    public void undoRedoAndResetMoveThroughTheHistory() {
        outline(0.6f, 0.6f, 0.9f, 0.9f);
        apply();
        assertTrue(onlyColours(editView.getWorkingBitmap(), Color.BLUE));

        // Undo goes back to before the cut, so red returns at the top-left; redo brings the cut
        // back.
        activity.findViewById(R.id.undo_card).performClick();
        frame();
        assertEquals(Color.RED, editView.getWorkingBitmap().getPixel(10, 10));

        activity.findViewById(R.id.redo_card).performClick();
        frame();
        assertTrue(onlyColours(editView.getWorkingBitmap(), Color.BLUE));

        // Reset returns to the picture as first loaded, with both far corners coloured again.
        activity.findViewById(R.id.reset_btn).performClick();
        frame();
        Bitmap reset = editView.getWorkingBitmap();
        assertEquals(Color.RED, reset.getPixel(10, 10));
        assertEquals(Color.BLUE, reset.getPixel(reset.getWidth() - 10, reset.getHeight() - 10));
    }

    @Test
    public void cropKeepsThePartUnderTheWindow() {
        check(R.id.crop_btn);
        waitFor("the crop screen", () -> destination() == R.id.cropFragment);
        View crop = activity.findViewById(R.id.crop_image_view);
        waitFor("the crop view", () -> crop.getWidth() > 0);
        // the window starts on the whole picture, fitted in the view: drag its bottom-right corner into the red quadrant
        int side = Math.min(crop.getWidth(), crop.getHeight());
        float right = (crop.getWidth() + side) / 2f;
        float bottom = (crop.getHeight() + side) / 2f;
        touch(crop, MotionEvent.ACTION_DOWN, right, bottom);
        touch(crop, MotionEvent.ACTION_MOVE, right - side * 0.6f, bottom - side * 0.6f);
        touch(crop, MotionEvent.ACTION_UP, right - side * 0.6f, bottom - side * 0.6f);

        activity.findViewById(R.id.apply_fab).performClick();
        // Applying the crop asks for confirmation; yes returns to the editor with the cropped
        // picture.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the editor", () -> destination() == R.id.imageEditorMainFragment);
        editView = activity.findViewById(R.id.free_hand_img);
        waitFor("the cropped picture", () -> frame() && editView.getWorkingBitmap() != null
                && onlyColours(editView.getWorkingBitmap(), Color.RED));
        // After a crop the editor comes back with free cut checked again.
        assertEquals(R.id.free_cut_btn, ((MaterialButtonToggleGroup) activity.findViewById(R.id.edit_action_btn_group)).getCheckedButtonId());
    }

    @Test
    public void cropNoGoesBackUnchanged() {
        check(R.id.crop_btn);
        waitFor("the crop screen", () -> destination() == R.id.cropFragment);
        // Back on the crop screen asks whether to apply; no returns without changing the picture.
        activity.onBackPressed();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the editor", () -> destination() == R.id.imageEditorMainFragment);
        editView = activity.findViewById(R.id.free_hand_img);
        waitFor("the picture", () -> frame() && editView.getWorkingBitmap() != null);
        Bitmap working = editView.getWorkingBitmap();
        assertEquals(Color.RED, working.getPixel(10, 10));
        assertEquals(Color.BLUE, working.getPixel(working.getWidth() - 10, working.getHeight() - 10));
    }

    @Test
    public void textAndStickersAreBakedIntoThePicture() {
        TextAndStickerView stickerView = textScreenWithHi();
        // The bank is keyed by position: the picture is item 1 and the new text is item 2.
        TextAndStickerItem text = stickerView.getBank().get(2);
        assertEquals("Hi", text.displayTxt);
        // Channels 255, 0, 255 make Color.MAGENTA and 0, 255, 255 make Color.CYAN, checked below
        // against the text's attributes.
        pickColour(R.id.text_color, 255, 0, 255);
        pickColour(R.id.stroke_color_btn, 0, 255, 255);
        SeekBar strokeWidth = activity.findViewById(R.id.stroke_seek_bar);
        strokeWidth.setProgress(6);
        shadowOf(strokeWidth).getOnSeekBarChangeListener().onStopTrackingTouch(strokeWidth);
        Spinner fonts = activity.findViewById(R.id.font_sipn);
        assertEquals(11, fonts.getAdapter().getCount());
        fonts.setSelection(3);
        // The font choice reaches the text item later than setSelection, so the test waits for
        // font place 3.
        waitFor("the font", () -> text.getTextObjectAttributes().getFontPlace() == 3);
        assertEquals(Color.MAGENTA, text.getTextObjectAttributes().getTextColor());
        assertEquals(Color.CYAN, text.getTextObjectAttributes().getStrokeColor());
        assertEquals(6, text.getTextObjectAttributes().getStrokeWidth());

        // two picture stickers from the sticker sheet: the first is turned and kept, the second moved and deleted
        activity.findViewById(R.id.add_sticker_btn).performClick();
        RecyclerView sheet = activity.findViewById(R.id.add_text_sticker_recycler);
        // The sticker sheet has 8 entries; its first two are clicked, each adding one bank item,
        // keys 3 and 4.
        assertEquals(8, sheet.getAdapter().getItemCount());
        for (int position = 0; position < 2; position++) {
            int items = stickerView.getBank().size();
            int p = position;
            // Rows are bound by the RecyclerView's layout, so each holder is waited for before it
            // is clicked.
            waitFor("sticker " + p, () -> sheet.findViewHolderForAdapterPosition(p) != null);
            sheet.findViewHolderForAdapterPosition(p).itemView.performClick();
            waitFor("the sticker item", () -> stickerView.getBank().size() == items + 1);
            frame();
        }
        TextAndStickerItem kept = stickerView.getBank().get(3);
        TextAndStickerItem removed = stickerView.getBank().get(4);
        float startX = removed.dstRect.centerX();
        touch(stickerView, MotionEvent.ACTION_DOWN, startX, removed.dstRect.centerY());
        // The finger moves 90 left and 120 up; the sticker's centre follows it.
        touch(stickerView, MotionEvent.ACTION_MOVE, startX - 90, removed.dstRect.centerY() - 120);
        touch(stickerView, MotionEvent.ACTION_UP, startX - 90, removed.dstRect.centerY() - 120);
        frame();
        // the last item under the finger is the one that moves: the second sticker
        assertEquals(startX - 90, removed.dstRect.centerX(), 0.5f);
        // A tap on the delete handle removes the item from the bank.
        touch(stickerView, MotionEvent.ACTION_DOWN, removed.detectDeleteRect.centerX(), removed.detectDeleteRect.centerY());
        touch(stickerView, MotionEvent.ACTION_UP, removed.detectDeleteRect.centerX(), removed.detectDeleteRect.centerY());
        frame();
        assertFalse(stickerView.getBank().containsValue(removed));
        float rotateX = kept.detectRotateRect.centerX();
        float rotateY = kept.detectRotateRect.centerY();
        // Dragging the rotate handle 40 left and 40 down turns the kept sticker by more than one
        // degree.
        touch(stickerView, MotionEvent.ACTION_DOWN, rotateX, rotateY);
        touch(stickerView, MotionEvent.ACTION_MOVE, rotateX - 40, rotateY + 40);
        touch(stickerView, MotionEvent.ACTION_UP, rotateX - 40, rotateY + 40);
        assertNotEquals(0f, kept.rotateAngle, 1f);

        activity.findViewById(R.id.action_apply_btn).performClick();
        assertEquals(activity.getString(R.string.applychanges), dialogTitle());
        // Yes bakes every remaining item into the picture and returns to the editor.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the editor", () -> destination() == R.id.imageEditorMainFragment);
        editView = activity.findViewById(R.id.free_hand_img);
        // The baked picture must hold the text's magenta fill and cyan stroke, the colour
        // 0xFFF44336 expected from the kept sticker and the red of the picture itself.
        waitFor("the baked picture", () -> frame() && editView.getWorkingBitmap() != null
                && count(editView.getWorkingBitmap(), Color.MAGENTA) > 0 && count(editView.getWorkingBitmap(), Color.CYAN) > 0
                && count(editView.getWorkingBitmap(), 0xFFF44336) > 0 && count(editView.getWorkingBitmap(), Color.RED) > 0);
        assertEquals("the deleted sticker is not baked", 0, count(editView.getWorkingBitmap(), 0xFF2196F3));
    }

    @Test
    public void editingATextKeepsItInPlace() {
        TextAndStickerView stickerView = textScreenWithHi();
        TextAndStickerItem text = stickerView.getBank().get(2);
        frame();

        // turning and scaling by the handle keeps the text's centre
        float centerX = text.mHelpBoxRect.centerX();
        float centerY = text.mHelpBoxRect.centerY();
        float rotateX = text.detectRotateRect.centerX();
        float rotateY = text.detectRotateRect.centerY();
        touch(stickerView, MotionEvent.ACTION_DOWN, rotateX, rotateY);
        touch(stickerView, MotionEvent.ACTION_MOVE, rotateX - 40, rotateY + 40);
        touch(stickerView, MotionEvent.ACTION_UP, rotateX - 40, rotateY + 40);
        frame();
        assertNotEquals(0f, text.rotateAngle, 1f);
        assertEquals(centerX, text.mHelpBoxRect.centerX(), 1f);
        assertEquals(centerY, text.mHelpBoxRect.centerY(), 1f);

        // add text, type nothing, then pick the text to edit: no second text is made
        activity.findViewById(R.id.add_txt_btn).performClick();
        touch(stickerView, MotionEvent.ACTION_DOWN, text.detectEditRect.centerX(), text.detectEditRect.centerY());
        touch(stickerView, MotionEvent.ACTION_UP, text.detectEditRect.centerX(), text.detectEditRect.centerY());
        assertEquals("Hi", ((EditText) activity.findViewById(R.id.text_input)).getText().toString());
        assertEquals(2, stickerView.getBank().size());
    }

    /** Opens the text and sticker screen and adds the text "Hi", the view's second item. */
    private TextAndStickerView textScreenWithHi() {
        // From the editor, add text opens the text and sticker screen; no prompt appears since
        // nothing is unapplied yet.
        activity.findViewById(R.id.add_txt_btn).performClick();
        waitFor("the text and sticker screen", () -> destination() == R.id.addTextAndStickersFragment);
        TextAndStickerView stickerView = activity.findViewById(R.id.sticker_view);
        waitFor("the picture as an item", () -> stickerView.getBank().size() == 1);
        // On the text screen the same button starts a new text, and setting the input fills it in.
        activity.findViewById(R.id.add_txt_btn).performClick();
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hi");
        return stickerView;
    }

    private void pickColour(int buttonId, int red, int green, int blue) {
        activity.findViewById(buttonId).performClick();
        // The colour picker is the latest dialog; its three seek bars set red, green and blue, and
        // OK closes it.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.red_seek_bar)).setProgress(red);
        ((SeekBar) picker.findViewById(R.id.green_seek_bar)).setProgress(green);
        ((SeekBar) picker.findViewById(R.id.blue_seek_bar)).setProgress(blue);
        picker.findViewById(R.id.okColorButton).performClick();
        assertFalse(picker.isShowing());
    }

    /**
     * Counts pixels equal to the colour in all four channels, scanning every pixel.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void finishingEditingSavesA512WebpAndReturnsIt() {
        // Finishing asks for confirmation; yes saves and finishes the activity with RESULT_OK.
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(activity.getString(R.string.finishediting), dialogTitle());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the result", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String name = result.getStringExtra(AppConst.STICKER_NAME);
        File saved = new File(result.getStringExtra(AppConst.STICKER_SAVED_LOCATION));
        // The saved file lies in the pack's folder under the name passed back in the result.
        assertEquals(new File(FileUtils.stickerSaveLocation(activity) + PACK, name), saved);
        assertTrue(name.endsWith(".webp"));
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // Whatever size the view is, the output is 512x512, and (500, 500) falls in the blue
        // bottom-right quadrant.
        assertEquals(512, file.getWidth());
        assertEquals(512, file.getHeight());
        assertEquals(Color.BLUE, file.getPixel(500, 500));
    }

    @Test
    public void backWithoutSavingFinishesWithoutAFile() {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.savechange), dialogTitle());
        // No to saving finishes the activity with no result intent and writes no folder.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(new File(FileUtils.stickerSaveLocation(activity) + PACK).exists());
    }

    @Test
    public void savingWithNothingLoadedSaysSo() {
        // A picture that does not exist leaves no working bitmap, so saving shows the sorryedit
        // snackbar and the activity stays open.
        start("file:///no/such/picture.png");
        TestSupport.settle(300);
        activity.findViewById(R.id.save_btn).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.sorryedit), snack.getText().toString());
        assertFalse(activity.isFinishing());
    }

    // ---- driving the editor ----

    /** A 200x200 picture of four opaque quadrants. */
    private static File quadrants() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE};
        Paint paint = new Paint();
        // i % 2 picks the column and i / 2 the row: 0 is red at (0, 0), 1 green at (100, 0), 2
        // yellow at (0, 100), 3 blue at (100, 100).
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 100, i / 2 * 100, i % 2 * 100 + 100, i / 2 * 100 + 100, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quadrants.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded picture keeps these exact colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the window once, as a frame on the screen would; true, for use in conditions. */
    boolean frame() {
        View root = activity.getWindow().getDecorView();
        // Draws into a throwaway bitmap the size of the window, which runs each view's onDraw as a
        // real frame would.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Returning true lets it be chained with && inside waitFor conditions.
        return true;
    }

    private int destination() {
        // The destination's id tells which screen of the editor's navigation graph is shown.
        return Navigation.findNavController(activity, R.id.img_editor_nav_host_fragment).getCurrentDestination().getId();
    }

    private void check(int buttonId) {
        ((MaterialButtonToggleGroup) activity.findViewById(R.id.edit_action_btn_group)).check(buttonId);
        waitFor("the check", () -> true);
    }

    /** Where a point of the picture (as fractions of it) is in the view. */
    private float[] onView(float fx, float fy) {
        Bitmap working = editView.getWorkingBitmap();
        // The working bitmap is centred in the view; for a 320x400 view and a 320 picture, left is
        // 0 and top 40, so (0.6, 0.6) maps to (192, 232).
        float left = (editView.getWidth() - working.getWidth()) / 2f;
        float top = (editView.getHeight() - working.getHeight()) / 2f;
        return new float[]{left + fx * working.getWidth(), top + fy * working.getHeight()};
    }

    /** The finger is held below the drawn point, by the pointer distance. */
    private void drag(float fx, float fy, int action) {
        float[] p = onView(fx, fy);
        // 50 dp is turned into pixels by the display density; at density 1 the finger is 50 pixels
        // below the point.
        touch(editView, action, p[0], p[1] + 50 * editView.getResources().getDisplayMetrics().density);
        frame();
    }

    private void outline(float left, float top, float right, float bottom) {
        drag(left, top, MotionEvent.ACTION_DOWN);
        // The path goes down at the top-left, visits all four corners and lifts at the
        // bottom-left, closing the square.
        for (float[] corner : new float[][]{{left, top}, {right, top}, {right, bottom}, {left, bottom}}) {
            drag(corner[0], corner[1], MotionEvent.ACTION_MOVE);
        }
        drag(left, bottom, MotionEvent.ACTION_UP);
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        drag(x1, y1, MotionEvent.ACTION_DOWN);
        // Ten equal steps; step 5 lands on the midpoint between the two points.
        for (int i = 1; i <= 10; i++) {
            drag(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, MotionEvent.ACTION_MOVE);
        }
        drag(x2, y2, MotionEvent.ACTION_UP);
    }

    private void apply() {
        Bitmap before = editView.workingEditStateObj.getBitmap();
        activity.findViewById(R.id.action_apply_btn).performClick();
        // The wait compares references, so it ends only once applying has put a new bitmap object
        // into the working state.
        waitFor("the applied picture", () -> editView.workingEditStateObj.getBitmap() != before);
        frame();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer with no meta state; it is recycled after dispatch since obtain takes it
        // from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean onlyColours(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Pixels with any transparency are skipped, so cleared areas do not count against
                // the colour.
                if (Color.alpha(pixel) == 255 && pixel != color) {
                    return false;
                }
            }
        }
        return true;
    }

    private AlertDialog dialog() {
        // Keeps the last AlertDialog still showing; the colour picker and dismissed dialogs are
        // passed over, and if none is showing the test fails.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((first, second) -> second).orElseThrow(() -> new AssertionError("no dialog shown"));
    }

    private String dialogTitle() {
        // AppCompat's AlertDialog puts its title in this appcompat id rather than an android one.
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void dialogButton(int which) {
        // which is one of DialogInterface's BUTTON_POSITIVE or BUTTON_NEGATIVE constants.
        dialog().getButton(which).performClick();
        waitFor("the click", () -> true);
    }
}
