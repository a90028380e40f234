/*
 * Keeps two 22-by-14 off-screen buffers for the turn switches beside the board, each painted over
 * a patch cropped from the blue board image; the right one holds the green switch on white's turn
 * and the left one on the other side's. advanceFrame steps the green switch in a slide from one
 * buffer to the other, and when the slide ends startBlink may start a BlinkTask that flashes the
 * left buffer every second. The timer field is read and written under this object's lock because
 * BlinkTask draws from the timer's thread while stopBlink and startBlink run elsewhere.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SwitchIndicator {
    public GameScreen screen;
    public Image redSwitch;
    public Image greenSwitch;
    public Image blueBoardTop;
    public Image blueBoardBottom;
    public Image leftBuffer;
    public Image rightBuffer;
    public Graphics leftGraphics;
    public Graphics rightGraphics;
    public volatile boolean whiteTurn;
    public int frame;
    public volatile Timer timer;
    public volatile boolean blinkState;

    public SwitchIndicator(GameScreen screen) throws IOException {
        this.screen = screen;
        this.redSwitch = Image.createImage("/images/switch_red.png");
        this.greenSwitch = Image.createImage("/images/switch_green.png");
        this.blueBoardTop = MathUtil.cropImage(150, 11, 22, 14, "/images/board_blue.png");
        this.blueBoardBottom = MathUtil.cropImage(150, 125, 22, 14, "/images/board_blue.png");
        this.leftBuffer = Image.createImage(22, 14);
        this.rightBuffer = Image.createImage(22, 14);
        this.leftGraphics = this.leftBuffer.getGraphics();
        this.rightGraphics = this.rightBuffer.getGraphics();
        reset();
    }

    public final void reset() {
        this.blinkState = false;
        this.whiteTurn = true;
        this.frame = 0;
        this.leftGraphics.drawImage(this.blueBoardTop, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.rightGraphics.drawImage(this.blueBoardBottom, 0, 0, Graphics.TOP | Graphics.LEFT);
        // After reset only the right switch is lit, matching whiteTurn being true.
        this.rightGraphics.drawImage(this.greenSwitch, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void stopBlink() {
        synchronized (this) {
            // Returns early, without a redraw, when no timer is running; otherwise the left switch
            // is left green and the status is redrawn outside the lock.
            if (this.timer == null) {
                return;
            }
            this.timer.cancel();
            this.timer = null;
            this.blinkState = false;
            this.leftGraphics.drawImage(this.greenSwitch, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        this.screen.redrawStatus();
    }

    public final synchronized void startBlink() {
        if (this.timer == null && !this.whiteTurn) {
            this.timer = new Timer();
            // The first tick runs immediately, so the switch turns red at once and then toggles
            // every 1000 ms.
            this.timer.schedule(new BlinkTask(this), 0, 1000);
        }
    }

    /**
     * Returns true while the slide is in progress; on the call after frame 22 it resets frame to
     * 0, returns false and, if the screen is shown, calls startBlink, which does nothing on
     * white's turn or while a timer already runs.
     */
    public final boolean advanceFrame() {
        this.frame++;
        if (this.frame > 22) {
            this.frame = 0;
            if (screen.isShown()) {
                startBlink();
            }
            return false;
        }
        drawFrame();
        return true;
    }

    /**
     * On white's turn, at frame 5 the left switch is drawn at x = -5, sliding out, and the right
     * one at -17, sliding in; at frame 22 the left is fully out at -22 and the right fully in at
     * 0. On the other side's turn the two buffers swap roles.
     */
    private final void drawFrame() {
        this.leftGraphics.drawImage(this.blueBoardTop, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.rightGraphics.drawImage(this.blueBoardBottom, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (this.whiteTurn) {
            this.leftGraphics.drawImage(this.greenSwitch, -this.frame, 0,
                    Graphics.TOP | Graphics.LEFT);
            this.rightGraphics.drawImage(this.greenSwitch, this.frame - 22, 0,
                    Graphics.TOP | Graphics.LEFT);
            return;
        }
        this.leftGraphics.drawImage(this.greenSwitch, this.frame - 22, 0,
                Graphics.TOP | Graphics.LEFT);
        this.rightGraphics.drawImage(this.greenSwitch, -this.frame, 0,
                Graphics.TOP | Graphics.LEFT);
    }

    public final Image getLeftBuffer() {
        return this.leftBuffer;
    }

    public final Image getRightBuffer() {
        return this.rightBuffer;
    }

    /**
     * Only flips the flag; nothing is redrawn until the next advanceFrame or reset.
     */
    public final void toggleTurn() {
        this.whiteTurn = !this.whiteTurn;
    }

    public final boolean isWhiteTurn() {
        return this.whiteTurn;
    }
}
