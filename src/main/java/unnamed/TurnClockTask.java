package unnamed;

import java.util.TimerTask;

public class TurnClockTask extends TimerTask
{

    public final TurnClock clock;

    public TurnClockTask(TurnClock clock) {
        this.clock = clock;
    }

    /**
     * The flag lets refresh tell a timer tick from other redraws.
     */
    public final void run() {
        // ticking is set while the view refreshes from the timer
        clock.ticking = true;
        clock.view.redrawStatus();
        clock.ticking = false;
    }

}
