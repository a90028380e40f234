/*
 * Runs createGameObjects off the startApp thread. It then shows either the stored error form or
 * the splash screen and clears startPending in both cases.
 */
package unnamed;

import com.vallazo.chessbuddy.ChessBuddy;

public class StartupThread extends Thread {
	public final ChessBuddy app;

	public StartupThread(ChessBuddy app) {
		this.app = app;
	}

	public final void run() {
		ChessBuddy.initialize(app);
		if (app.startFailed) {
			app.showAlert(app.errorTitle, app.errorMessage, true);
			app.startPending = false;
		} else {
			app.display.setCurrent(app.splash);
			app.splash.showSplash();
			// The splash reference is dropped once showSplash returns, so its images can be freed.
			app.splash = null;
			app.startPending = false;
		}
	}
}
