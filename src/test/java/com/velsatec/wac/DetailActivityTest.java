/*
 * Drives the detail screen under Robolectric against a temporary external storage tree, checking
 * listing, selection, sharing, deletion, back handling and the folder-listing task. Each test
 * opens the activity through setup(), which runs it to resumed. Because setUp makes AsyncTask work
 * run inline, the lists are filled by the time open returns. Files get fixed sizes and
 * modification times so ordering and size texts are predictable, and item() idles the main looper
 * before reading a RecyclerView so pending layout has run.
 */
package com.velsatec.wac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.velsatec.wac.Fragment.Received;
import com.velsatec.wac.Fragment.Sent;
import com.velsatec.wac.Model.ChildFiles;
import com.velsatec.wac.Utils.Helper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Folder names under whatsapp/media. The activity receives one as the "clickedOn" extra and
     * picks its type and tab contents from it.
     */
    static final String IMAGES = "WhatsApp Images";
    static final String DOCUMENTS = "WhatsApp Documents";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The root the app lists from, external storage plus whatsapp/media, rebuilt under a fresh
     * temporary folder for each test.
     */
    File media;
    File older, newer, sent, report;

    @Before
    public void setUp() throws IOException {
        // Points external storage at the temporary root so the activity's listing sees only the
        // files made here.
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        // Runs every AsyncTask inline on submit, so the fetch finishes before setup() returns.
        // selectAllChecksAndClearsBothTabs swaps in a no-op executor to observe the state before
        // the fetch.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers MediaProvider for the media authority. Its delete removes the file named in
        // the "_data=?" argument, so deletion through the media store can be checked on disk.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        media = new File(tmp.getRoot(), "whatsapp/media");
        // The counter is static and survives between tests, so it is reset here. The back-press
        // test sets it to 4 to reach the fifth-press ad.
        Helper.addCounter = 0;
        // Times are in milliseconds. older is at 1000000 and newer at 2000000, so newer sorts
        // first. .nomedia is the newest of all yet must never be listed. sent, at 1500000, sits in
        // the Sent subfolder and belongs to the other tab.
        older = file(IMAGES + "/older.jpg", 100, 1000000L);
        newer = file(IMAGES + "/newer.jpg", 200, 2000000L);
        file(IMAGES + "/.nomedia", 1, 3000000L);
        sent = file(IMAGES + "/Sent/sent.jpg", 300, 1500000L);
        report = file(DOCUMENTS + "/report.pdf", 100, 1000000L);
    }

    /**
     * Writes size zero bytes at media/path, creating parent folders first. The modification time
     * is set only after the stream closes, because the write itself would update it.
     */
    File file(String path, int size, long lastModified) throws IOException {
        File f = new File(media, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(lastModified);
        return f;
    }

    /**
     * Starts the activity with the folder name as the clickedOn extra and drives it through
     * create, start and resume.
     */
    static DetailActivity open(String folder) {
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("clickedOn", folder)).setup().get();
    }

    /**
     * Returns the attached fragment of the given tab class, failing the test instead of returning
     * null when that tab is absent.
     */
    static Fragment tab(DetailActivity activity, Class<?> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(tab + " is not shown");
    }

    /** The item view at a position of a tab, as the screen lays it out now. */
    static View item(DetailActivity activity, Class<?> tab, int position) {
        // Idling first lets queued adapter updates and layout run. Without it,
        // findViewHolderForAdapterPosition can return null for a position not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab(activity, tab).getView().findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects file names in list order, so assertions on it also check ordering. Every entry must
     * be a ChildFiles, or the cast throws ClassCastException.
     */
    static ArrayList<String> names(ArrayList<Object> list) {
        ArrayList<String> names = new ArrayList<>();
        for (Object entry : list) {
            names.add(((ChildFiles) entry).getFileName());
        }
        return names;
    }

    @Test
    public void tabsListReceivedNewestFirstAndSentInAGrid() {
        DetailActivity activity = open(IMAGES);

        assertEquals(IMAGES, ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Received", tabs.getTabAt(0).getText());
        assertEquals("Sent", tabs.getTabAt(1).getText());
        // Received holds the folder's own files newest first, with .nomedia left out. Sent holds
        // the files of the Sent subfolder.
        assertEquals(Arrays.asList("newer.jpg", "older.jpg"), names(activity.fileListReceived));
        assertEquals(Arrays.asList("sent.jpg"), names(activity.fileListSent));
        // Images use the grid item layout, recognised here by its grid_image view.
        assertTrue(item(activity, Received.class, 1).findViewById(R.id.grid_image) != null);
        assertTrue(item(activity, Sent.class, 0).findViewById(R.id.grid_image) != null);
    }

    @Test
    public void documentsShowRowsAndAnEmptyTabShowsNoFile() {
        DetailActivity activity = open(DOCUMENTS);

        View row = item(activity, Received.class, 0);
        // Documents use a row layout with name and formatted size, so the 100-byte report.pdf
        // shows "100 bytes".
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.folder_title_detail)).getText().toString());
        assertEquals("100 bytes", ((TextView) row.findViewById(R.id.file_size_detail)).getText().toString());
        View sentTab = tab(activity, Sent.class).getView();
        // With no Sent subfolder, the Sent tab shows its empty placeholder and hides the list.
        assertEquals(View.VISIBLE, sentTab.findViewById(R.id.no_file).getVisibility());
        assertEquals(View.GONE, sentTab.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void voiceListsSubfolderFilesAndDeletesHiddenOnlySubfolder() throws IOException {
        // Voice notes sit one level down in numbered subfolders: 202650 holds a real file, while
        // 202651 holds only a hidden one.
        file("WhatsApp Voice Notes/202650/PTT-1.opus", 10, 1000000L);
        file("WhatsApp Voice Notes/202651/.nomedia", 1, 1000000L);
        DetailActivity activity = open("WhatsApp Voice Notes");

        assertEquals(Arrays.asList("PTT-1.opus"), names(activity.fileListReceived));
        // Opening the screen removed the subfolder whose only content was .nomedia.
        assertFalse(new File(media, "WhatsApp Voice Notes/202651").exists());
    }

    @Test
    public void tapOpensFileThroughFileProviderOrToastsWithoutHandler() {
        DetailActivity activity = open(IMAGES);
        item(activity, Received.class, 0).performClick();

        // The tap opened newer.jpg, position 0 after sorting. It went through a content URI under
        // the app's provider authority, with a MIME type taken from the folder type.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.velsatec.wac.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/newer.jpg"));
        assertEquals("image/*", view.getType());

        // With activity checking on, nothing resolves ACTION_VIEW, so the document tap falls back
        // to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = open(DOCUMENTS);
        item(activity, Received.class, 0).performClick();
        assertEquals("No handler for this type of file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSelectsAndTapsToggleWithSelectAllFollowing() {
        DetailActivity activity = open(IMAGES);
        // A long press enters selection mode and checks the pressed item. One of three items is
        // not all of them, so selectAll stays off.
        item(activity, Received.class, 0).performLongClick();

        assertTrue(((ChildFiles) activity.fileListReceived.get(0)).isChecked());
        assertEquals(View.VISIBLE, item(activity, Received.class, 0)
                .findViewById(R.id.selection_layout_grid).getVisibility());
        assertEquals(View.VISIBLE, activity.shareImage.getVisibility());
        assertEquals(View.VISIBLE, activity.deleteImage.getVisibility());
        assertFalse(activity.selectAll.isChecked());

        // In selection mode plain taps toggle items. Once all three items across both tabs are
        // checked, selectAll turns on by itself.
        item(activity, Received.class, 1).performClick();
        item(activity, Sent.class, 0).performClick();
        assertTrue(activity.selectAll.isChecked());

        // Unchecking all three leaves nothing selected, which hides the share and delete buttons.
        item(activity, Received.class, 0).performClick();
        item(activity, Received.class, 1).performClick();
        item(activity, Sent.class, 0).performClick();
        assertFalse(((ChildFiles) activity.fileListReceived.get(0)).isChecked());
        assertEquals(View.GONE, activity.shareImage.getVisibility());
        assertEquals(View.GONE, activity.deleteImage.getVisibility());

        // A second folder counts its own items only: its one item is all of them.
        activity = open(DOCUMENTS);
        item(activity, Received.class, 0).performLongClick();
        assertTrue(activity.selectAll.isChecked());
    }

    @Test
    public void selectAllChecksAndClearsBothTabs() {
        // Tapped while the received fetch still runs, select-all finds both lists empty.
        ShadowPausedAsyncTask.overrideExecutor(fetch -> { });
        DetailActivity fetching = open(IMAGES);
        fetching.selectAll.performClick();
        assertEquals(0, fetching.fetchSelectedList().size());
        // Restores inline execution so the next activity fills its lists.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        DetailActivity activity = open(IMAGES);
        activity.selectAll.performClick();

        assertEquals(activity.getString(R.string.all_selected), ShadowToast.getTextOfLatestToast());
        // Three items are selected: newer and older in Received plus sent in Sent. The hidden
        // .nomedia is not among them.
        assertEquals(3, activity.fetchSelectedList().size());
        // Selection reaches the Sent tab's views too, not only its backing list.
        assertEquals(View.VISIBLE, item(activity, Sent.class, 0)
                .findViewById(R.id.selection_layout_grid).getVisibility());
        assertEquals(View.VISIBLE, activity.deleteImage.getVisibility());

        // A second tap on select-all clears every selection and hides the selection-mode buttons.
        activity.selectAll.performClick();
        assertEquals(0, activity.fetchSelectedList().size());
        assertEquals(View.GONE, activity.shareImage.getVisibility());
    }

    @Test
    public void shareSendsSelectedFilesWithTheTypesMime() {
        DetailActivity activity = open(IMAGES);
        // Selects newer.jpg (Received position 0) and sent.jpg, one from each tab.
        item(activity, Received.class, 0).performLongClick();
        item(activity, Sent.class, 0).performClick();
        activity.shareImage.performClick();

        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The two files are compared as sets so their order across tabs does not matter. Sharing
        // uses file URIs, unlike the content URI used for viewing.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(newer), Uri.fromFile(sent))), new HashSet<>(files));
    }

    @Test
    public void deleteAsksThenRemovesImageThroughMediaStore() {
        DetailActivity activity = open(IMAGES);
        item(activity, Received.class, 0).performLongClick();
        item(activity, Sent.class, 0).performClick();
        activity.deleteImage.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation text gets the count and the summed size: newer's 200 bytes plus sent's
        // 300 gives "500 bytes".
        assertEquals(String.format(activity.getString(R.string.delete_msg), "2", "500 bytes"),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Cancel closes the dialog and leaves both the files and the list untouched.
        dialog.findViewById(R.id.cancel_layout).performClick();
        assertTrue(newer.exists());
        assertEquals(2, activity.fileListReceived.size());

        activity.deleteImage.performClick();
        // Confirming deletes both selected images and keeps the unselected older.jpg. The entries
        // also leave the lists and the adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_layout).performClick();
        assertFalse(newer.exists());
        assertFalse(sent.exists());
        assertTrue(older.exists());
        assertEquals(Arrays.asList("older.jpg"), names(activity.fileListReceived));
        assertEquals(0, activity.fileListSent.size());
        // The adapter count is checked too, so the visible list has been told of the removal, not
        // just the backing list.
        assertEquals(1, ((RecyclerView) tab(activity, Received.class).getView()
                .findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesDocumentOnDiskAndNeedsASelection() {
        DetailActivity activity = open(DOCUMENTS);
        // Delete with nothing selected shows the no_delete_file toast.
        activity.deleteImage.performClick();
        assertEquals(activity.getString(R.string.no_delete_file), ShadowToast.getTextOfLatestToast());

        item(activity, Received.class, 0).performLongClick();
        activity.deleteImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_layout).performClick();
        // report.pdf is gone from disk and the Received list is empty.
        assertFalse(report.exists());
        assertEquals(0, activity.fileListReceived.size());
    }

    @Test
    public void backLeavesSelectionFirstThenClosesAfterAdOnFifthPress() {
        DetailActivity activity = open(IMAGES);
        item(activity, Received.class, 0).performLongClick();
        // The first back press in selection mode only leaves that mode. Nothing finishes, the
        // long-press flag drops, the selections clear and the buttons hide.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(activity.enableLongPress);
        assertEquals(0, activity.fetchSelectedList().size());
        assertEquals(View.GONE, activity.shareImage.getVisibility());

        // With selection mode off, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(IMAGES);
        // At 4, this back press is the fifth, so the interstitial shows first. Its show calls
        // onAdClosed at once, and that close is what finishes the screen.
        Helper.addCounter = 4;
        ShadowLog.clear();
        activity.onBackPressed();
        // The ad's close finished the screen and asked for the next ad.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag(DetailActivity.class.getName()).toString().contains("ad loaded"));
    }

    @Test
    public void folderNamePicksType() {
        // Each folder name maps to a type. WallPaper and Profile Photos both count as image, and
        // an unmatched name falls back to file.
        String[][] cases = { { "WhatsApp Video", "video" }, { "WhatsApp Audio", "audio" },
                { "WallPaper", "image" }, { "Profile Photos", "image" }, { "WhatsApp Voice Notes", "voice" },
                { "WhatsApp Animated Gifs", "gifs" }, { DOCUMENTS, "doc" }, { "Other", "file" } };
        for (String[] c : cases) {
            // The folder name doubles as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], open(c[0]).type);
        }
    }

    @Test
    public void childListingDropsHiddenAndDotlessAndSortsNewestFirst() throws IOException {
        // A file with no dot in its name, and newest of all at 5000000, must still be left out.
        file(IMAGES + "/noextension", 1, 5000000L);
        // The listing is called directly and synchronously. Argument 1 asks for the child listing
        // of one folder, while MainActivityTest passes 0 for the parent listing.
        ArrayList<Object> list = new FetchFolderList(new File(media, IMAGES).getPath(),
                RuntimeEnvironment.getApplication()).doInBackground(1);
        assertEquals(Arrays.asList("newer.jpg", "older.jpg"), names(list));
    }

    @Test
    public void deleteDirectoryRemovesOnlyFoldersHoldingJustAHiddenFile() throws IOException {
        FetchFolderList fetch = new FetchFolderList(media.getPath(), RuntimeEnvironment.getApplication());
        File hiddenOnly = file("a/.nomedia", 1, 1000000L).getParentFile();
        // A folder holding only .nomedia is deleted, and the call returns true.
        assertTrue(fetch.deleteDirectory(hiddenOnly));
        assertFalse(hiddenOnly.exists());

        // Sent holds a real file, so the folder stays and the call returns false.
        assertFalse(fetch.deleteDirectory(new File(media, IMAGES + "/Sent")));
        assertTrue(sent.exists());
        // A plain file is not a folder: the call returns true but removes nothing.
        assertTrue(fetch.deleteDirectory(report));
        assertTrue(report.exists());
    }
}
