/*
 * Drives the sticker pack workflows end to end under Robolectric. Each test starts MainActivity,
 * moves through the home, create and full-pack screens by clicking views and menu items, and
 * checks files in the store folder, Realm records and the sticker content provider. The helpers at
 * the bottom do the driving: fab and save click, pick answers the image picker with freshly
 * written PNGs, and waitFor after each step pumps the main looper until background work shows.
 * Realm and the store folder keep their contents between steps within a test, so a test can save,
 * go back and reopen a pack. The nested provider answers the host app's whitelist query.
 */
package com.ralvoro.stickermaker.ui.custom.pack;

import static com.ralvoro.stickermaker.TestSupport.picture;
import static com.ralvoro.stickermaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.textfield.TextInputEditText;
import com.ralvoro.stickermaker.MainActivity;
import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.TestSupport;
import com.ralvoro.stickermaker.ui.full.pack.BottomFadingRecyclerView;
import com.ralvoro.stickermaker.ui.home.HomeViewModel;
import com.ralvoro.stickermaker.ui.image.edit.ImageEditorMainActivity;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.ui.sticker.provider.StickerContentProvider;
import com.ralvoro.stickermaker.util.AppConst;
import com.ralvoro.stickermaker.util.FileUtils;
import com.sangcomz.fishbun.PickerActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker pack jobs, each run from MainActivity through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackJobsTest {
    /**
     * Picture colours cycle through these five, so a test can tell which picture a tray or cell
     * shows from its centre pixel; the first picture of a test is always red.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Counts pictures written in this test; it names each PNG uniquely and picks its colour.
     */
    private int pictureCount;

    @Before
    public void startTheApp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the activity starts, because the create screen
        // only starts the picker when both are held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
    }

    @After
    public void resetSingletons() {
        TestSupport.resetSingletons();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Setup is finished only once navigation has reached the home destination, so every test
        // begins there.
        waitFor("home", () -> destination() == R.id.nav_home);
    }

    // ---- the jobs ----

    @Test
    public void createAPackAndPickPictures() throws IOException {
        // From home the fab opens the create screen; on the create screen the same fab starts the
        // picker.
        fab();
        assertEquals(R.id.createCustomPackFragment, destination());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty_hint).getVisibility());

        ShadowActivity.IntentForResult picker = pick(3);
        // The mask keeps the low 16 bits, since a request started from a fragment can carry extra
        // bits above them.
        assertEquals(1991, picker.requestCode & 0xffff);
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker limit is the free room in the pack: 30 with none picked, then 30 - 3 = 27
        // after the first three.
        assertEquals(30, picker.intent.getIntExtra("max_count", -1));
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.list_empty_hint).getVisibility());

        assertEquals(27, pick(2).intent.getIntExtra("max_count", -1));
        assertEquals(5, grid().getAdapter().getItemCount());
    }

    @Test
    public void withoutStoragePermissionThePickerIsNotStarted() {
        // Denying after the grant in setup leaves the app without storage access for this test
        // only.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        fab();
        // The first tap opens the create screen and the second asks for permissions instead of
        // starting the picker.
        fab();
        // the platform is asked for the permissions, and the picker does not start
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Only the permission request was started, so no picker intent follows it.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void savingValidatesNameCreatorAndStickerCount() throws IOException {
        fab();
        pick(2);
        // Validation runs in order: name, then creator, then sticker count; each save stops at the
        // first failing check.
        save();
        assertEquals(activity.getString(R.string.packname), this.<TextInputEditText>text(R.id.pack_name_txt).getError().toString());
        assertEquals(activity.getString(R.string.packname), ShadowToast.getTextOfLatestToast());

        text(R.id.pack_name_txt).setText("Cats");
        save();
        assertEquals(activity.getString(R.string.creatorname), this.<TextInputEditText>text(R.id.creator_txt).getError().toString());

        text(R.id.creator_txt).setText("Ann");
        save();
        assertEquals(activity.getString(R.string.atleast), ShadowToast.getTextOfLatestToast());

        // 2 + 29 = 31 stickers exceeds the upper limit, so the second count message is shown.
        pick(29);
        save();
        assertEquals(activity.getString(R.string.morethan), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.createCustomPackFragment, destination());
        // No failed save creates the store folder, and the screen never leaves the create
        // destination.
        assertFalse(new File(FileUtils.stickerSaveLocation(app)).exists());
    }

    @Test
    public void savingANewPackWritesItsFilesAndListsIt() throws IOException {
        StickerPack pack = createPack("Cats", "Ann", 3);
        assertEquals(R.id.fullDetailPackFragment, destination());

        File folder = new File(FileUtils.stickerSaveLocation(app) + pack.getIdentifier());
        Bitmap tray = BitmapFactory.decodeFile(new File(folder, pack.getTrayImageFile()).getPath());
        // The tray is written at 96x96 and each sticker as a 512x512 WebP, whatever the 300x200
        // source size.
        assertEquals(96, tray.getWidth());
        assertEquals(96, tray.getHeight());
        for (Sticker sticker : pack.getStickers()) {
            assertTrue(sticker.getImageFileName().endsWith(".webp"));
            Bitmap file = BitmapFactory.decodeFile(new File(folder, sticker.getImageFileName()).getPath());
            assertEquals(512, file.getWidth());
            assertEquals(512, file.getHeight());
        }
        // One tray file plus three sticker files.
        assertEquals(4, folder.list().length);
        // Realm is written in the background, so the record is polled until it exists.
        waitFor("the pack in Realm", () -> stored(pack.getIdentifier()) != null);
        assertEquals("Cats", stored(pack.getIdentifier()).getName());
        // The provider's metadata path for one identifier returns one row once the pack is saved.
        assertEquals(1, count(Uri.withAppendedPath(StickerContentProvider.AUTHORITY_URI, "metadata/" + pack.getIdentifier())));

        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        RecyclerView.ViewHolder row = homeRow(0);
        assertEquals("Cats", ((TextView) row.itemView.findViewById(R.id.pack_title_txt)).getText().toString());
        assertEquals("Ann", ((TextView) row.itemView.findViewById(R.id.pack_publisher_txt)).getText().toString());
        // The preview row is filled by background image loading, so its child count is polled
        // rather than read at once.
        waitFor("the sticker previews", () -> ((android.view.ViewGroup) homeRow(0).itemView.findViewById(R.id.sticker_preview_row)).getChildCount() == 1);

        // a new process reads the store file again
        activity.finish();
        // Running the Application's start-up again before a fresh MainActivity makes the home list
        // load from the stored data, not from this activity's memory.
        app.onCreate();
        start();
        assertEquals("Cats", ((TextView) homeRow(0).itemView.findViewById(R.id.pack_title_txt)).getText().toString());
    }

    @Test
    public void aSaveGoesOnWhenTheScreenCloses() throws IOException {
        fab();
        pick(3);
        // The identifier is read from the create screen's view model before saving, since the
        // activity is destroyed before the pack is looked up.
        String id = workingPack().getIdentifier();
        text(R.id.pack_name_txt).setText("Gone");
        text(R.id.creator_txt).setText("Ann");
        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
        bar.getMenu().performIdentifierAction(R.id.save_item, 0);
        // Destroying the activity right after the save click shows that the background save does
        // not depend on the screen staying alive.
        controller.pause().stop().destroy();
        waitFor("the pack in Realm", () -> stored(id) != null);
        assertEquals("Gone", stored(id).getName());
    }

    @Test
    public void aPictureThatFailsToLoadIsSavedOnTheNextSave() throws IOException {
        fab();
        pick(3);
        String id = workingPack().getIdentifier();
        // The first sticker's source file is renamed away so that its load fails during the save.
        File first = new File(Uri.parse(workingPack().getStickers().get(0).getActualFileUri()).getPath());
        File kept = new File(first.getPath() + ".kept");
        assertTrue(first.renameTo(kept));
        text(R.id.pack_name_txt).setText("Half");
        text(R.id.creator_txt).setText("Ann");
        save();
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);
        waitFor("the pack in Realm", () -> stored(id) != null);
        StickerPack half = stored(id);
        // The tray is built from the first sticker, so it is left unset while that picture is
        // missing.
        assertNull("no tray without its picture", half.getTrayImageFile());
        // Only the missing picture stays unconverted; the others are converted and saved.
        assertFalse(half.getStickers().get(0).isImgConverted());
        assertTrue(half.getStickers().get(1).isImgConverted());

        // with the picture back, saving the pack again writes it and the tray
        assertTrue(kept.renameTo(first));
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        homeRow(0).itemView.findViewById(R.id.edit_pack_btn).performClick();
        waitFor("the create screen", () -> destination() == R.id.createCustomPackFragment);
        save();
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);
        // A second save of the same pack raises its image data version from 1 to 2; waiting for
        // that value shows the second write has landed.
        waitFor("the pack in Realm", () -> "2".equals(stored(id).getImageDataVersion()));
        StickerPack whole = stored(id);
        File folder = new File(FileUtils.stickerSaveLocation(app) + id);
        assertTrue(new File(folder, whole.getTrayImageFile()).exists());
        assertTrue(whole.getStickers().get(0).isImgConverted());
        assertTrue(new File(folder, whole.getStickers().get(0).getImageFileName()).exists());
    }

    @Test
    public void fullPackViewShowsThePackAddsItToTheHostAndDeletesIt() throws IOException {
        // The pack is created and then reopened from the home row, so the full view is reached
        // through the view button rather than straight after saving.
        StickerPack pack = createPack("Dogs", "Bob", 3);
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        homeRow(0).itemView.findViewById(R.id.view_pack_btn).performClick();
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);

        assertEquals("Dogs", text(R.id.pack_title_txt).getText().toString());
        assertEquals("Bob", text(R.id.pack_publisher_txt).getText().toString());
        // The extra message stays hidden for a pack that has not been edited; it shows after an
        // edit, as the editing test checks.
        assertEquals(View.GONE, activity.findViewById(R.id.extra_msg_txt).getVisibility());
        BottomFadingRecyclerView stickers = activity.findViewById(R.id.sticker_recycler);
        assertEquals(3, stickers.getAdapter().getItemCount());
        // The first picked picture is red, and the tray is loaded asynchronously, so the tray's
        // centre pixel is polled until it is red.
        waitFor("the tray", () -> centerPixel(((ImageView) activity.findViewById(R.id.tray_img_view)).getDrawable()) == COLORS[0]);

        activity.findViewById(R.id.add_to_host_btn).performClick();
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Adding a pack starts the host app's enable action with the pack id, this app's provider
        // authority and the pack name as extras.
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals(pack.getIdentifier(), enable.getStringExtra("sticker_pack_id"));
        assertEquals("com.ralvoro.stickermaker.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Dogs", enable.getStringExtra("sticker_pack_name"));

        activity.findViewById(R.id.delete_pack_btn).performClick();
        // Deleting asks for confirmation; the positive button removes the Realm record, the
        // provider row and the pack folder.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("home", () -> destination() == R.id.nav_home);
        waitFor("the empty hint", () -> activity.findViewById(R.id.list_empty_hint).getVisibility() == View.VISIBLE);
        assertNull(stored(pack.getIdentifier()));
        // With no packs left, the provider's metadata path returns an empty cursor.
        assertEquals(0, count(Uri.withAppendedPath(StickerContentProvider.AUTHORITY_URI, "metadata")));
        assertFalse(new File(FileUtils.stickerSaveLocation(app) + pack.getIdentifier()).exists());
    }

    @Test
    public void editingAPackAddsAndDeletesStickersAndRaisesItsVersion() throws IOException {
        StickerPack saved = createPack("Birds", "Cy", 3);
        String id = saved.getIdentifier();
        // The path of the first saved sticker is kept to check when the file is removed.
        File firstFile = new File(FileUtils.stickerSaveLocation(app) + id, saved.getStickers().get(0).getImageFileName());
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        homeRow(0).itemView.findViewById(R.id.edit_pack_btn).performClick();
        waitFor("the create screen", () -> destination() == R.id.createCustomPackFragment);

        assertEquals("Birds", text(R.id.pack_name_txt).getText().toString());
        assertEquals("Cy", text(R.id.creator_txt).getText().toString());
        assertEquals(3, grid().getAdapter().getItemCount());
        // In edit mode the tray is loaded from the saved pack, so its first, red, picture comes
        // back.
        waitFor("the tray through the provider", () -> centerPixel(((ImageView) activity.findViewById(R.id.tray_img_view)).getDrawable()) == COLORS[0]);

        // a saved sticker goes to the editor as its saved file
        gridCell(0).findViewById(R.id.edit_sticker_btn).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A saved sticker is sent to the editor as its file path in the store folder, not as the
        // picked source URI.
        assertEquals(firstFile.getPath(), editor.getStringExtra(AppConst.STICKER_URI));

        // Picking one more gives four, and deleting the first brings the count back to three.
        pick(1);
        gridCell(0).findViewById(R.id.delete_sticker_btn).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, grid().getAdapter().getItemCount());
        // The deletion is kept in memory until save; the file on disk is removed only then.
        assertTrue("removed only on save", firstFile.exists());

        save();
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.extra_msg_txt).getVisibility());
        // Saving the edit removes the deleted sticker's file and shows the extra message on the
        // full view.
        assertFalse(firstFile.exists());
        StickerPack edited = stored(id);
        assertEquals("2", edited.getImageDataVersion());
        List<String> names = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(StickerContentProvider.AUTHORITY_URI, "stickers/" + id), null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name")));
            }
        }
        assertEquals(3, names.size());
        for (String name : names) {
            assertTrue(name, new File(FileUtils.stickerSaveLocation(app) + id, name).exists());
        }
        // Three stickers plus the tray; no file of the deleted sticker is left behind.
        assertEquals(4, new File(FileUtils.stickerSaveLocation(app) + id).list().length);
    }

    @Test
    public void editingOneStickerTakesTheEditorsResult() throws IOException {
        fab();
        pick(3);
        // Writing this picture also advances the counter; its URI is not used after this line.
        String picked = pictureUri(99).toString();
        // The editor is opened for the second cell, so position 1 of the working pack is checked
        // against its extras.
        gridCell(1).findViewById(R.id.edit_sticker_btn).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageEditorMainActivity.class.getName(), editor.intent.getComponent().getClassName());
        String id = workingPack().getIdentifier();
        assertEquals(id, editor.intent.getStringExtra(AppConst.STICKER_PACK_IDENTIFIER));
        assertEquals(workingPack().getStickers().get(1).getActualFileUri(), editor.intent.getStringExtra(AppConst.STICKER_URI));

        File edited = picture(new File(app.getCacheDir().getPath()), "edited.png", 100, 100, Color.CYAN);
        // Delivering the editor's result by hand: the name and saved location extras are what the
        // create screen reads.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AppConst.STICKER_NAME, "edited.png")
                .putExtra(AppConst.STICKER_SAVED_LOCATION, edited.getPath()));
        Sticker sticker = workingPack().getStickers().get(1);
        assertTrue(sticker.isImgConverted());
        // The sticker now points at the editor's output file and is marked as converted.
        assertEquals(edited.getPath(), sticker.getSavedFileUrl());
        assertEquals(3, grid().getAdapter().getItemCount());
        // The cell reloads its image asynchronously; cyan at the centre shows the edited file is
        // displayed.
        waitFor("the edited picture in the grid", () -> centerPixel(((ImageView) gridCell(1).findViewById(R.id.sticker_img_view)).getDrawable()) == Color.CYAN);
    }

    @Test
    public void leavingWithoutSavingDeletesTheUnsavedFiles() throws IOException {
        fab();
        pick(2);
        // an edited sticker's file is already in the pack folder
        String id = workingPack().getIdentifier();
        File folder = new File(FileUtils.stickerSaveLocation(app) + id);
        // The folder is created here so that an edited file can sit in the pack folder before any
        // save.
        folder.mkdirs();
        File edited = picture(folder, "edited.webp", 10, 10, Color.CYAN);
        gridCell(0).findViewById(R.id.edit_sticker_btn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AppConst.STICKER_NAME, "edited.webp").putExtra(AppConst.STICKER_SAVED_LOCATION, edited.getPath()));

        activity.onBackPressed();
        // Leaving with unsaved changes asks whether to save them first.
        assertEquals(activity.getString(R.string.savechange), dialogTitle());
        // Declining deletes the files written for the unsaved pack and then its folder.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor("home", () -> destination() == R.id.nav_home);
        assertFalse(edited.exists());
        assertFalse(folder.exists());
    }

    @Test
    public void leavingWithSavingRunsTheSave() throws IOException {
        fab();
        pick(3);
        text(R.id.pack_name_txt).setText("Fish");
        text(R.id.creator_txt).setText("Dee");
        activity.onBackPressed();
        // Accepting runs the same save as the menu item and then opens the full pack view.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);
        assertEquals("Fish", text(R.id.pack_title_txt).getText().toString());
    }

    @Test
    public void providerServesTheSavedPacksForTheHostApp() throws IOException {
        StickerPack pack = createPack("Owls", "Eve", 3);
        String id = pack.getIdentifier();
        Uri base = StickerContentProvider.AUTHORITY_URI;

        try (Cursor all = query(Uri.withAppendedPath(base, "metadata"))) {
            assertEquals(1, all.getCount());
            all.moveToFirst();
            assertEquals(id, all.getString(all.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Owls", all.getString(all.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Eve", all.getString(all.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals(pack.getTrayImageFile(), all.getString(all.getColumnIndexOrThrow("sticker_pack_icon")));
            // A newly saved pack starts at image data version 1.
            assertEquals("1", all.getString(all.getColumnIndexOrThrow("image_data_version")));
            // The no-cache column is set to 1 for every pack this provider returns.
            assertEquals(1, all.getInt(all.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")));
            for (String column : Arrays.asList("android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
                    "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website")) {
                // These optional columns must exist in the cursor even though this app gives them
                // no values.
                assertTrue(column, all.getColumnIndex(column) >= 0);
            }
        }
        try (Cursor stickers = query(Uri.withAppendedPath(base, "stickers/" + id))) {
            assertEquals(3, stickers.getCount());
            stickers.moveToFirst();
            assertEquals(pack.getStickers().get(0).getImageFileName(), stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            assertTrue(stickers.getColumnIndex("sticker_emoji") >= 0);
        }
        File file = new File(FileUtils.stickerSaveLocation(app) + id, pack.getTrayImageFile());
        try (InputStream in = app.getContentResolver().openInputStream(Uri.withAppendedPath(base, "stickers_asset/" + id + "/" + pack.getTrayImageFile()))) {
            // The asset path streams the tray file byte for byte from the store folder.
            assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), readAll(in)));
        }
        // An unknown identifier gives an empty cursor rather than an error, on both the metadata
        // and stickers paths.
        assertEquals(0, count(Uri.withAppendedPath(base, "metadata/unknownpack")));
        assertEquals(0, count(Uri.withAppendedPath(base, "stickers/unknownpack")));

        // no sticker host app is installed here
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        // With no host app installed, the home row reports the pack as not added.
        assertEquals(activity.getString(R.string.notadded),
                ((TextView) homeRow(0).itemView.findViewById(R.id.whitelist_state_txt)).getText().toString());
        activity.onBackPressed();
    }

    @Test
    public void providerRejectsUnknownUrisAndMissingFiles() {
        Uri base = StickerContentProvider.AUTHORITY_URI;
        try {
            // A path the provider does not match is rejected with IllegalArgumentException.
            query(Uri.withAppendedPath(base, "unknown"));
            throw new AssertionError("an unknown URI was answered");
        } catch (IllegalArgumentException expected) {
            // the provider's contract
        }
        try {
            // Opening an asset that has no file fails with an IOException, so close is never
            // reached.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(base, "stickers_asset/nopack/none.webp")).close();
            throw new AssertionError("a missing file was opened");
        } catch (IOException expected) {
            // FileNotFoundException
        }
    }

    @Test
    public void aPackTheHostAppReportsAddedShowsSo() throws IOException {
        PackageInfo host = new PackageInfo();
        host.packageName = "com.whatsapp";
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        host.applicationInfo.enabled = true;
        // Installing a package with the host's name makes the app treat the host as present and
        // query its whitelist.
        shadowOf(app.getPackageManager()).installPackage(host);
        // The provider is registered under the host's whitelist authority, so the app's whitelist
        // queries reach the nested class.
        Robolectric.setupContentProvider(HostWhitelistProvider.class, "com.whatsapp.provider.sticker_whitelist_check");

        StickerPack added = createPack("Added", "Ann", 3);
        // Only the first pack's identifier is reported as added; the second pack is created after,
        // so it reads as not added.
        HostWhitelistProvider.added = added.getIdentifier();
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        createPack("Other", "Ann", 3);
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);

        // On home, the same recycler id is the pack list, so two rows means both packs are listed.
        waitFor("both rows", () -> grid().getAdapter().getItemCount() == 2);
        // The row order is not assumed; each row is checked against its own title.
        for (int row = 0; row < 2; row++) {
            View item = homeRow(row).itemView;
            boolean isAdded = ((TextView) item.findViewById(R.id.pack_title_txt)).getText().toString().equals("Added");
            assertEquals(activity.getString(isAdded ? R.string.added : R.string.notadded),
                    ((TextView) item.findViewById(R.id.whitelist_state_txt)).getText().toString());
        }
        View addedRow = ((TextView) homeRow(0).itemView.findViewById(R.id.pack_title_txt)).getText().toString().equals("Added")
                ? homeRow(0).itemView : homeRow(1).itemView;
        addedRow.findViewById(R.id.view_pack_btn).performClick();
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);
        // The add button is hidden for a pack the host already reports as added.
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_host_btn).getVisibility());
    }

    /** The sticker host app's whitelist provider: reports one pack, of this app's authority, as added. */
    public static class HostWhitelistProvider extends ContentProvider {
        /**
         * Shared between the test and the provider instance: the identifier that queries report as
         * added.
         */
        static String added;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with one result column: 1 when both the authority and the identifier match,
            // otherwise 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            // A query for another authority is reported as not added, even for a matching
            // identifier.
            boolean isAdded = "com.ralvoro.stickermaker.stickercontentprovider".equals(uri.getQueryParameter("authority"))
                    && uri.getQueryParameter("identifier").equals(added);
            cursor.addRow(new Object[]{isAdded ? 1 : 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---- driving the app ----

    private int destination() {
        // Reads the destination id of the navigation controller that hosts the screens; tests
        // compare it with the fragment ids.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private void fab() {
        activity.findViewById(R.id.fab).performClick();
        // The condition is already true, so waitFor runs no loop and only idles the main looper
        // once for 10 ms to flush the click's posted work.
        waitFor("the click", () -> true);
    }

    private void save() {
        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
        // The save item is on the bottom app bar's menu, so it is triggered through the menu
        // rather than by a view click.
        bar.getMenu().performIdentifierAction(R.id.save_item, 0);
        waitFor("the click", () -> true);
    }

    /** Taps the create screen's fab and answers the picker with new pictures. */
    private ShadowActivity.IntentForResult pick(int pictures) throws IOException {
        fab();
        // The picker is not run; its intent is taken from the started-for-result queue and
        // answered with a result below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the picker was started", picker);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            // Each call writes a new PNG and advances the counter, so the colours continue where
            // the last pick stopped.
            uris.add(pictureUri(pictureCount));
        }
        // The result carries the URIs under the extra key the picker uses.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", uris));
        // The grid count is at least the number just picked; with stickers already in the pack it
        // is larger.
        waitFor("the grid", () -> grid().getAdapter().getItemCount() >= uris.size());
        return picker;
    }

    /** A 300x200 picture of the next colour on a transparent background. */
    private Uri pictureUri(int number) throws IOException {
        pictureCount++;
        // The colour index is the number passed in, before the increment; with 0 first the
        // pictures run red, green, blue and so on.
        return Uri.fromFile(picture(app.getCacheDir(), "picture" + pictureCount + ".png", 300, 200, COLORS[number % COLORS.length]));
    }

    /** From home: creates a pack with pictures through the create screen and saves it. */
    private StickerPack createPack(String name, String creator, int pictures) throws IOException {
        fab();
        pick(pictures);
        text(R.id.pack_name_txt).setText(name);
        text(R.id.creator_txt).setText(creator);
        save();
        waitFor("the full pack view", () -> destination() == R.id.fullDetailPackFragment);
        // The activity-scoped home view model holds the pack the full view shows after the save.
        return new ViewModelProvider(activity).get(HomeViewModel.class).getSelectedStickerPack().getValue();
    }

    private StickerPack workingPack() {
        // The view model is taken from the nav host's primary fragment, the create screen, so this
        // is the same instance it uses.
        return new ViewModelProvider(homeChild()).get(CreateCustomPackViewModel.class).getWorkingPack().getValue();
    }

    private androidx.fragment.app.Fragment homeChild() {
        // The nav host fragment's child manager holds the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private RecyclerView grid() {
        // The same id is looked up on whichever screen is showing: the pack list at home, the
        // sticker grid when creating, and the sticker list in the full view.
        return activity.findViewById(R.id.sticker_recycler);
    }

    private View gridCell(int position) {
        // A view holder exists only after the list has laid out, so it is polled for before use.
        waitFor("grid cell " + position, () -> grid().findViewHolderForAdapterPosition(position) != null);
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView.ViewHolder homeRow(int position) {
        waitFor("home row " + position, () -> grid().findViewHolderForAdapterPosition(position) != null);
        return grid().findViewHolderForAdapterPosition(position);
    }

    private <T extends TextView> T text(int id) {
        // The generic return lets callers take an edit text or a text view without a cast.
        return activity.findViewById(id);
    }

    private AlertDialog dialog() {
        // Of the AlertDialogs still showing, the reduce keeps the last one shown; with none, the
        // test fails.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((first, second) -> second).orElseThrow(() -> new AssertionError("no dialog shown"));
    }

    private String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void dialogButton(int which) {
        // The click's handlers run on the main looper, so it is idled once afterwards.
        dialog().getButton(which).performClick();
        waitFor("the click", () -> true);
    }

    private StickerPack stored(String identifier) {
        // Returns null when no pack has the identifier, which the polling conditions rely on.
        return Realm.getDefaultInstance().where(StickerPack.class).equalTo("identifier", identifier).findFirst();
    }

    private Cursor query(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, null);
    }

    private int count(Uri uri) {
        try (Cursor cursor = query(uri)) {
            // The cursor is closed after its rows are counted.
            return cursor.getCount();
        }
    }

    private static int centerPixel(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            // Any drawable other than a bitmap gives 0, which matches no colour in the list, so a
            // waiting condition keeps polling.
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until the stream returns 0 or -1, collecting every chunk in order.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
