/*
 * Gates entry to ThermalActivity behind camera and external-storage permissions, and shows an
 * interstitial ad on the way out. onCreate starts loading the ad. The ad's loaded and failed
 * callbacks and the start button all call reCallRequest. That method either asks for missing
 * permissions on API 23+ or starts ThermalActivity, finishes this screen and shows the ad if it
 * has loaded. onRequestPermissionsResult repeats that launch path once both permissions are
 * granted, and otherwise shows a toast and makes the start button visible for a retry.
 */
package belbenor.thermalcam;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import aus.xray.cam.ThermalActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Splashy extends AppCompatActivity {
    private Context mContext;
    private InterstitialAd mInterstitialAd;

    private Button startCameraBtn;

    /**
     * Both permissions are requested in one dialog, and both must be granted before the thermal
     * screen opens.
     */
    private static final String[] INITIAL_PERMS = {
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Request code matched in onRequestPermissionsResult; replies carrying any other code are
     * ignored.
     */
    private static final int INITIAL_REQUEST = 1337;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashy);
        mContext = this;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Success and failure both continue to the permission check, so the splash advances
        // whether or not an ad arrives.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                reCallRequest();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                reCallRequest();
            }
        });

        startCameraBtn = findViewById(R.id.btn_start_camera);
        startCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reCallRequest();
            }
        });
    }

    private void reCallRequest() {
        // Runtime permissions exist only from API 23; below that the check is skipped and the
        // launch goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!canAccessCamera() || !canAccessExternalStorage()) {
                requestPermissions(INITIAL_PERMS, INITIAL_REQUEST);
                // Stops here without launching; the flow resumes in onRequestPermissionsResult
                // once the user answers.
                return;
            }
        }

        startActivity(new Intent(this, ThermalActivity.class));
        // Finishing removes the splash from the back stack; the ad is shown only if it has already
        // finished loading.
        finish();
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Grant state is re-read with checkSelfPermission instead of parsing grantResults, so both
        // permissions are checked together.
        if (requestCode == INITIAL_REQUEST) {
            if (canAccessCamera() && canAccessExternalStorage()) {
                startActivity(new Intent(this, ThermalActivity.class));
                finish();
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            } else {
                Toast.makeText(mContext, "Open permission from Settings under Thermal Camera", Toast.LENGTH_LONG).show();
                startCameraBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean canAccessCamera()
    {
        return (hasPermission("android.permission.CAMERA"));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean canAccessExternalStorage()
    {
        return (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasPermission(String perm)
    {
        return(checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }
}
