/*
 * Timer task that refreshes the game screen. The hint toggle and the offscreen updates run while
 * holding the screen's lock, and the repaint is requested after the lock is released.
 */
package unnamed;

import java.util.TimerTask;

public class RepaintTask extends TimerTask {
	public final GameScreen screen;

	public RepaintTask(GameScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		synchronized (screen) {
			// If there is no offscreen buffer yet, nothing is drawn on this tick.
			if (screen.offscreen == null) {
				return;
			}
			screen.selection.toggleShowHints();
			GameScreen.updateStatus(this.screen);
			GameScreen.updateHints(this.screen);
			GameScreen.updateSelection(this.screen);
			GameScreen.updateMoveText(this.screen);
		}
		screen.repaint();
		screen.serviceRepaints();
	}
}
