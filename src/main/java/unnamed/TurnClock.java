/*
 * Tracks whose turn it is for a game screen and runs a repeating Timer that redraws the status
 * while it is not white's turn. A turn change sets redrawNeeded. countIdle, called repeatedly,
 * clears that flag on every tenth call and then restarts the timer when it is black's turn. The
 * marker images are static, so each new instance reloads them for all instances.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Image;

public final class TurnClock
{

    public GameScreen view;

    // turn marker images
    public static Image markerLight;
    public static Image markerDark;

    public volatile boolean redrawNeeded;
    public volatile boolean whiteTurn;
    public volatile int idleCount;

    public volatile Timer timer;
    public volatile boolean markerToggled;
    public volatile boolean ticking;

    public TurnClock(GameScreen view) throws IOException {
        this.view = view;
        // Two 9x7 markers are cut side by side from the same sheet; a missing resource throws
        // IOException out of the constructor.
        markerLight = MathUtil.cropImage(79, 24, 9, 7, "/pieces.png");
        markerDark = MathUtil.cropImage(88, 24, 9, 7, "/pieces.png");
        reset();
    }

    /**
     * Leaves any running timer alone; stopTimer is what cancels it.
     */
    public final void reset() {
        markerToggled = false;
        ticking = false;
        redrawNeeded = false;
        whiteTurn = true;
        idleCount = 0;
    }

    public final boolean needsRedraw() {
        return redrawNeeded;
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            markerToggled = false;
        }
    }

    public final void countIdle() {
        ++idleCount;
        // idleCount runs from 1 to 10 and returns to 0 on the tenth call, so ten calls after reset
        // give one restart.
        if (idleCount > 9) {
            redrawNeeded = false;
            idleCount = 0;
            if (! whiteTurn) {
                // The old timer is cancelled before a new one replaces it, so this method never
                // leaves two timers ticking.
                if (timer != null) {
                    // cancel any timer left from before
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                TurnClockTask timerTask = new TurnClockTask(this);
                // Delay 0 and period 1000 ms: the first redraw is immediate, then one follows each
                // second.
                timer.schedule(timerTask, 0, 1000);
            }
        }
    }

    public final boolean isTicking() {
        return ticking;
    }

    public final boolean toggleMarker() {
        // Flips on each call and returns the new value; stopTimer sets it back to false.
        markerToggled = ! markerToggled;
        return markerToggled;
    }

    public final int getIdleCount() {
        return idleCount;
    }

    public final void toggleTurn() {
        whiteTurn = ! whiteTurn;
        redrawNeeded = true;
    }

    public final boolean isWhiteTurn() {
        return whiteTurn;
    }

}
