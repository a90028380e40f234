/*
 * Checks that the splash screen comes first and then the main menu, with eight entries from New
 * game down to Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.vallazo.chessbuddy.ChessBuddy;

public class StartTest {

	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception {
		ChessBuddy app = Emulator.start();
		assertTrue(Emulator.sawSplash);
		assertSame(app.mainMenu, Emulator.current());
		assertEquals(8, app.mainMenu.size());
		assertEquals("New game", app.mainMenu.getString(0));
		assertEquals("Exit", app.mainMenu.getString(7));
	}
}
