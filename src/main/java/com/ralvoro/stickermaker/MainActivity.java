/*
 * Hosts the app's navigation and its app-wide prompts. onCreate loads an interstitial ad into a
 * static field and links the bottom app bar and the drawer menu to one NavController, whose
 * top-level destinations are nav_home and stickerMarketFragment. While the activity is resumed, a
 * Firebase listener on app_update_msg compares the published version with this build's version
 * code and may offer a store update. Pressing back on the home destination asks before closing the
 * whole app; elsewhere back works as usual.
 */
package com.ralvoro.stickermaker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.ralvoro.stickermaker.models.UpdateMsg;
import com.ralvoro.stickermaker.util.PublicUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity {

    AppBarConfiguration appBarConfiguration;
    NavController navController;
    MainActivityViewModel mainActivityViewModel;
    /**
     * Static, so it is shared beyond this instance and replaced by a freshly loaded ad on every
     * onCreate.
     */
    public static InterstitialAd mInterstitialAd;
    /** The update listener added on resume, removed again on pause. */
    private ValueEventListener updateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this activity, so the same MainActivityViewModel survives configuration
        // changes.
        mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

        setContentView(R.layout.activity_main);

        // The completion callback is empty; the interstitial below is requested without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        BottomAppBar bar = findViewById(R.id.app_bar_bottom);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Must come after setContentView, since the nav host fragment is looked up in the inflated
        // layout.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration =
                new AppBarConfiguration.Builder(R.id.nav_home, R.id.stickerMarketFragment)
                        .setOpenableLayout(drawerLayout)
                        .build();


        // Both menus drive the same controller, so selecting an item in either one navigates
        // within nav_host_fragment.
        NavigationUI.setupWithNavController(bar, navController);
        NavigationUI.setupWithNavController(navigationView, navController);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; the listener it adds is removed in onPause.
        checkUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, each resume would add another listener, and the update dialog could appear
        // once per listener.
        FirebaseDatabase.getInstance().getReference("app_update_msg").removeEventListener(updateListener);
    }

    private void checkUpdates(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("app_update_msg");
        // The returned listener is kept so onPause can remove the exact same object.
        updateListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                UpdateMsg um = dataSnapshot.getValue(UpdateMsg.class);
                // An empty node yields null, and no prompt is shown.
                if (um == null) {
                    return;
                }
                int currentAppVersion = BuildConfig.VERSION_CODE;
                System.out.println(um.toString());
                // Prompts only for a strictly newer version: with VERSION_CODE 13, a remote
                // appVersion of 14 shows the dialog, while 13 or lower does not. A finishing
                // activity is skipped so no dialog is attached to a closing window.
                if (currentAppVersion < um.getAppVersion() && !isFinishing()) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(um.getTitle())
                            .setMessage(um.getMsg())
                            .setPositiveButton(um.getOkBtnMsg(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's store listing, then finishes this activity.
                                    PublicUtil.launchPlayStore(MainActivity.this, BuildConfig.APPLICATION_ID);
                                    MainActivity.this.finish();
                                }
                            })
                            .setNegativeButton(um.getCancelBtnMsg(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                }
            }

            // Read errors are ignored, so no update prompt appears when the read fails.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Failed to read value

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // On nav_home or stickerMarketFragment, navigateUp opens the drawer, since it is the
        // openable layout; elsewhere it pops the back stack, and the default behaviour runs if
        // nothing is handled.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        System.out.println("main on back triggered.........");
        // Only the home destination asks for confirmation; any other destination goes back through
        // the normal back stack.
        if(navController.getCurrentDestination().getId() == R.id.nav_home) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_error_black_24dp)
                    .setTitle(getString(R.string.closeapp))
                    .setMessage(getString(R.string.docloseapp))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishes this activity and every activity below it in the same task,
                            // then ends the process.
                            MainActivity.this.finishAffinity();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
        }else{
            super.onBackPressed();
        }
    }


}
