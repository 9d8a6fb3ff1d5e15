package com.ralvoro.stickermaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: waiting on the app's background work, and test pictures. */
public final class TestSupport {

    /**
     * Only static helpers, so there are no instances.
     */
    private TestSupport() {
    }

    /**
     * Each Robolectric test has a new Application, while Glide and lifecycle's
     * AndroidViewModelFactory keep the first one in process-wide singletons: start them anew.
     */
    public static void resetSingletons() {
        // Drops the Glide singleton so the next Glide.get builds it again with the new test's
        // context.
        Glide.tearDown();
        try {
            // Clears the private static cached factory by reflection. If the field is missing, the
            // test fails loudly instead of running with the previous Application.
            Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while Glide, AsyncTasks and Realm work in the background. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 s of wall-clock time, not looper time, because Glide, AsyncTask and
        // Realm threads run in real time.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // advances the clock too, so layout frames, animations and delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Gives background threads real time to post their results. Idling the looper
                // alone does not make them finish.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so that work posted together with the awaited
        // change runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Idles the main looper for a while, for work that has no condition to wait on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The wait is on the wall clock, and each round also idles the looper. A value of zero or
        // less still idles once.
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** Writes a PNG of the given size: a filled rectangle of the colour on a transparent background. */
    public static File picture(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        // Covers the middle half of each side. For 300x200 that is x 75..225 and y 50..150, so the
        // centre pixel always has the colour.
        new Canvas(bitmap).drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
