/*
 * Each timer tick flips the indicator's blinkState and paints the red switch when it becomes true,
 * the green one otherwise, into the left buffer at its origin, then asks the game screen to redraw
 * its status area.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class BlinkTask extends TimerTask {
    public final SwitchIndicator indicator;

    public BlinkTask(SwitchIndicator switchIndicator) {
        this.indicator = switchIndicator;
    }

    public final void run() {
        this.indicator.blinkState = !this.indicator.blinkState;
        if (this.indicator.blinkState) {
            this.indicator.leftGraphics.drawImage(this.indicator.redSwitch, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            this.indicator.leftGraphics.drawImage(this.indicator.greenSwitch, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
        }
        this.indicator.screen.redrawStatus();
    }
}
