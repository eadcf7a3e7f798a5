package nelson.world.videoplayer.allformatplayer.hd.video.player.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nelson.world.videoplayer.allformatplayer.hd.video.player.R;

/**
 * The start: Robolectric is the host. It does the host's part, indexing each file of the folder
 * given by -Dvideos into the media store under Movies/, then opens the real album screen on the
 * bucket "Movies" and prints its title and, per grid cell, the name and size that the cell shows.
 * Run: mvn -B -q test -Dtest=Start -Dvideos=FOLDER (the plain mvn -B test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Adds a media-store row for a video in a bucket (Movies, DCIM or Pictures); returns its file. */
    public static File index(String bucket, String name, Long size, long dateModified) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, bucket + "/");
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
        values.put(MediaStore.MediaColumns.SIZE, size);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The store names the file with a random suffix; a device's store keeps the file's own name.
        File file = new File(Environment.getExternalStorageDirectory(), bucket + "/" + name);
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        resolver.update(uri, values, null, null);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Opens the album screen on a bucket, with its background load run to the end. */
    public static ActivityController<VideosGridView> open(String bucket) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<VideosGridView> screen = Robolectric.buildActivity(VideosGridView.class,
                new Intent().putExtra("name", bucket)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public static View cell(VideosGridView screen, int position) {
        return screen.gridView.getAdapter().getView(position, null, screen.gridView);
    }

    /** A text view's text, or "" when the cell hides it. */
    public static String text(View cell, int id) {
        TextView view = cell.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Each grid cell as "name size", as the screen shows it. */
    public static List<String> cells(VideosGridView screen) {
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < screen.gridView.getAdapter().getCount(); i++) {
            View cell = cell(screen, i);
            cells.add(text(cell, R.id.tittle) + " " + text(cell, R.id.size));
        }
        return cells;
    }

    @Test
    public void start() throws Exception {
        for (File video : new File(System.getProperty("videos")).listFiles(File::isFile)) {
            Files.copy(video.toPath(), index("Movies", video.getName(), video.length(), video.lastModified() / 1000).toPath());
        }
        VideosGridView screen = open("Movies").get();
        System.out.println(screen.getTitle());
        for (String cell : cells(screen)) {
            System.out.println(cell);
        }
    }
}
