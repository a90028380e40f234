/*
 * Timer step that grows the splash offset by 3, 2 and then 1 pixels as it passes a quarter and a
 * third of the height, and shows the next screen 1.4 s after offset passes half the height.
 */
package unnamed;

import java.util.TimerTask;

public class SplashScrollTask extends TimerTask {

	public final SplashScreen splash;

	public SplashScrollTask(SplashScreen splash) {
		this.splash = splash;
	}

	public final void run() {

		if (splash.offset < splash.getHeight() / 4) {
			splash.offset = splash.offset + 3;
		} else if (splash.offset < splash.getHeight() / 3) {
			splash.offset = splash.offset + 2;
		} else {
			splash.offset = splash.offset + 1;
		}

		if (splash.offset > splash.getHeight() / 2) {
			splash.timer.cancel();
			try {
				Thread.sleep(1400);
			} catch (InterruptedException e) {
			}

			splash.display.setCurrent(splash.next);
		} else {
			splash.repaint();
			splash.serviceRepaints();
		}
                
	}
}
