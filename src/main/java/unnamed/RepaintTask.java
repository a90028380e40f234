/*
 * Timer task that refreshes the game screen. The cursor toggle and the offscreen updates run while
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
			// If there is no back buffer yet, nothing is drawn on this tick.
			if (screen.frame == null) {
				return;
			}
			screen.selection.toggleCursorShown();
			GameScreen.updateBoard(this.screen);
			GameScreen.updateClocks(this.screen);
			GameScreen.updatePanels(this.screen);
			GameScreen.updateSelection(this.screen);
		}
		screen.repaint();
		screen.serviceRepaints();
	}
}
