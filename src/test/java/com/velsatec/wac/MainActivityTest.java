/*
 * Drives the landing screen under Robolectric with a temporary storage tree. It checks the folder
 * list, the banner, permission handling, app sharing, row taps with the ad counter, and three
 * Helper utilities. start() grants the storage permission before setup(), so the listing runs at
 * once, while the permission test builds the activity without it to see the request. Analytics and
 * ad effects are observed through log lines written under the FirebaseAnalytics and activity tags.
 */
package com.velsatec.wac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatec.wac.Model.FileDetail;
import com.velsatec.wac.Utils.Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permission the tests grant or deny. Granting it before start skips the runtime request.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File media;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        media = new File(tmp.getRoot(), "whatsapp/media");
        Helper.addCounter = 0;
        // Two visible files count: a.jpg at 100 bytes and Sent/b.jpg at 50, giving "2 file(s)" and
        // "150 bytes". The .nomedia files and the dot-named .Statuses folder are left out.
        file("WhatsApp Images/a.jpg", 100);
        file("WhatsApp Images/.nomedia", 7);
        file("WhatsApp Images/Sent/b.jpg", 50);
        file("WhatsApp Images/Sent/.nomedia", 7);
        file(".Statuses/c.jpg", 10);
    }

    /**
     * Writes size zero bytes, making parent folders first. Unlike the detail tests, no
     * modification time is set, since only counts and sizes are checked here.
     */
    File file(String path, int size) throws IOException {
        File f = new File(media, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Asks the adapter for a fresh view with no recycled view, so the row reflects the adapter's
     * data without a layout pass.
     */
    View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.option_list);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void landingListsFoldersWithCountAndSizeAndHidesBannerOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, which hides the banner.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start();

        assertEquals("Media Cleaner", activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.option_list);
        // Only one folder appears, because .Statuses is hidden.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(activity, 0);
        assertEquals("WhatsApp Images", text(row, R.id.folder_title));
        assertEquals("2 file(s)", text(row, R.id.file_count));
        assertEquals("150 bytes", text(row, R.id.size));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void bannerShowsOnline() {
        assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void permissionIsAskedAndDenialCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without the grant, the activity requests the storage permission itself.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Feeding back a denial makes the activity show the missing_permission toast and finish.
        activity.onRequestPermissionsResult(0, new String[] { STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.missing_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAppOpensChooserOfPlainText() {
        MainActivity activity = start();
        activity.findViewById(R.id.share_app).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text carries the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.velsatec.wac"));
    }

    @Test
    public void rowTapOpensFolderAndFifthClickShowsAdFirst() {
        MainActivity activity = start();
        View row = row(activity, 0);
        // The first click, with the counter at 0, opens the folder at once.
        row.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("WhatsApp Images", open.getStringExtra("clickedOn"));

        // At 4, the next click is the fifth, where the ad is shown before the folder opens.
        Helper.addCounter = 4;
        ShadowLog.clear();
        row.performClick();
        // The ad took the click (no list-click event) and its close opened the same folder.
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("APP_LIST_CLICKED"));
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("WhatsApp Images", open.getStringExtra("clickedOn"));
    }

    @Test
    public void recordAnalyticsReachesLogEvent() {
        ShadowLog.clear();
        Helper.recordAnalytics(RuntimeEnvironment.getApplication(), "SOME_SCREEN");
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        // The screen name arrives as the NAME parameter of a SCREEN_VIEWED event.
        assertTrue(logged.startsWith("SCREEN_VIEWED") && logged.contains("NAME=SOME_SCREEN"));
    }

    @Test
    public void convertSizeScalesByPowersOf1024() {
        // Below 1024 the value stays in bytes. From 1024 up it is divided into KB and printed with
        // two decimals.
        assertEquals("1023 bytes", Helper.convertSize(1023));
        assertEquals("1.50 KB", Helper.convertSize(1536));
        // Exactly 1048576 still prints as 1024.00 KB, while 3 MB and 2 GB move to the larger
        // units.
        assertEquals("1024.00 KB", Helper.convertSize(1048576));
        assertEquals("3.00 MB", Helper.convertSize(3L * 1024 * 1024));
        assertEquals("2.00 GB", Helper.convertSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void getImagePicksIconByExtensionOrFolderName() {
        // Matching ignores case, as .MP4 shows. A folder name maps to the same icon as its files'
        // extension.
        assertEquals(R.drawable.video, Helper.getImage(".MP4"));
        assertEquals(R.drawable.video, Helper.getImage("WhatsApp Video"));
        assertEquals(R.drawable.pdf, Helper.getImage(".pdf"));
        // The documents folder gets the word icon, while .pdf gets its own.
        assertEquals(R.drawable.word, Helper.getImage("WhatsApp Documents"));
        assertEquals(R.drawable.excel, Helper.getImage(".xlsx"));
        assertEquals(R.drawable.image, Helper.getImage("WhatsApp Images"));
        assertEquals(R.drawable.wallpaper, Helper.getImage("WallPaper"));
        assertEquals(R.drawable.audio, Helper.getImage("WhatsApp Audio"));
        assertEquals(R.drawable.voice, Helper.getImage("WhatsApp Voice Notes"));
        assertEquals(R.drawable.gif, Helper.getImage("WhatsApp Animated Gifs"));
        // Anything unmatched gets the generic file icon.
        assertEquals(R.drawable.file, Helper.getImage("Other"));
    }

    @Test
    public void parentListingCountsOnlyFoldersAndSkipsHidden() throws IOException {
        // Adds a nested folder inside the images folder, a loose top-level file, and a plain file
        // named sent in the audio folder to probe the counting rules.
        file("WhatsApp Images/Other/d.jpg", 10);
        file("loose.txt", 5);
        file("WhatsApp Audio/sent", 5);
        // Argument 0 asks for the parent listing of the media root.
        ArrayList<Object> list = new FetchFolderList(media.getPath(), RuntimeEnvironment.getApplication())
                .doInBackground(0);

        Map<String, Integer> counts = new HashMap<>();
        for (Object entry : list) {
            counts.put(((FileDetail) entry).getFolderName(), ((FileDetail) entry).getChildCount());
        }
        // A subfolder other than Sent counts as one entry, a plain file named sent as none; a plain
        // file is listed with no count.
        assertEquals(Map.of("WhatsApp Images", 3, "WhatsApp Audio", 0, "loose.txt", 0), counts);
        // A root that does not exist yields an empty list rather than an error.
        assertEquals(0, new FetchFolderList(new File(media, "none").getPath(),
                RuntimeEnvironment.getApplication()).doInBackground(0).size());
    }
}
