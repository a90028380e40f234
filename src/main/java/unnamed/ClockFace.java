/*
 * Keeps a chess clock that adds up elapsed time over any number of start/stop periods and draws it
 * as MMSS digits into an offscreen image. The digit images are cut from a single strip when the
 * clock is constructed, and the background is drawn under them on every refresh. All methods that
 * change or read the time are synchronized, so a timer thread can call render while another thread
 * starts or stops the clock.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClockFace {

	/**
	 * Holds the time from completed runs only; startMillis counts only while running is true.
	 */
	public int accumulatedMillis = 0;

	public long startMillis = 0;

	public boolean running;

	/**
	 * Lets render reuse the buffer while the clock is stopped; stop and reset clear it to force a
	 * redraw.
	 */
	public boolean rendered;

	public Image background;

	public Image buffer;

	public Graphics bufferGraphics;

	/**
	 * These are x offsets from x=20. The gap between the second and third digit is 14 px, twice
	 * the others.
	 */
	public int[] digitOffsets = { 0, 7, 21, 28 };

	public Image[] digits;

	public ClockFace() throws IOException {
		this(0);
	}

	public ClockFace(int accumulatedSeconds) throws IOException {
		this.accumulatedMillis = accumulatedSeconds * 1000;
		this.running = false;
		this.rendered = false;
		this.background = Image.createImage("/images/clockback.png");
		this.buffer = Image.createImage(background.getWidth(), background.getHeight());
		this.bufferGraphics = buffer.getGraphics();

		// split up the numbers into separate images
		loadDigits();
	}

	private final void loadDigits() throws IOException {
		Image numbers = Image.createImage("/images/clocknumbers.png");
		this.digits = new Image[10];
		for (int i = 0; i < 10; i++) {
			digits[i] = Image.createImage(7, 14);
			Graphics numberGraphics = digits[i].getGraphics();
			// Each 7x14 digit image takes the strip shifted left by 8*i, so digit 3 copies strip
			// columns 24 to 30.
			numberGraphics.drawImage(numbers, -8 * i, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * start and stop must alternate: starting a running clock or stopping a stopped clock throws
	 * IllegalStateException.
	 */
	public final synchronized void start() {
		if (running) {
			throw new IllegalStateException("Clock had already been started");
		}
		startMillis = new Date().getTime();
		running = true;
	}

	public final synchronized void stop() {
		if (running) {
			accumulatedMillis += new Date().getTime() - startMillis;
			running = false;
			rendered = false;
		} else {
			throw new IllegalStateException("Clock hadn't been started yet");
		}
	}

	public final synchronized void reset() {
		this.accumulatedMillis = 0;
		this.running = false;
		this.rendered = false;
	}

	public final synchronized Image render() {
		// A stopped clock shows a fixed time, so the last drawing is returned as it is.
		if (!running && rendered) {
			return buffer;
		}

		int seconds = this.getElapsedSeconds();
		// Whole hours are removed, so minutes stay below 60 and the text is always four
		// characters. For example, 3725 s gives 1 h, leaving 125 s, which becomes 2 min 5 s and
		// the text "0205".
		int hours = seconds / 3600;
		if (hours > 0) {
			seconds -= hours * 60 * 60;
		}
		int minutes = seconds / 60;
		seconds %= 60;

		String text = "";

		if (minutes == 0) {
			text = "00";
		} else if (minutes < 10) {
			text = "0" + minutes;
		} else {
			text += minutes;
		}

		if (seconds == 0) {
			text += "00";
		} else if (seconds < 10) {
			text += ("0" + seconds);
		} else {
			text += seconds;
		}

		// draw background
		bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		// draw the digits
		for (int i = 0; i < 4; i++) {
			// Turns the digit character into an index into digits.
			int digit = Integer.parseInt(new Character(text.charAt(i)).toString());
			Image clockDigit = digits[digit];
			bufferGraphics.drawImage(clockDigit, 20 + digitOffsets[i], 9, Graphics.TOP | Graphics.LEFT);
		}

		rendered = true;
		return buffer;
	}

	public final synchronized int getElapsedSeconds() {
		if (running) {
			return (int) ((accumulatedMillis + (new Date().getTime() - startMillis)) / 1000);
		}
		return accumulatedMillis / 1000;
	}

}
