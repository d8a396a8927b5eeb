/*
 * Lists the media files for the category named by the "clickedOn" intent extra under the WhatsApp
 * media folder, split into received (the folder itself) and sent (its "Sent" subfolder), and shows
 * them in two tabs. onCreate maps the category to a type and fetch mode, then fetchReceivedList
 * runs a FetchFolderList whose completion starts fetchSentList, whose completion builds the tabs.
 * Both lists hold ChildFiles whose checked flags carry the selection; share, select-all and delete
 * read or change those flags and then refresh the two adapter fields, which this class only reads.
 * Back leaves selection mode first; otherwise every fifth back press may show the interstitial,
 * whose close reloads it and finishes.
 */
package com.velsatec.wac;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatec.wac.Adapter.PagerAdapterDashboard;
import com.velsatec.wac.Adapter.RecyclerViewAdapter;
import com.velsatec.wac.Model.ChildFiles;
import com.velsatec.wac.Utils.Helper;
import com.velsatec.wac.Utils.MyLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DetailActivity extends ActivityBase {

	/**
	 * External storage root; joined with folderName and clickedOn to build both fetch paths.
	 */
	String root = Environment.getExternalStorageDirectory().getPath();
	String folderName = "/whatsapp/media";
	String tag = getClass().getName();
	public String clickedOn;
	public String type;
	/**
	 * Passed to FetchFolderList.execute; the category checks in onCreate set 2 only for voice and
	 * 1 for every other category.
	 */
	int fetchType = 1;
	int currentPosition;
	Dialog mWarnDialog;
	/**
	 * True while the screen is in selection mode; onBackPressed uses it to clear the selection
	 * instead of leaving.
	 */
	public boolean enableLongPress;
	/**
	 * Byte total of the checked files, recomputed by fetchSelectedList and shown in the delete
	 * confirmation.
	 */
	long totalDelSize = 0;
	public ImageView shareImage, deleteImage;
	public CheckBox selectAll;
	public ArrayList<Object> fileListSent;
	public ArrayList<Object> fileListReceived;
	/**
	 * Static, so it is shared by all instances; fetchReceivedList resets it before each pair of
	 * fetches.
	 */
	public static int totalFileCount = 0;
	public RecyclerViewAdapter recyclerViewAdapterSent;
	public RecyclerViewAdapter recyclerViewAdapterReceived;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Must be present, since it is lower-cased below and joined into the fetch paths.
		clickedOn = getIntent().getStringExtra("clickedOn");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setTitle(clickedOn);

		// Closing the ad loads the next one and finishes the activity, because the ad is shown in
		// place of the normal back navigation.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				finish();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				MyLog.v(tag, "Kiran ad loaded");
			}
		});
		requestNewInterstitial();

		// The first match wins: "WhatsApp Video" lower-cases to "whatsapp video", which contains
		// "video", so type becomes "video" with fetchType 1. "WhatsApp Voice Notes" reaches the
		// voice branch and gets fetchType 2. A name matching none of the words falls through to
		// "file".
		if (clickedOn.toLowerCase().contains("video")) {
			fetchType = 1;
			type = "video";
		} else if (clickedOn.toLowerCase().contains("audio")) {
			fetchType = 1;
			type = "audio";
		} else if (clickedOn.toLowerCase().contains("image")
				|| clickedOn.toLowerCase().contains("wallpaper")
				|| clickedOn.toLowerCase().contains("profile")) {
			fetchType = 1;
			type = "image";
		} else if (clickedOn.toLowerCase().contains("voice")) {
			fetchType = 2;
			type = "voice";
		} else if (clickedOn.toLowerCase().contains("gif")) {
			fetchType = 1;
			type = "gifs";
		} else if (clickedOn.toLowerCase().contains("documents")) {
			fetchType = 1;
			type = "doc";
		} else {
			fetchType = 1;
			type = "file";
		}

		fetchReceivedList();
		MyLog.v(tag, "Kiran type[" + type + "]fetchType[" + fetchType + "]");

		deleteImage = (ImageView) toolbar.findViewById(R.id.delete_img);
		shareImage = (ImageView) toolbar.findViewById(R.id.share_img);
		selectAll = (CheckBox) toolbar.findViewById(R.id.select_all_img);
		selectAll.setVisibility(View.VISIBLE);

		// The banner is hidden without a network; otherwise a plain request is loaded.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		if (!Helper.isNetworkAvailable(DetailActivity.this)) {
			mAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	private void fetchReceivedList() {
		// Both lists start out empty, not null, so select-all, share and delete can run before or
		// without results. An empty fetch result keeps the empty list.
		fileListReceived = new ArrayList<Object>();
		fileListSent = new ArrayList<Object>();
		totalFileCount = 0;
		// With clickedOn "WhatsApp Images" this is root + "/whatsapp/media/WhatsApp Images".
		final String fileLocation = root + folderName + File.separator
				+ clickedOn;
		MyLog.v(tag, "Kiran received filelist[" + fileLocation + "]clickedOn["
				+ clickedOn + "]");
		new FetchFolderList(fileLocation, DetailActivity.this) {
			@Override
			protected void onPostExecute(ArrayList<Object> fileList) {
				super.onPostExecute(fileList);
				if (fileList.size() > 0) {
					fileListReceived = fileList;
					// totalFileCount adds up the item counts from both the received and the sent fetch.
					totalFileCount += fileList.size();
				}
				// The sent fetch starts only after the received result is stored, so both lists
				// and the count are settled before createTabs runs.
				fetchSentList();
			}
		}.execute(fetchType);
	}

	public void fetchSentList() {
		// This is the received folder plus "/Sent", e.g. ".../WhatsApp Images/Sent".
		String sentPath = root + folderName + File.separator + clickedOn
				+ File.separator + "Sent";
		MyLog.v(tag, "Kiran sent filelist[" + sentPath + "]clickedOn[" + clickedOn
				+ "]");
		fileListSent = new ArrayList<Object>();
		new FetchFolderList(sentPath, DetailActivity.this) {
			@Override
			protected void onPostExecute(ArrayList<Object> fileList) {
				super.onPostExecute(fileList);
				// hidepDialog does nothing when no dialog is showing, so this is harmless if none
				// was opened.
				hidepDialog();
				MyLog.v(tag, "Kiran sent filelist size[" + fileList.size()
						+ "]");
				if (fileList.size() > 0) {
					fileListSent = fileList;
					// With 12 received and 3 sent items the total becomes 15.
					totalFileCount += fileList.size();
				}
				// The tabs are built only here, at the end of the fetch chain.
				createTabs();
			}
		}.execute(fetchType);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back hides the action icons and unchecks every item without leaving
		// the screen.
		if (enableLongPress) {
			shareImage.setVisibility(View.GONE);
			deleteImage.setVisibility(View.GONE);
			updateSelectedList();
			enableLongPress = false;
		} else {
			// The counter lives in Helper, so presses add up across screens. Presses 1 to 4 go
			// back normally and press 5 shows the ad if it has loaded. If the ad has not loaded,
			// that press also goes back normally.
			Helper.addCounter++;
			if (mInterstitialAd.isLoaded() && (Helper.addCounter % 5 == 0)) {
				mInterstitialAd.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void createTabs() {
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Clearing first keeps repeated calls from adding duplicate tabs.
		tabLayout.removeAllTabs();
		// Tab 0 is received and tab 1 is sent, and the pager adapter is sized from this tab count
		// of 2.
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.receuved)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.sent)));

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabTextColors(getResources().getColor(
				R.color.tab_unselected_text), getResources().getColor(
				R.color.tab_selected_text));
		final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		final PagerAdapterDashboard adapter = new PagerAdapterDashboard(
				getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(adapter);
		// Swiping the pager moves the tab indicator; the tab listener below moves the pager the
		// other way and records currentPosition.
		viewPager
				.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
						tabLayout));

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				currentPosition = tab.getPosition();
				viewPager.setCurrentItem(tab.getPosition());

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Unchecks every item in both lists, zeroes the byte total, and refreshes whichever adapters
	 * are set.
	 */
	public void updateSelectedList() {
		totalDelSize = 0;
		for (Object obj : fileListReceived) {
			ChildFiles c = (ChildFiles) obj;
			c.setChecked(false);
		}

		for (Object obj : fileListSent) {
			ChildFiles c = (ChildFiles) obj;
			c.setChecked(false);
			MyLog.v(tag, "Kiran checking delete checked found["
					+ c.getFilePath() + "]");
		}
		totalDelSize = 0;
		// The adapters may still be null before their tabs are created, hence the checks.
		runOnUiThread(new Runnable() {
			public void run() {
				if (recyclerViewAdapterSent != null) {
					MyLog.v(tag, "Kiran checking update all state1");
					recyclerViewAdapterSent.notifyDataSetChanged();
				}
				if (recyclerViewAdapterReceived != null) {
					MyLog.v(tag, "Kiran checking update all state2");
					recyclerViewAdapterReceived.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Returns the checked items, received first and then sent, and sums their on-disk sizes into
	 * totalDelSize. For example, two checked files of 1000 and 500 bytes give a list of 2 and a
	 * total of 1500. File.length returns 0 for a missing file.
	 */
	public ArrayList<Object> fetchSelectedList() {
		ArrayList<Object> objects = new ArrayList<Object>();
		totalDelSize = 0;
		for (Object obj : fileListReceived) {
			ChildFiles c = (ChildFiles) obj;
			if (c.isChecked()) {
				totalDelSize += new File(c.getFilePath()).length();
				objects.add(c);
			}
		}

		for (Object obj : fileListSent) {
			ChildFiles c = (ChildFiles) obj;
			if (c.isChecked()) {
				totalDelSize += new File(c.getFilePath()).length();
				MyLog.v(tag, "Kiran checking delete checked found["
						+ c.getFilePath() + "]");
				objects.add(c);
			}
		}

		return objects;
	}

	/**
	 * Handles the three toolbar controls by view id.
	 */
	public void myOnClick(View v) {
		switch (v.getId()) {
		case R.id.share_img:
			Helper.recordAnalytics(DetailActivity.this, "APP_SHARE_ITEM");
			ArrayList<Uri> files = new ArrayList<Uri>();
			ArrayList<Object> obj = fetchSelectedList();
			for (Object path : obj) {
				File file = new File(((ChildFiles) path).getFilePath());
				Uri uri = Uri.fromFile(file);
				files.add(uri);
			}
			String localType;
			if (type.equalsIgnoreCase("gifs")) {
				localType = "image/gif";
			} else if(type.equalsIgnoreCase("doc")){
				localType = "application/pdf";
			}else {
				localType = type + "/*";
			}

			Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			share.setType(localType);
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			startActivity(Intent.createChooser(share,
					getString(R.string.share_intent)));
			enableLongPress = false;
			break;
		// Every item takes the checkbox state. Checking enters selection mode and shows the icons;
		// unchecking leaves it and hides them.
		case R.id.select_all_img:
			Helper.recordAnalytics(DetailActivity.this, "APP_SELECT_ALL");
			boolean state = ((CheckBox) v).isChecked();
			if (state) {
				Toast.makeText(DetailActivity.this,
						getString(R.string.all_selected), Toast.LENGTH_LONG)
						.show();
			}
			for (int i = 0; i < fileListReceived.size(); i++) {
				ChildFiles c = (ChildFiles) fileListReceived.get(i);
				c.setChecked(state);
			}

			for (int i = 0; i < fileListSent.size(); i++) {
				ChildFiles c = (ChildFiles) fileListSent.get(i);
				c.setChecked(state);
			}

			if (state) {
				enableLongPress = true;
				deleteImage.setVisibility(View.VISIBLE);
				shareImage.setVisibility(View.VISIBLE);
			} else {
				enableLongPress = false;
				shareImage.setVisibility(View.GONE);
				deleteImage.setVisibility(View.GONE);
			}

			runOnUiThread(new Runnable() {
				public void run() {
					if (recyclerViewAdapterSent != null) {
						MyLog.v(tag, "Kiran checking update all state1");
						recyclerViewAdapterSent.notifyDataSetChanged();
					}
					if (recyclerViewAdapterReceived != null) {
						MyLog.v(tag, "Kiran checking update all state2");
						recyclerViewAdapterReceived.notifyDataSetChanged();
					}
				}
			});
			break;
		case R.id.delete_img:

			Helper.recordAnalytics(DetailActivity.this, "APP_DELETE_ITEM");
			// The selection is captured here, so the count and size shown in the dialog match what
			// the OK handler deletes.
			final ArrayList<Object> selectedList = fetchSelectedList();
			if (selectedList.size() > 0) {
				mWarnDialog = new Dialog(DetailActivity.this);
				mWarnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mWarnDialog.setContentView(R.layout.common_dialog_layout);
				// Neither an outside touch nor back closes the dialog, so it ends only through its
				// OK or cancel area.
				mWarnDialog.setCanceledOnTouchOutside(false);
				TextView msgTV = (TextView) mWarnDialog
						.findViewById(R.id.message);
				mWarnDialog.setCancelable(false);
				// Fills the message with the item count and the size formatted from the
				// totalDelSize that fetchSelectedList just set.
				msgTV.setText(String.format(getString(R.string.delete_msg),
						String.valueOf(selectedList.size()),
						Helper.convertSize(totalDelSize)));

				RelativeLayout okLayout = (RelativeLayout) mWarnDialog
						.findViewById(R.id.ok_layout);
				okLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWarnDialog.dismiss();
						showpDialog();
						shareImage.setVisibility(View.GONE);
						deleteImage.setVisibility(View.GONE);
						hidepDialog();
						enableLongPress = false;
						deletedSelectedFile(selectedList);
					}
				});
				RelativeLayout cancleLayout = (RelativeLayout) mWarnDialog
						.findViewById(R.id.cancel_layout);
				cancleLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWarnDialog.dismiss();
					}
				});
				mWarnDialog.show();
			} else {
				Toast.makeText(DetailActivity.this,
						getString(R.string.no_delete_file), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * doc and audio files are removed with File.delete; all other types go through deleteImage.
	 * Each item is then dropped from whichever list holds it, and the adapters are refreshed.
	 */
	private void deletedSelectedFile(ArrayList<Object> delList) {
		for (Object obj : delList) {
			ChildFiles childFiles = (ChildFiles) obj;
			if (type.equalsIgnoreCase("doc") || type.equalsIgnoreCase("audio")) {
				new File(childFiles.getFilePath()).delete();
			} else {
				deleteImage(new File(childFiles.getFilePath()));
			}

			// An item not found in the received list is assumed to be in the sent list.
			if (fileListReceived.contains(obj)) {
				fileListReceived.remove(obj);
			} else {
				fileListSent.remove(obj);
			}
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (recyclerViewAdapterSent != null) {
					MyLog.v(tag, "Kiran checking update all state1");
					recyclerViewAdapterSent.notifyDataSetChanged();
				}
				if (recyclerViewAdapterReceived != null) {
					MyLog.v(tag, "Kiran checking update all state2");
					recyclerViewAdapterReceived.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * First deletes the MediaStore row whose DATA column matches the canonical path. If no row
	 * matched, it retries with the absolute path when that differs, and otherwise deletes the file
	 * directly. It returns true only when the first delete removed a row, so it returns false even
	 * when a fallback succeeds.
	 */
	public boolean deleteImage(File file) {
		MyLog.v(tag, "Kiran deleting file[" + file.getName() + "]");
		String canonicalPath;
		try {
			// getCanonicalPath can throw, and the absolute path stands in for it then.
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final ContentResolver contentResolver = getContentResolver();
		final Uri uri = MediaStore.Files.getContentUri("external");

		final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA
				+ "=?", new String[] { canonicalPath });
		MyLog.v(tag, "Kiran deleting result0[" + result + "]");
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			MyLog.v(tag, "Kiran deleting result0 absolutePath[" + absolutePath
					+ "]canonicalPath[" + canonicalPath + "]");
			if (!absolutePath.equals(canonicalPath)) {
				int result1 = contentResolver.delete(uri,
						MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { absolutePath });
				MyLog.v(tag, "Kiran deleting result[" + result1 + "]");
			} else {
				boolean deleted = file.delete();
				MyLog.v(tag, "Kiran deleting inside else result[" + deleted + "]");
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Shows a toast for any item, a second one for delete_img, then defers to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Toast.makeText(DetailActivity.this, "Clicked ", Toast.LENGTH_SHORT)
				.show();

		switch (id) {
		case R.id.delete_img:
			Toast.makeText(DetailActivity.this, "Clicked ", Toast.LENGTH_SHORT)
					.show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
