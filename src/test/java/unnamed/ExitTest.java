package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.vallazo.chessbuddy.ChessBuddy;

public class ExitTest {

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		ChessBuddy app = Emulator.start();
		assertNotNull(MIDletBridge.getMIDletContext(app));
		Emulator.choose(app.mainMenu, app.mainMenu, "Exit");
		assertNull(MIDletBridge.getMIDletContext(app));
		assertNull(app.gameScreen);
		// a pause that reaches the MIDlet once its screens are gone does nothing
		app.pauseApp();
	}
}
