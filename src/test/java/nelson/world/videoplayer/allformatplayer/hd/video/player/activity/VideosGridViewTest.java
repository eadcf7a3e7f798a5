/*
 * Checks the album screen against a media store that Start.index fills before each test and that
 * Start.open loads to the end. Small helpers fetch fresh cells from the grid's adapter, press cell
 * thumbnails, type into the toolbar search view and click menu items. The tests cover listing and
 * sorting, size text, search, hiding info, column choice, selection, delete, share, playback with
 * next and previous, and leaving the screen. Because a menu click can recreate the activity,
 * clickMenu re-reads the screen from the controller, and later steps must use that new screen.
 */
package nelson.world.videoplayer.allformatplayer.hd.video.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import nelson.world.videoplayer.allformatplayer.hd.video.player.R;
import unnamed.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class VideosGridViewTest {

    /**
     * A new folder is created for each test and becomes the external storage root in openMovies.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller is kept so that the current activity can be fetched again after a recreate.
     */
    public ActivityController<VideosGridView> controller;
    public VideosGridView screen;

    /**
     * Movies holds, newest first: tiny.mp4 (20 KB, left out), new.mp4, old.mp4 and, on a card
     * outside /storage/emulated/, card.mp4; nosize.mp4 has no size and DCIM holds another clip.
     */
    @Before
    public void openMovies() throws Exception {
        // The clip is indexed before the external storage directory moves to the temporary folder,
        // so its file lies outside storage/emulated/0.
        Start.index("Movies", "card.mp4", 40000L, 50).createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("storage", "emulated", "0").toPath());
        Start.index("Movies", "old.mp4", 5242880L, 100).createNewFile();
        Start.index("Movies", "new.mp4", 30000L, 300).createNewFile();
        // 20480 bytes is exactly 20 KB. The expected grid omits this clip but shows new.mp4 at
        // 30000 bytes.
        Start.index("Movies", "tiny.mp4", 20480L, 400).createNewFile();
        // No size is stored and no file is created for this clip, and the expected grid leaves it
        // out.
        Start.index("Movies", "nosize.mp4", null, 500);
        // This clip is in another bucket and must not appear on the Movies screen.
        Start.index("DCIM", "camera.mp4", 60000L, 600);
        controller = Start.open("Movies");
        screen = controller.get();
    }

    /**
     * Runs every task queued on the main looper, such as dialog clicks and posted work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The adapter builds a new cell each time, and its ViewHolder tag gives access to the
     * thumbnail that carries the click listeners.
     */
    public void longPress(int position) {
        ((VideosGridView.SingleAlbumAdapter.ViewHolder) Start.cell(screen, position).getTag()).thumbnail.performLongClick();
    }

    public void tap(int position) {
        ((VideosGridView.SingleAlbumAdapter.ViewHolder) Start.cell(screen, position).getTag()).thumbnail.performClick();
    }

    /**
     * The query is not submitted, so any filtering comes from the search view's text-change
     * handling.
     */
    public void search(String query) {
        ((SearchView) screen.optionsMenu.findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    public void clickMenu(int id) {
        shadowOf(screen).clickMenuItem(id);
        idle();
        screen = controller.get();
    }

    @Test
    public void opensTheBucketsBigClipsNewestFirst() {
        assertEquals("Movies", screen.getTitle());
        // The grid is sorted by date modified (300, 100, 50). Worked sizes: 30000/1024 = 29.30
        // gives 29.3 KB, 5242880/1048576 gives 5.0 MB, and 40000/1024 = 39.06 gives 39.1 KB.
        assertEquals(Arrays.asList("new.mp4 29.3 KB", "old.mp4 5.0 MB", "card.mp4 39.1 KB"), Start.cells(screen));
    }

    @Test
    public void sizeTextTakesTheLargestUnitAboveOne() {
        // 1024 stays in Bytes because it is not above one KB, 1536/1024 = 1.5 KB, 3221225472 is
        // 3×1024³, and 2199023255553 is 2×1024⁴ plus one byte, which rounds to 2.0 TB.
        String[] sizes = {"1024", "1536", "5242880", "3221225472", "2199023255553"};
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        for (String size : sizes) {
            // The cell shows the path after its slash, so /clip1024 appears as clip1024.
            items.add(MediaUtils.createItem(null, "/clip" + size, null, null, size));
        }
        screen.gridView.setAdapter(screen.new SingleAlbumAdapter(screen, items));
        assertEquals(Arrays.asList("clip1024 1024.0 Bytes", "clip1536 1.5 KB", "clip5242880 5.0 MB",
                "clip3221225472 3.0 GB", "clip2199023255553 2.0 TB"), Start.cells(screen));
    }

    @Test
    public void searchFiltersByPathIgnoringCaseAndClearingBringsAllBack() {
        // The upper-case query still matches new.mp4, so matching ignores case.
        search("NEW");
        assertEquals(Arrays.asList("new.mp4 29.3 KB"), Start.cells(screen));
        // An empty query restores the full list in its original order.
        search("");
        assertEquals(Arrays.asList("new.mp4 29.3 KB", "old.mp4 5.0 MB", "card.mp4 39.1 KB"), Start.cells(screen));
    }

    @Test
    public void hideInfoIsStoredAndTheNewScreenShowsSquareCellsWithoutInfo() {
        clickMenu(R.id.hide_show_info);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("HideInfo", false));
        // With both texts hidden, each cell reads as the separating space alone.
        assertEquals(Arrays.asList(" ", " ", " "), Start.cells(screen));
        // The cell height is set to the column width, which makes each thumbnail square.
        assertEquals(Math.round(screen.columnWidth), Start.cell(screen, 0).getLayoutParams().height);
        Toolbar actionBar = screen.findViewById(R.id.action_bar);
        // The overflow is opened and the looper idled so that the menu is prepared again before
        // its title is read.
        actionBar.showOverflowMenu();
        idle();
        assertEquals("Show video info", screen.optionsMenu.findItem(R.id.hide_show_info).getTitle().toString());

        // The overflow is closed first so that the next menu click goes to the screen.
        actionBar.hideOverflowMenu();
        clickMenu(R.id.hide_show_info);
        ((Toolbar) screen.findViewById(R.id.action_bar)).showOverflowMenu();
        idle();
        assertEquals("Hide video info", screen.optionsMenu.findItem(R.id.hide_show_info).getTitle().toString());
    }

    @Test
    public void columnCountInUseIsHiddenAndTheChoiceAppliesAfterRecreate() {
        // With nothing stored, the column count defaults to 3.
        assertEquals(3, screen.gridView.getNumColumns());
        // The menu hides the choice for the column count already in use.
        assertFalse(screen.optionsMenu.findItem(R.id.three_column).isVisible());
        assertTrue(screen.optionsMenu.findItem(R.id.four_column).isVisible());
        // The column choice is written and the screen recreated, so the new grid already has four
        // columns.
        clickMenu(R.id.four_column);
        assertEquals(4, screen.gridView.getNumColumns());
        assertFalse(screen.optionsMenu.findItem(R.id.four_column).isVisible());
        assertTrue(screen.optionsMenu.findItem(R.id.two_column).isVisible());
    }

    @Test
    public void longPressStartsSelectionAndTapsToggle() {
        longPress(0);
        // Starting a selection vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The action mode title puts two spaces between the count and the word, and uses the
        // singular for one item.
        assertEquals("1  item", screen.actionMode.getTitle());
        assertTrue(screen.actionMenu.findItem(R.id.action_delete).isVisible());
        tap(1);
        assertEquals("2  items", screen.actionMode.getTitle());
        // Tapping a selected cell again removes it from the selection.
        tap(1);
        assertEquals("1  item", screen.actionMode.getTitle());
        // Removing the last selected item ends the action mode and selection mode.
        tap(0);
        assertNull(screen.actionMode);
        assertFalse(screen.inSelectionMode);

        longPress(2);
        // Position 2 is card.mp4, whose file lies outside storage/emulated/0, and selecting it
        // hides delete.
        assertFalse(screen.actionMenu.findItem(R.id.action_delete).isVisible());
    }

    public AlertDialog confirmDelete(String message) {
        // Choosing delete from the action menu opens a confirmation dialog, which is read back as
        // the newest dialog.
        screen.actionMenu.performIdentifierAction(R.id.action_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void deleteNoKeepsTheClips() {
        longPress(1);
        confirmDelete("Do you want to delete this item?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(screen.actionMode);
        // Declining the delete still clears the selection.
        assertTrue(screen.selectedItems.isEmpty());
        assertEquals(3, screen.gridView.getAdapter().getCount());
        // No file was passed to the media scanner, so nothing was deleted.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void deleteYesScansTheFilesAndTakesTheClipsOffTheGrid() {
        // The paths are read before the delete, because visibleItems changes afterwards.
        String first = screen.visibleItems.get(0).get("path");
        String second = screen.visibleItems.get(1).get("path");
        longPress(0);
        tap(1);
        // The message gives the count when more than one item is selected.
        confirmDelete("Do you want to delete these 2 items?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Each deleted path is handed to the media scanner.
        assertEquals(new HashSet<String>(Arrays.asList(first, second)), ShadowMediaScannerConnection.getSavedPaths());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deleting...", shadowOf(progress).getMessage().toString());
        assertTrue(progress.isShowing());
        // The progress dialog stays open until two seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("card.mp4 39.1 KB"), Start.cells(screen));
        search("mp4");
        // A search still finds only card.mp4, so the deleted clips were also removed from the list
        // that searches filter.
        assertEquals(Arrays.asList("card.mp4 39.1 KB"), Start.cells(screen));
    }

    @Test
    public void shareSendsContentUrisOfTheSelection() {
        longPress(0);
        // Positions 0 and 2 are new.mp4 and card.mp4, which is the order checked for the shared
        // URIs.
        tap(2);
        screen.actionMenu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            // Files are shared through a content provider authority rather than as file paths.
            assertEquals("com.example.videoplayer.provider", uris.get(i).getAuthority());
            assertTrue(uris.get(i).getPath().endsWith(new String[]{"new.mp4", "card.mp4"}[i]));
        }
        // Sharing ends the action mode.
        assertNull(screen.actionMode);
    }

    @Test
    public void tapPlaysTheClipAndNextPreviousStepThroughTheGrid() {
        // Outside selection mode, a tap opens the player instead of toggling a selection.
        tap(1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(screen.visibleItems.get(1).get("path"), play.getStringExtra("path"));
        assertEquals(1, play.getIntExtra("position", -1));
        // The player receives the whole visible list so that it can step through it.
        assertEquals(screen.visibleItems, play.getSerializableExtra("pathList"));

        MainActivity player = Robolectric.buildActivity(MainActivity.class, play).setup().get();
        assertEquals(screen.visibleItems.get(1).get("path"), shadowOf(player.videoView).getVideoPath());
        // On a device the VideoView anchors its controller once the clip opens.
        player.controller.setAnchorView(player.videoView);
        // The controller's buttons use framework ids, so they are looked up in the system
        // resources.
        View next = player.controller.findViewById(Resources.getSystem().getIdentifier("next", "id", "android"));
        View previous = player.controller.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android"));
        next.performClick();
        assertEquals(screen.visibleItems.get(2).get("path"), shadowOf(player.videoView).getVideoPath());
        next.performClick();
        // Index 2 is the last of three items, so a second next changes nothing.
        assertEquals(screen.visibleItems.get(2).get("path"), shadowOf(player.videoView).getVideoPath());
        previous.performClick();
        previous.performClick();
        // Two presses of previous move from index 2 back to 0.
        assertEquals(screen.visibleItems.get(0).get("path"), shadowOf(player.videoView).getVideoPath());
    }

    @Test
    public void upArrowAndBackKeyFinishWithResultOk() {
        clickMenu(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Leaving the screen sets exit_animation_start as the enter animation of the transition.
        assertEquals(R.anim.exit_animation_start, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());

        // A second screen is opened to test the back key separately from the up arrow.
        VideosGridView other = Start.open("Movies").get();
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both key events are sent, because back is handled only once the key is released.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }
}
