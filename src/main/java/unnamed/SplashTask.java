/*
 * Timer step for a splash screen: each run advances the frame and asks it to draw, and after frame
 * 40 it cancels the timer, sleeps 1.5 seconds on the timer thread, then shows the next screen.
 */
package unnamed;

import java.util.TimerTask;

public class SplashTask extends TimerTask
{

    public final SplashCanvas splash;

    public SplashTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        ++splash.frame;
        if (splash.frame > 40) {
            splash.timer.cancel();
            try { Thread.sleep(1500); }
            catch (InterruptedException e) {}
            splash.display.setCurrent(splash.nextScreen);
        }
        else
            splash.waitForFrame();
    }

}
