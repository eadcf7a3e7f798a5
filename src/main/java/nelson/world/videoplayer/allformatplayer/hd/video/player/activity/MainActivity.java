/*
 * Shows one VideoView as the whole screen, starts the clip from the path extra, and wires the
 * media controller so its buttons call play with a neighbouring index of pathList; after onCreate,
 * play is the only place that changes position.
 */
package nelson.world.videoplayer.allformatplayer.hd.video.player.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the video given by the "path" extra full screen. The controller's previous and next buttons
 * step through "pathList" (the grid's items, in grid order) from "position".
 */
public class MainActivity extends AppCompatActivity {

    public VideoView videoView;
    public MediaController controller;
    public ArrayList<HashMap<String, String>> pathList;
    public int position;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        pathList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("pathList");
        position = getIntent().getIntExtra("position", 0);

        controller = new MediaController(this);
        // The first listener belongs to the next button and the second to the previous one, so
        // next adds one to position.
        controller.setPrevNextListeners(v -> play(position + 1), v -> play(position - 1));
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    public void play(int index) {
        // Indexes past either end are ignored, so next on the last item or previous on the first
        // keeps the current clip playing.
        if (index < 0 || index >= pathList.size()) {
            return;
        }
        position = index;
        videoView.setVideoPath(pathList.get(index).get("path"));
        videoView.start();
    }
}
