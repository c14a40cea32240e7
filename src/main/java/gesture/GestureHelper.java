/*
 * Maps a horizontal drag to a seek target. onDown stores the playback position in percent,
 * onScroll adds the drag distance as a share of the panel width and shows the result, and onTouch,
 * fed the raw touch events, seeks when the finger lifts. The percent field carries the target from
 * onScroll to onTouch.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selveno.bdplayer.pannel.AbsControlPanel;

import media.PlayerInfo;
import player.PlayerManager;

/**
 * Seeking by a sideways drag over a control panel: a drag across the panel's whole width moves the
 * position by the whole length. The panel is told the target while dragging (onPercentChanged), and the
 * player seeks to it when the finger lifts (onTouch).
 */
public class GestureHelper extends GestureDetector.SimpleOnGestureListener {
    private final AbsControlPanel panel;
    private int startPercent;
    /** The target in percent of the length; -1 while no drag is under way. */
    private int percent = -1;

    public GestureHelper(AbsControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        PlayerInfo info = PlayerManager.get(panel.getName()).getPlayerInfo();
        // A zero length starts the drag from 0 percent instead of dividing by zero.
        startPercent = info.getDuration() > 0 ? (int) (info.getPosition() * 100 / info.getDuration()) : 0;
        // True marks the down event as handled, which the caller can return so the rest of the
        // gesture keeps arriving.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
        if (down == null || PlayerManager.get(panel.getName()).getDuration() <= 0) {
            return false;
        }
        float dx = event.getX() - down.getX();
        // Only drags more sideways than vertical count. Others return false and leave percent
        // unchanged.
        if (Math.abs(dx) <= Math.abs(event.getY() - down.getY())) {
            return false;
        }
        // From 40 percent, a 250 px drag on a 1000 px panel gives 40 + 25 = 65. The sum is clamped
        // to 0..100.
        percent = Math.max(0, Math.min(100, startPercent + (int) (dx * 100 / panel.getWidth())));
        panel.onPercentChanged(percent);
        return true;
    }

    /** Seeks to the dragged target when the finger lifts. */
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Does nothing unless a drag set a target. ACTION_CANCEL also seeks, so an interrupted
        // drag still lands.
        if (percent < 0 || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)) {
            return false;
        }
        PlayerManager manager = PlayerManager.get(panel.getName());
        manager.seekTo(manager.getDuration() * percent / 100);
        // Reset so the lift after a plain tap does not seek again.
        percent = -1;
        return true;
    }
}
