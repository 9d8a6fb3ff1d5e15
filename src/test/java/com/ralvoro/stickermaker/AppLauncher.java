/*
 * Each test method builds one activity up to the resumed state and hands it to show. show lets
 * pending work settle, draws the window's decor view onto a white bitmap saved as PNG, and walks
 * the view tree to gather its visible texts. If a dialog is still showing, it is drawn to its own
 * PNG, and its texts follow a marker line in the same text file. Output paths are relative to the
 * working directory.
 */
package com.ralvoro.stickermaker;

import static com.ralvoro.stickermaker.TestSupport.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvoro.stickermaker.ui.image.edit.ImageEditorMainActivity;
import com.ralvoro.stickermaker.util.AppConst;
import com.ralvoro.stickermaker.util.FileUtils;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric and writes what the screen shows to target/screens/: a PNG of
 * the window and the visible texts. Run by the README's start commands; its name keeps it out of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void main() throws IOException {
        // setup() takes the activity through create, start and resume, so the home screen is built
        // before show captures it.
        show("main", Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Starts the editor the way the create screen does, on the picture given as -Dpicture=path. */
    @Test
    public void editor() throws IOException {
        String picture = System.getProperty("picture");
        if (picture == null) {
            throw new IllegalArgumentException("give the picture to edit: -Dpicture=/path/to/picture.png");
        }
        // A value containing "://" is passed on as a URI unchanged; a plain path becomes a file
        // URI of its absolute form. Each run gets a newly generated pack identifier, so its output
        // goes to a new pack folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorMainActivity.class)
                .putExtra(AppConst.STICKER_URI, picture.contains("://") ? picture : "file://" + new File(picture).getAbsolutePath())
                .putExtra(AppConst.STICKER_PACK_IDENTIFIER, FileUtils.generateRandomIdentifier());
        show("editor", Robolectric.buildActivity(ImageEditorMainActivity.class, intent).setup().get());
    }

    private void show(String name, Activity activity) throws IOException {
        // Gives the screen's pending work time to finish before anything is drawn or read.
        settle(3000);
        File dir = new File("target/screens");
        dir.mkdirs();
        StringBuilder texts = new StringBuilder();
        write(new File(dir, name + ".png"), activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog is captured, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("-- dialog --\n");
            write(new File(dir, name + "-dialog.png"), dialog.getWindow().getDecorView(), texts);
        }
        Files.write(new File(dir, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + " screen: " + new File(dir, name + ".png").getAbsolutePath() + "\n" + texts);
    }

    private void write(File png, View root, StringBuilder texts) throws IOException {
        // Math.max(1, ...) keeps Bitmap.createBitmap from being given a zero width or height,
        // which it rejects, when the root has no size yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill goes down first, so transparent parts of the window come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        collectTexts(root, texts);
    }

    private void collectTexts(View view, StringBuilder texts) {
        // isShown is false if this view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole. TextViews with empty text add no line.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
