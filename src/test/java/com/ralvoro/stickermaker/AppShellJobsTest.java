/*
 * Each test writes a JSON data file and points the firebase.database.file system property at it
 * before starting MainActivity, so the app's update check reads that file. The before hook writes
 * an update node for version 13, the version these tests treat as the app's own; 14 counts as
 * newer. Tests drive the app through the bottom bar menu, the drawer and the back button. They
 * check dialogs, started intents, destinations, toasts and logs through Robolectric shadows. Packs
 * go in through StickerContentProvider, and the stored ads setting is counted in Realm directly.
 */
package com.ralvoro.stickermaker;

import static com.ralvoro.stickermaker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.ralvoro.stickermaker.models.AdsVisibility;
import com.ralvoro.stickermaker.ui.home.HomeViewModel;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.ui.sticker.provider.StickerContentProvider;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app shell's jobs, each run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShellJobsTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Every test starts from a version-13 update node, so no update dialog appears unless a test
     * rewrites the file.
     */
    @Before
    public void useAnUpToDateDataFile() throws IOException {
        app = RuntimeEnvironment.getApplication();
        data("{\"app_update_msg\": " + update(13) + "}");
    }

    @After
    public void reset() {
        // Clearing the property keeps the next test from reading this test's data file; the
        // singletons are reset so no state from this test carries over.
        System.clearProperty("firebase.database.file");
        TestSupport.resetSingletons();
    }

    // ---- the jobs ----

    @Test
    public void startShowsTheUpdateDialogForANewerVersion() throws IOException {
        // Version 14 is newer, so the dialog must show the node's title, message and both button
        // texts exactly as written.
        data("{\"app_update_msg\": " + update(14) + "}");
        start();
        AlertDialog dialog = dialog();
        assertEquals("New", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Get it", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Pressing Update must start an ACTION_VIEW intent for the market page of this package and
        // finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the click", () -> true);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralvoro.stickermaker", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialogCancelOnlyClosesIt() throws IOException {
        data("{\"app_update_msg\": " + update(14) + "}");
        start();
        AlertDialog dialog = dialog();
        // Pressing Later must only dismiss the dialog: the activity keeps running and no activity
        // is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the click", () -> true);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startShowsNothingForTheSameVersionOrAMissingNode() throws IOException {
        // Covers two cases in one test. First the same version 13, then a file without an
        // app_update_msg node; neither may raise an alert, and each case gets its own freshly
        // built activity.
        start();
        assertNull(shownAlert());
        data("{\"other\": {}}");
        start();
        assertNull(shownAlert());
    }

    @Test
    public void updateCheckFromTheMenu() throws IOException {
        start();
        // With the file still at version 13, the menu check shows the R.string.updating toast, and
        // its progress dialog is gone by the time the click has been handled.
        menu(R.id.action_update_check);
        assertEquals(activity.getString(R.string.updating), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());

        data("{\"app_update_msg\": " + update(14) + "}");
        menu(R.id.action_update_check);
        assertFalse(progressShown());
        assertEquals("New", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // an answer that comes after the app has closed is dropped
        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
        // The click is sent without waiting, and the activity is destroyed straight away. The test
        // only requires that settling afterwards raises no error.
        bar.getMenu().performIdentifierAction(R.id.action_update_check, 0);
        controller.pause().stop().destroy();
        TestSupport.settle(100);
    }

    @Test
    public void unreadableDataEndsTheMenuCheckQuietly() throws IOException {
        start();
        // For unreadable JSON the progress dialog must be up right after the click, then close
        // with no alert once the read fails. The following file parses but lacks the node, and
        // must end the same way.
        data("not json {");
        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
        bar.getMenu().performIdentifierAction(R.id.action_update_check, 0);
        assertTrue("the progress dialog shows while reading", progressShown());
        waitFor("the answer", () -> true);
        assertFalse(progressShown());
        assertNull(shownAlert());

        data("{\"other\": {}}");
        menu(R.id.action_update_check);
        assertFalse(progressShown());
        assertNull(shownAlert());
    }

    @Test
    public void shareOffersTheStoreLink() {
        start();
        menu(R.id.action_share);
        // Share must start a chooser titled with R.string.sharewith that wraps a plain-text SEND
        // intent carrying the store link and subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.sharewith), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.createyourown), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvoro.stickermaker", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stickerMarketHidesTheFabWhileShown() {
        start();
        menu(R.id.stickerMarketFragment);
        assertEquals(R.id.stickerMarketFragment, destination());
        assertEquals("Soon!", ((TextView) activity.findViewById(R.id.text_gallery)).getText().toString());
        View fab = activity.findViewById(R.id.fab);
        // The fab is hidden after navigation rather than at once, so the test waits for it instead
        // of asserting straight away.
        waitFor("the fab to hide", () -> fab.getVisibility() != View.VISIBLE);
        // the app leaves the foreground and comes back to the market
        controller.pause().stop().restart().resume();
        TestSupport.settle(300);
        assertTrue("the fab stays hidden", fab.getVisibility() != View.VISIBLE);

        // Back from the market must return home and bring the fab back. No close prompt may
        // appear, because back pops a destination here.
        activity.onBackPressed();
        waitFor("home", () -> destination() == R.id.nav_home);
        waitFor("the fab to show", () -> fab.getVisibility() == View.VISIBLE);
        assertNull("back off home pops without asking", shownAlert());
    }

    @Test
    public void aboutPageShowsNameAndVersion() {
        start();
        menu(R.id.aboutPageFragment);
        assertEquals(R.id.aboutPageFragment, destination());
        // The version text is compared literally, so it must match the label the about page
        // builds.
        assertEquals("Version 2.2", ((TextView) activity.findViewById(R.id.version_txt)).getText().toString());
    }

    @Test
    public void drawerNavigatesToItsDestinations() {
        start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The drawer must hold exactly two items, and both are followed to check that each reaches
        // its destination.
        assertEquals(2, drawer.getMenu().size());
        drawer.getMenu().performIdentifierAction(R.id.stickerMarketFragment, 0);
        waitFor("the market", () -> destination() == R.id.stickerMarketFragment);
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        waitFor("home", () -> destination() == R.id.nav_home);
    }

    @Test
    public void backOnHomeAsksBeforeClosing() {
        start();
        // Back on home must show the close prompt with its title and message; answering no leaves
        // the activity running and still on home.
        activity.onBackPressed();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.closeapp), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.docloseapp), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the click", () -> true);
        assertFalse(activity.isFinishing());
        assertEquals(R.id.nav_home, destination());
    }

    @Test
    public void adsNeverFillAndTheListHoldsOnlyPacks() {
        // Three packs are inserted through the provider before the activity starts, so the home
        // list must show exactly three items. The count is checked again after a MainActivity log
        // line appears, which the test takes as the ad request failing, so ads add no rows.
        for (String id : new String[]{"packone", "packtwo", "packthree"}) {
            ContentValues values = new ContentValues();
            values.put("stickerPack", new Gson().toJson(new StickerPack(id, id, "me", "", "", "", "", "", "1", true)));
            app.getContentResolver().insert(StickerContentProvider.AUTHORITY_URI, values);
        }
        start();
        assertNotNull(MainActivity.mInterstitialAd);
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        RecyclerView list = activity.findViewById(R.id.sticker_recycler);
        waitFor("the packs", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        waitFor("the ad request to fail", () -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void adsSettingIsStoredAndStopsNativeAds() {
        start();
        // Storing a setting must write exactly one AdsVisibility row.
        new ViewModelProvider(activity).get(HomeViewModel.class).setAdsVisibilityType(new AdsVisibility());
        waitFor("the stored setting", () -> storedSettings() == 1);
        // each new view model reads the setting, then deletes and stores it again
        assertNotNull(new HomeViewModel(app).getAdsVisibilityType().getValue());
        TestSupport.settle(200);
        // After the fresh view model re-stores the setting, the count must still be one, so
        // storing it again does not duplicate the row.
        assertEquals(1, storedSettings());

        // Clearing the logs first means the empty check sees only what the newly started activity
        // logs.
        ShadowLog.reset();
        start();
        TestSupport.settle(300);
        assertTrue("no native ads are asked for", ShadowLog.getLogsForTag("MainActivity").isEmpty());

        // Passing null clears the setting: no rows remain, and a new view model reads null.
        new ViewModelProvider(activity).get(HomeViewModel.class).setAdsVisibilityType(null);
        waitFor("the cleared setting", () -> storedSettings() == 0);
        assertNull(new HomeViewModel(app).getAdsVisibilityType().getValue());
    }

    private static int storedSettings() {
        // Counts every stored AdsVisibility row in the default Realm, whichever view model wrote
        // it.
        return Realm.getDefaultInstance().where(AdsVisibility.class).findAll().size();
    }

    // ---- driving the app ----

    private void start() {
        // Each call builds a new resumed MainActivity and waits until navigation reaches home. It
        // replaces the controller and activity fields that the helper methods read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("home", () -> destination() == R.id.nav_home);
    }

    private static String update(int version) {
        // Only appVersion varies. For example, update(14) yields title "New", message "Get it" and
        // buttons "Update" and "Later", which are the texts the tests assert.
        return "{\"appVersion\": " + version + ", \"title\": \"New\", \"msg\": \"Get it\", \"okBtnMsg\": \"Update\", \"cancelBtnMsg\": \"Later\"}";
    }

    private void data(String json) throws IOException {
        // Every call overwrites the same cache file and sets the property again, so a test can
        // change the data partway through and the next read sees it.
        File file = new File(app.getCacheDir(), "firebase.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    private int destination() {
        // Returns the id of the nav host's current destination; callers compare it with menu ids
        // such as R.id.nav_home.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private void menu(int id) {
        BottomAppBar bar = activity.findViewById(R.id.app_bar_bottom);
        // performIdentifierAction runs the menu item's action as a tap would. The waitFor call
        // after it gives the click time to be handled before the caller checks its effects.
        bar.getMenu().performIdentifierAction(id, 0);
        waitFor("the click", () -> true);
    }

    private AlertDialog shownAlert() {
        // Keeps the last AlertDialog that is still showing, because reduce always keeps the second
        // of each pair; returns null when none is showing.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((first, second) -> second).orElse(null);
    }

    private AlertDialog dialog() {
        AlertDialog dialog = shownAlert();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    private boolean progressShown() {
        // The progress dialog is recognised by containing the progress_count_txt view from
        // DialogProgressIndicator's layout, not by its class.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.progress_count_txt) != null);
    }
}
