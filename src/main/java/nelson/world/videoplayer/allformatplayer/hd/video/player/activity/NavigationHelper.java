package nelson.world.videoplayer.allformatplayer.hd.video.player.activity;

/** Called by VideosGridView.onBackPressed as the screen is left; there is nothing to do yet. */
public class NavigationHelper {

    public static void onBack() {
    }
}
