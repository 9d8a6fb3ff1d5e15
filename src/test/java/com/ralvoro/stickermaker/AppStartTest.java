/*
 * Robolectric tests that start the app's two entry screens and check what each shows first. Native
 * graphics mode makes bitmaps hold real pixels, so the editor test can read colours from the
 * working bitmap. The home test waits on the empty hint, and the editor test waits on the working
 * bitmap, because both appear only after background work. After each test, the shared helper
 * resets the Glide and view-model singletons so the next test's new Application is used.
 */
package com.ralvoro.stickermaker;

import static com.ralvoro.stickermaker.TestSupport.picture;
import static com.ralvoro.stickermaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.ralvoro.stickermaker.ui.image.edit.ImageEditView;
import com.ralvoro.stickermaker.ui.image.edit.ImageEditorMainActivity;
import com.ralvoro.stickermaker.util.AppConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @After
    public void resetSingletons() {
        // Without this reset, the next test's Glide and AndroidViewModelFactory would still refer
        // to this test's Application.
        TestSupport.resetSingletons();
    }

    @Test
    public void mainActivityStartsOnTheEmptyHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hint = activity.findViewById(R.id.list_empty_hint);
        // The hint appears only after the pack list has loaded, so the main looper is pumped until
        // it shows rather than checked at once.
        waitFor("the empty hint", () -> hint.getVisibility() == View.VISIBLE);

        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
        assertNotNull(bar.getMenu().findItem(R.id.action_share));
        assertNotNull(bar.getMenu().findItem(R.id.aboutPageFragment));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void imageEditorShowsThePicture() throws Exception {
        // The helper draws a red square from 50 to 150 px on a 200x200 transparent canvas.
        File png = picture(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png", 200, 200, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorMainActivity.class)
                .putExtra(AppConst.STICKER_URI, "file://" + png.getPath())
                .putExtra(AppConst.STICKER_PACK_IDENTIFIER, "nlp4pfl0ymysko32werk");
        // The editor reads the picture from the STICKER_URI extra as a file URI built from the
        // cache path.
        ImageEditorMainActivity activity = Robolectric.buildActivity(ImageEditorMainActivity.class, intent).setup().get();
        ImageEditView editView = activity.findViewById(R.id.free_hand_img);

        // The editor loads and prepares the bitmap off the main thread, so its result is polled
        // while the looper runs.
        waitFor("the working bitmap", () -> editView.getWorkingBitmap() != null);
        Bitmap working = editView.getWorkingBitmap();
        // the transparent border is trimmed and the red square fills the fitted picture
        assertEquals(Color.RED, working.getPixel(working.getWidth() / 2, working.getHeight() / 2));
        assertEquals(Color.RED, working.getPixel(1, 1));
        // The trimmed square is 100 px wide, so a width above 100 shows it was enlarged rather
        // than kept at its own size.
        assertTrue(working.getWidth() > 100);
    }
}
