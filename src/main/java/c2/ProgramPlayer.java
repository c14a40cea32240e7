/*
 * Answers the programme page's callbacks. A new stream plays in the VideoView found in the page's
 * view. A stop request, a missing stream or the end of the list stops the player kept under TAG in
 * PlayerManager. The page's view must exist when a stream arrives, because requireView throws
 * otherwise.
 */
package c2;

import com.selveno.bdlive.R;
import com.selveno.bdlive.fragment.ProgramListFragment;
import com.selveno.bdplayer.pannel.LiveControlPanel;
import com.selveno.bdplayer.view.VideoView;

import player.PlayerManager;
import playerconfig.VideoPlayerConfig;
import stream.StreamRequest;

/**
 * The programme page's host: plays the stream of the programme the page chooses in the page's player, and
 * stops it when the page asks, for a suspended programme (no stream) and at the day's end.
 */
public class ProgramPlayer implements ProgramListFragment.ProgramListener {
    private static final String TAG = "ProgramPlayer";
    private final ProgramListFragment page;

    public ProgramPlayer(ProgramListFragment page) {
        this.page = page;
    }

    @Override
    public void onStreamChanged(StreamRequest stream, boolean isAutoPlay) {
        if (stream == null) {
            onStopStream();
            return;
        }
        VideoView player = page.requireView().findViewById(R.id.player);
        // Setup runs once per player view: the first stream installs the TAG config and a live
        // control panel, and later streams find the panel and go straight to playback.
        if (player.getControlPanel() == null) {
            PlayerManager.get(TAG).setConfig(new VideoPlayerConfig(page.requireContext(), TAG));
            LiveControlPanel panel = new LiveControlPanel(page.requireContext(), TAG);
            panel.setupTopBar();
            panel.setupBottomBar();
            panel.setupPlaybackControls();
            player.setName(TAG);
            player.setControlPanel(panel);
        }
        // Every non-null stream starts at once, whatever value isAutoPlay has.
        player.setUp(stream.url);
        player.start();
    }

    @Override
    public void onStopStream() {
        PlayerManager.get(TAG).stop();
    }

    @Override
    public void onDomainChanged(String date, int newIndex, int playingIndex) {
    }

    @Override
    public void onEndReached(boolean isToday) {
        // Stops in the same way whether or not the list is today's.
        onStopStream();
    }
}
