/*
 * Drives the real game screen inside the emulator, in one app instance that all tests share.
 * Before each test, setup waits for any engine search to end, sets level 1, and picks New game
 * from the main menu. It then waits until the screen shows with its refresh timer running. Moves
 * are made by walking the cursor with LEFT and RIGHT and pressing FIRE on the source and target
 * squares. Each move then waits until it is white's turn again or the game is suspended. Other
 * tests check clocks, the end of a game, check alerts, menu round trips and pausing in the middle
 * of a search.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.ChessBoardTest.square;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import com.vallazo.chessbuddy.ChessBuddy;

/**
 * Playing on the game screen as ChessBuddy builds it, in MicroEmulator: key presses go to the
 * screen's keyPressed, menu choices to the main menu's commandAction.
 */
public class GameScreenTest {
	ChessBuddy app;
	GameScreen screen;

	@Before
	public void newGameOnTheBoard() throws Exception {
		app = Emulator.start();
		screen = app.getGameScreen();
		// A New game choice is ignored while the engine thinks, as the New game test shows, so a
		// search still running from an earlier test must end first.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !screen.isThinking();
			}
		}, 10000);
		// Level 1 has the smallest maxWork, 20, so the engine's replies stay short.
		app.getEngine().setLevel(1);
		app.showMainMenu();
		Emulator.waitForScreen(app.mainMenu, 2000);
		chooseFromMenu("New game");
		waitForRefresh();
	}

	void waitForRefresh() throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// A non-null refreshTimer is taken as the sign that the screen is live and
				// redrawing.
				return Emulator.current() == screen && screen.refreshTimer != null;
			}
		}, 5000);
	}

	void press(int keyCode) {
		screen.keyPressed(keyCode);
	}

	void pressAction(int action) {
		press(screen.getKeyCode(action));
	}

	/**
	 * Squares run 0 to 63 and RIGHT or LEFT moves the cursor by one, so stepping toward the target
	 * always reaches a target in that range.
	 */
	void cursorTo(String name) {
		int target = square(name);
		while (screen.selection.getCursorSquare() != target) {
			pressAction(screen.selection.getCursorSquare() < target ? Canvas.RIGHT : Canvas.LEFT);
		}
	}

	/** Plays from-to with the cursor and FIRE, then waits for the engine's reply to end. */
	void play(String from, String to) throws Exception {
		cursorTo(from);
		pressAction(Canvas.FIRE);
		cursorTo(to);
		pressAction(Canvas.FIRE);
		waitForEngine();
	}

	void waitForEngine() throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Being suspended also counts as done, since after a mate the turn never comes
				// back to white.
				return (screen.isWhiteTurn() || screen.suspended) && !screen.isThinking();
			}
		}, 20000);
	}

	void chooseFromMenu(String entry) {
		Emulator.choose(app.mainMenu, app.mainMenu, entry);
	}

	@Test
	public void theBoardShowsThePositionAndTheCursorBlinks() throws Exception {
		assertArrayEquals(app.board.getBoard(), screen.squares);
		// A new game starts with the cursor on square 48, and the second wait checks that its
		// shown state flips within two seconds.
		assertEquals(48, screen.selection.getCursorSquare());
		final boolean shown = screen.selection.isCursorShown();
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return screen.selection.isCursorShown() != shown;
			}
		}, 2000);
	}

	@Test
	public void theDpadMovesTheCursorAndWrapsAtTheEdges() {
		// Worked trace: LEFT takes 48 to 47, two DOWNs add 8 each to reach 63, RIGHT wraps 63 to
		// 0, and UP wraps 0 to 56.
		pressAction(Canvas.LEFT);
		assertEquals(47, screen.selection.getCursorSquare());
		pressAction(Canvas.DOWN);
		pressAction(Canvas.DOWN);
		assertEquals(63, screen.selection.getCursorSquare());
		pressAction(Canvas.RIGHT);
		assertEquals(0, screen.selection.getCursorSquare());
		pressAction(Canvas.UP);
		assertEquals(56, screen.selection.getCursorSquare());
	}

	@Test
	public void aPieceIsSelectedAndZeroDeselectsIt() {
		cursorTo("e2");
		// Raw key code -7 selects the piece under the cursor, just as FIRE does.
		press(-7);
		assertEquals(square("e2"), screen.selection.getSelectedSquare());
		press('0');
		assertEquals(-1, screen.selection.getSelectedSquare());
		// an empty square or a black piece is not selected
		cursorTo("e7");
		pressAction(Canvas.FIRE);
		assertEquals(-1, screen.selection.getSelectedSquare());
	}

	@Test
	public void aMoveIsPlayedAndTheEngineReplies() throws Exception {
		play("e2", "e4");
		int[] squares = app.board.getBoard();
		// The test expects the value 100 to land on e4 and 0 to be left on e2.
		assertEquals(100, squares[square("e4")]);
		assertEquals(0, squares[square("e2")]);
		// the engine moved one black piece, and the screen shows the new position
		assertTrue(app.board.whiteToMove);
		assertArrayEquals(squares, screen.squares);
		assertTrue(screen.isWhiteTurn());
		// On white's turn the right panel's clock runs and the left one is stopped.
		assertTrue(screen.rightPanel.running);
		assertFalse(screen.leftPanel.running);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return screen.refreshTimer != null;
			}
		}, 5000);
	}

	@Test
	public void anIllegalMoveIsRefusedAndThePlayerTriesAgain() throws Exception {
		int[] squares = app.board.getBoard();
		cursorTo("e2");
		pressAction(Canvas.FIRE);
		cursorTo("e5");
		pressAction(Canvas.FIRE);
		// The refused e2-e5 leaves the board unchanged, keeps white on move, clears the selection
		// and keeps the timer running, so the same piece can be moved again at once.
		assertArrayEquals(squares, app.board.getBoard());
		assertTrue(screen.isWhiteTurn());
		assertEquals(-1, screen.selection.getSelectedSquare());
		assertNotNull(screen.refreshTimer);
		play("e2", "e4");
		assertEquals(100, app.board.getBoard()[square("e4")]);
	}

	@Test
	public void theGameEndsAndNothingMoreIsAccepted() throws Exception {
		// scholar's mate: the engine has no move left
		String[] line = { "e2", "e4", "e7", "e5", "d1", "h5", "b8", "c6", "f1", "c4", "g8", "f6" };
		for (int i = 0; i < line.length; i += 2) {
			// The moves go straight onto the shared board, and resetGame then rebuilds the screen
			// from it before white plays the mating Qxf7.
			assertTrue(app.board.makeMoveIfLegal(ChessBoardTest.move(line[i], line[i + 1])));
		}
		screen.resetGame();
		play("h5", "f7");
		// After mate the game is suspended on black's turn with both clocks stopped, and cursor
		// and select keys are ignored.
		assertTrue(screen.suspended);
		assertFalse(screen.isWhiteTurn());
		assertFalse(screen.leftPanel.running);
		assertFalse(screen.rightPanel.running);
		int cursor = screen.selection.getCursorSquare();
		pressAction(Canvas.LEFT);
		press(-7);
		assertEquals(cursor, screen.selection.getCursorSquare());
		assertEquals(-1, screen.selection.getSelectedSquare());
		assertNull(screen.refreshTimer);
	}

	@Test
	public void aCheckingReplyIsAnnounced() throws Exception {
		// black's one legal reply, b1=Q, gives check
		ChessBoard position = ChessBoardTest.position(true, 0, 0,
				".......k", ".......p", ".......P", "........", "........", "........", "Pp......", "...K..R.");
		// The built position has no castling, so both castling rights are cleared before its
		// squares are loaded.
		app.board.whiteCastleRights = 0;
		app.board.blackCastleRights = 0;
		// The material balance is copied from the built position so that it matches the loaded
		// squares.
		app.board.materialBalance = position.materialBalance;
		app.board.loadBoard(position.getBoard());
		screen.resetGame();
		cursorTo("a2");
		pressAction(Canvas.FIRE);
		cursorTo("a3");
		pressAction(Canvas.FIRE);
		// the message box is drawn red in the middle of the screen
		final int[] pixel = new int[1];
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// The centre pixel is read back from the screen's frame, and the alpha byte is
				// masked off before comparing with red 0xFF3333.
				screen.frame.getRGB(pixel, 0, 1, screen.getWidth() / 2, screen.getHeight() / 2, 1, 1);
				return (pixel[0] & 0xFFFFFF) == 0xFF3333;
			}
		}, 10000);
		assertTrue(app.board.isKingInCheck(true));
		// After the check the game goes on, so the screen must end up white to move and not
		// suspended.
		waitForEngine();
		assertFalse(screen.suspended);
		assertTrue(screen.isWhiteTurn());
	}

	@Test
	public void theMenuKeyLeavesTheGameAndBoardComesBackToIt() throws Exception {
		play("d2", "d4");
		int[] squares = app.board.getBoard();
		// Raw key code -6 leaves for the main menu, and boardCommand brings the game back; the '1'
		// key leaves it as well.
		press(-6);
		Emulator.waitForScreen(app.mainMenu, 2000);
		app.mainMenu.commandAction(app.mainMenu.boardCommand, app.mainMenu);
		waitForRefresh();
		press('1');
		Emulator.waitForScreen(app.mainMenu, 2000);
		app.mainMenu.commandAction(app.mainMenu.boardCommand, app.mainMenu);
		Emulator.waitForScreen(screen, 2000);
		// Neither trip to the menu changes the position, on the board or on the screen.
		assertArrayEquals(squares, app.board.getBoard());
		assertArrayEquals(squares, screen.squares);
	}

	@Test
	public void newGameStartsAfreshUnlessTheEnginesMoveIsBeingPlayed() throws Exception {
		play("d2", "d4");
		int[] squares = app.board.getBoard();
		// setThinking stands in for an engine search, so the first New game must leave the board
		// as it was.
		screen.setThinking();
		chooseFromMenu("New game");
		assertArrayEquals(squares, app.board.getBoard());
		screen.clearThinking();
		Thread.sleep(1100);
		app.showMainMenu();
		Emulator.waitForScreen(app.mainMenu, 2000);
		chooseFromMenu("New game");
		Emulator.waitForScreen(screen, 2000);
		// A new game resets the board, gives white the move, zeroes both clocks and starts the
		// right-hand clock.
		assertArrayEquals(new ChessBoard().getBoard(), app.board.getBoard());
		assertTrue(screen.isWhiteTurn());
		assertEquals(0, screen.leftPanel.getElapsedSeconds());
		assertEquals(0, screen.rightPanel.getElapsedSeconds());
		assertTrue(screen.rightPanel.running);
	}

	@Test
	public void leavingOrPausingWhileTheEngineThinksLosesNothing() throws Exception {
		// deep enough to think for a while
		app.getEngine().depth = 6;
		cursorTo("e2");
		pressAction(Canvas.FIRE);
		cursorTo("e4");
		pressAction(Canvas.FIRE);
		press(-6);
		app.pauseApp();
		app.mainMenu.commandAction(app.mainMenu.boardCommand, app.mainMenu);
		waitForEngine();
		assertTrue(screen.isWhiteTurn());
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return screen.refreshTimer != null;
			}
		}, 5000);
		// A pause after the reply leaves the game screen shown and still taking keys: RIGHT moves
		// the cursor from e4 to the next square.
		app.pauseApp();
		pressAction(Canvas.RIGHT);
		assertEquals(square("e4") + 1, screen.selection.getCursorSquare());
		assertSame(screen, Emulator.current());
	}
}
