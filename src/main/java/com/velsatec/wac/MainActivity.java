/*
 * Landing screen that shows the top-level entries of the external storage path whatsapp/media and
 * opens DetailActivity for a tapped entry. Each onStart checks the write-storage permission and
 * either requests it or calls fetchList, which runs FetchFolderList in mode 0 and binds the result
 * to the list view. Row clicks store the tapped ViewHolder in vh. On every fifth click with a
 * loaded interstitial, the ad is shown instead, and its onAdClosed opens the same detail screen
 * from vh.
 */
package com.velsatec.wac;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatec.wac.Adapter.ListAdapter;
import com.velsatec.wac.Model.FileDetail;
import com.velsatec.wac.Utils.Helper;
import com.velsatec.wac.Utils.MyLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends ActivityBase {

	String tag = getClass().getName();

	ListView fileListView;
	ArrayList<FileDetail> fileList;
	/**
	 * Last clicked row. It is written by onClickListener and read by onAdClosed, so it must be set
	 * before the ad is shown.
	 */
	ListAdapter.ViewHolder vh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_landing_page);
		Helper.recordAnalytics(MainActivity.this, "APP_LAUNCHED");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.app_name));

		fileListView = (ListView) findViewById(R.id.option_list);
		AdView mAdView = (AdView) findViewById(R.id.adView);

		// The banner is requested only when a network is available; otherwise its view is hidden.
		if (!Helper.isNetworkAvailable(MainActivity.this)) {
			mAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		this.mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// Requests the next interstitial before leaving, so a later fifth click can show
				// one. It then continues to the detail screen the click was headed for.
				requestNewInterstitial();
				startActivity(new Intent(MainActivity.this, DetailActivity.class)
						.putExtra("clickedOn", vh.folderName));
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				MyLog.v(tag, "Tomas ad loaded");
			}
		});
		// First interstitial load; mInterstitialAd is inherited from ActivityBase.
		requestNewInterstitial();
	}

	public void myOnClick(View v) {
		// Records the share event, then offers a plain-text share message through the system
		// chooser.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Helper.recordAnalytics(MainActivity.this, "APP_SHARE");
		sharingIntent.setType("text/plain");
		sharingIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Found very good Power Cleaner for WhatsApp\nhttps://play.google.com/store/apps/details?id=com.velsatec.wac");
		startActivity(Intent.createChooser(sharingIntent,
				getString(R.string.share_intent)));
	}

	@Override
	public void onStart() {
		// Runs on every start, so the list is reloaded each time the screen returns.
		super.onStart();
		Helper.recordAnalytics(MainActivity.this, "APP_PERMISSION_ASKED");
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE");

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
					0);
		} else {
			fetchList();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is checked because a single permission was requested. A denial, or
		// an empty result from a cancelled dialog, shows a toast and closes the screen.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Helper.recordAnalytics(MainActivity.this, "APP_PERMISSION_GRANTED");
			fetchList();
		} else {
			Helper.recordAnalytics(MainActivity.this,
					"APP_PERMISSION_NOT_GRANTED");
			Toast.makeText(this, getString(R.string.missing_permission),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	public void fetchList() {
		// Mode 0 of FetchFolderList returns FileDetail items for this folder.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/whatsapp/media";

		FetchFolderList fetchFolder = new FetchFolderList(path, this) {
			@Override
			protected void onPostExecute(ArrayList<Object> list) {
				super.onPostExecute(list);
				MyLog.v(MainActivity.this.tag, "Len[" + list.size() + "]");
				if (list.size() > 0) {
					ListAdapter listAdapter = new ListAdapter(
							MainActivity.this, list, onClickListener);
					fileListView.setAdapter(listAdapter);

				}
			}
		};

		fetchFolder.execute(0);

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Helper.addCounter is shared static state. For example, clicks 1 to 4 open directly
			// and click 5 shows the ad if one is loaded; if none is loaded, the next chance is
			// click 10.
			Helper.addCounter++;
			vh = (ListAdapter.ViewHolder) v.getTag();
			// Show an interstitial on every fifth click when one is ready
			if (mInterstitialAd.isLoaded() && Helper.addCounter % 5 == 0) {
				mInterstitialAd.show();
			} else {
				Helper.recordAnalytics(MainActivity.this, "APP_LIST_CLICKED_" + vh.folderName);
				startActivity(new Intent(MainActivity.this, DetailActivity.class)
						.putExtra("clickedOn", vh.folderName));
			}
		}
	};
}
