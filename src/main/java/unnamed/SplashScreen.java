/*
 * Shows a logo, then slides the two halves of an intro image together, then hands the display to
 * next. showSplash starts a timer whose task, after 2 s, grows offset every 30 ms and repaints.
 * drawFrame shows the logo while offset is 0 and the halves afterwards.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas {

	public Display display;
	public Displayable next;
	public Image introTop;
	public Image introBottom;
	public Image offscreen;
	public Timer timer;
	public volatile int offset;

	public SplashScreen(Display display, Displayable next) throws IOException {
		this.display = display;
		this.next = next;
	}

	public final void showSplash() {
		SplashScrollTask scrolltask = new SplashScrollTask(this);
		timer = new Timer();
		offset = 0;
		timer.schedule(scrolltask, 2000, 30);
	}

	public final void paint(Graphics g) {

		if (!isDoubleBuffered()) {
			if (offscreen == null) {
				offscreen = Image.createImage(getWidth(), getHeight());
			}

			drawFrame(offscreen.getGraphics());
			g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			drawFrame(g);
		}
	}

	private final void drawFrame(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		// show the logo until scrolling starts, then the two intro halves
		if (offset == 0) {
			try {
				// The logo is reloaded on every paint until scrolling starts.
				g.drawImage(Image.createImage("/images/logodisplay.png"), 0, 0,
						Graphics.TOP | Graphics.LEFT);

			} catch (IOException ex) {
			}
		} else {
			if (introTop == null) {
				try {
					introTop = MathUtil.cropImage(0, 0, 176, 104, "/images/intro.png");
					introBottom = MathUtil
							.cropImage(0, 104, 176, 104, "/images/intro.png");
				} catch (IOException ex) {
				}
			}

			// The top half enters from above and the bottom half from below; at offset height / 2
			// they meet at the middle.
			g.drawImage(introTop, 0, offset - getHeight() / 2, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(introBottom, 0, getHeight()- offset, Graphics.TOP|Graphics.LEFT);
		}
	}
}
