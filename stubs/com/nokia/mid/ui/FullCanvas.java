/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a plain MIDP 2.0
 * Canvas that switches itself to full-screen mode, so the game draws over the whole display.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
