/*
 * Base activity that starts the Mobile Ads SDK and one interstitial ad in onCreate, loading its
 * first ad right away. It also holds at most one progress dialog: showpDialog creates it only when
 * none exists and hidepDialog dismisses and clears it, so the two calls pair up. setMsg needs a
 * dialog that is currently open.
 */
package com.velsatec.wac;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ActivityBase extends AppCompatActivity {
    private ProgressDialog pDialog;
    String tag = getClass().getName();
    InterstitialAd mInterstitialAd;

    public void hidepDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
        requestNewInterstitial();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C8C8C53897D55D2B17583C1D95E4A408")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void setMsg(String msg) {
        pDialog.setMessage(msg);
    }

    public void showpDialog() {
        if (pDialog == null) {
            // Title and message are empty because the custom layout set just after replaces the
            // content, and the transparent window background leaves only that layout visible.
            pDialog = ProgressDialog.show(this, "", "");
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pDialog.setContentView(R.layout.custom_progress);
        }
    }
}
