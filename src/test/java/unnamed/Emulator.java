package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.vallazo.chessbuddy.ChessBuddy;

/**
 * Test helper: starts ChessBuddy once per test JVM in MicroEmulator, headless, with the record
 * stores in memory, and waits for the main menu, noting whether the splash came first.
 */
public final class Emulator {
	private static ChessBuddy app;
	public static boolean sawSplash;

	public interface Condition {
		boolean holds();
	}

	public static synchronized ChessBuddy start() throws Exception {
		if (app == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"com.vallazo.chessbuddy.ChessBuddy" });
			app = (ChessBuddy) MIDletBridge.getCurrentMIDlet();
			waitFor(new Condition() {
				public boolean holds() {
					sawSplash |= current() instanceof SplashScreen;
					return current() == app.mainMenu && app.mainMenu != null;
				}
			}, 30000);
		}
		return app;
	}

	public static Displayable current() {
		return Display.getDisplay(app).getCurrent();
	}

	public static void waitFor(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the given screen is the one shown. */
	public static void waitForScreen(final Displayable screen, long millis) throws InterruptedException {
		waitFor(new Condition() {
			public boolean holds() {
				return current() == screen;
			}
		}, millis);
	}

	/** Selects the entry of a List, as the d-pad does, and runs its select command. */
	public static void choose(CommandListener listener, List list, String entry) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
			}
		}
		listener.commandAction(List.SELECT_COMMAND, list);
	}
}
