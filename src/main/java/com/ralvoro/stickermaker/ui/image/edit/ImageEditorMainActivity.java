/*
 * Hosts the image editor screen: it sets the layout that holds the navigation host and starts the
 * Mobile Ads SDK. It then passes the sticker image URI and sticker pack identifier from the
 * launching intent to the view model scoped to this activity.
 */
package com.ralvoro.stickermaker.ui.image.edit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.ralvoro.stickermaker.R;
import com.ralvoro.stickermaker.util.AppConst;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ImageEditorMainActivity extends AppCompatActivity {

    private ImageEditorMainViewModel mViewModel;
    String imgUri;
    NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("OnCreate of ImageEditorMainActivity .......");
        setContentView(R.layout.image_editor_main_activity);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mViewModel = new ViewModelProvider(this).get(ImageEditorMainViewModel.class);
        // Must come after setContentView, since the nav host fragment is looked up in the inflated
        // layout.
        navController = Navigation.findNavController(this,R.id.img_editor_nav_host_fragment);

        // Without extras the view model gets neither value, and a missing key stores null.
        if(getIntent().getExtras() != null) {
            imgUri = getIntent().getExtras().getString(AppConst.STICKER_URI);
            mViewModel.setImageUri(imgUri);
            String identifierString = getIntent().getExtras().getString(AppConst.STICKER_PACK_IDENTIFIER);
            mViewModel.setStickerPackIdentifier(identifierString);
        }
    }
}
