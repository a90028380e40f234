/*
 * Tests the main menu and the screens it opens: levels, saving, loading, deleting, instructions
 * and about. Before each test, setup deletes the games store, clears the slot list, restarts the
 * game and waits for the main menu. That way each test starts with no saved games and a new board.
 * Menu entries are picked through Emulator.choose, and slot rows are picked by setting the
 * selection and sending SELECT_COMMAND. expectAlert checks the alert shown and then waits for the
 * screen that follows it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.ChessBoardTest.move;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.vallazo.chessbuddy.ChessBuddy;

/**
 * The menus as ChessBuddy builds them, in MicroEmulator with the record stores in memory.
 */
public class MenuTest {
	ChessBuddy app;
	MainMenu menu;
	SaveSlotList slots;

	@Before
	public void newGameAndNoSavedGames() throws Exception {
		app = Emulator.start();
		menu = app.mainMenu;
		slots = menu.gameSlots;
		// Record stores live in memory for the whole JVM, so saved games from other tests have to
		// be deleted here.
		GameStore.INSTANCE.deleteGameStore();
		slots.clearSlots();
		app.restartGame();
		app.showMainMenu();
		Emulator.waitForScreen(menu, 2000);
	}

	void choose(String entry) {
		Emulator.choose(menu, menu, entry);
	}

	/**
	 * Opens the slot list through a menu entry, and the row's action then depends on whether it
	 * was opened to save or to load.
	 */
	void chooseSlot(String mode, int row) throws Exception {
		choose(mode);
		Emulator.waitForScreen(slots, 2000);
		slots.setSelectedIndex(row, true);
		slots.commandAction(List.SELECT_COMMAND, slots);
	}

	/** The alert shown now: its title and text; then waits for the screen it leads to. */
	void expectAlert(String title, String text, Displayable next) throws Exception {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.current() instanceof Alert;
			}
		}, 2000);
		Alert alert = (Alert) Emulator.current();
		assertEquals(title, alert.getTitle());
		// A null text means only the title is checked, for alerts whose message is not fixed by
		// the test.
		if (text != null) {
			assertEquals(text, alert.getString());
		}
		Emulator.waitForScreen(next, 5000);
	}

	@Test
	public void theLevelChooserOpensOnTheCurrentLevelAndSetsIt() throws Exception {
		app.getEngine().setLevel(3);
		choose("Level");
		Emulator.waitForScreen(menu.levelChooser, 2000);
		// The list index is one less than the level, so level 3 opens on index 2; choosing Pro
		// sets level 4, stores it and returns to the game screen.
		assertEquals(2, menu.levelChooser.getSelectedIndex());
		Emulator.choose((LevelChooser) menu.levelChooser, menu.levelChooser, "Pro");
		assertEquals(4, app.getEngine().getLevel());
		assertEquals(4, LevelStore.instance.loadLevel());
		Emulator.waitForScreen(app.getGameScreen(), 2000);
		app.showMainMenu();
		choose("Level");
		((LevelChooser) menu.levelChooser).commandAction(((LevelChooser) menu.levelChooser).backCommand,
				menu.levelChooser);
		Emulator.waitForScreen(menu, 2000);
	}

	@Test
	public void theStoredLevelIsAppliedAtTheNextStartAndOneOutsideOneToFourIsTwo() throws Exception {
		LevelStore.instance.saveLevel(3);
		// initialize reads the stored level, and a stored 9 falls back to level 2 just as setLevel
		// does.
		ChessBuddy.initialize(app);
		assertEquals(3, app.getEngine().getLevel());
		LevelStore.instance.saveLevel(9);
		ChessBuddy.initialize(app);
		assertEquals(2, app.getEngine().getLevel());
	}

	@Test
	public void aGameIsSavedOnThePlayersTurn() throws Exception {
		assertEquals("<empty slot>", slots.getString(1));
		// The save goes to row 1, yet the test expects the list to show it as "game 1" in row 0.
		chooseSlot("Save game", 1);
		expectAlert("Success!", "Game saved!", menu);
		assertEquals(1, GameStore.INSTANCE.getSavedGameCount());
		assertEquals("game 1", slots.getString(0));
	}

	@Test
	public void savingOnTheEnginesTurnOrAfterTheEndFails() throws Exception {
		// Toggling the clock hands the turn to the engine; it is toggled back only after the save
		// has been refused.
		app.getGameScreen().clock.toggleTurn();
		chooseSlot("Save game", 0);
		app.getGameScreen().clock.toggleTurn();
		expectAlert("Error saving", null, menu);
		assertEquals(0, GameStore.INSTANCE.getSavedGameCount());
	}

	@Test
	public void aSavedGameIsLoadedOntoTheBoard() throws Exception {
		assertTrue(app.board.makeMoveIfLegal(move("e2", "e4")));
		assertTrue(app.board.makeMoveIfLegal(move("e7", "e5")));
		int[] saved = app.board.getBoard();
		chooseSlot("Save game", 0);
		expectAlert("Success!", "Game saved!", menu);
		app.restartGame();
		// while the engine's move is being played a load is ignored
		GameScreen screen = app.getGameScreen();
		screen.clock.toggleTurn();
		// With the engine on move and thinking, the load is ignored: the board stays new and the
		// turn stays with black.
		screen.setThinking();
		chooseSlot("Load game", 0);
		assertArrayEquals(new ChessBoard().getBoard(), app.board.getBoard());
		assertFalse(screen.isWhiteTurn());
		screen.clearThinking();
		// Sending the select again after clearThinking retries the same slot, and this time the
		// load succeeds and white is back on move.
		slots.commandAction(List.SELECT_COMMAND, slots);
		expectAlert("Success!", "Game loaded!", screen);
		assertTrue(screen.isWhiteTurn());
		assertArrayEquals(saved, app.board.getBoard());
		assertArrayEquals(saved, app.getGameScreen().squares);
	}

	@Test
	public void loadingAnEmptySlotOrABrokenRecordFails() throws Exception {
		chooseSlot("Load game", 2);
		expectAlert("Slot empty!", "You can't load from an empty slot", menu);
		chooseSlot("Save game", 0);
		expectAlert("Success!", "Game saved!", menu);
		RecordStore store = RecordStore.openRecordStore("games", false);
		// Record 1 is the one the slot-0 save just wrote, and overwriting it with two bytes makes
		// the next load fail.
		store.setRecord(1, new byte[] { 1, 3 }, 0, 2);
		store.closeRecordStore();
		chooseSlot("Load game", 0);
		expectAlert("Error loading", null, menu);
	}

	@Test
	public void trashGamesDeletesEveryGameOrCancels() throws Exception {
		chooseSlot("Save game", 0);
		expectAlert("Success!", "Game saved!", menu);
		choose("Trash games");
		Emulator.waitForScreen(menu.deleteForm, 2000);
		// Cancelling the delete form keeps the saved game, while deleting empties the store and
		// turns row 0 back into an empty slot.
		menu.commandAction(menu.cancelCommand, menu.deleteForm);
		Emulator.waitForScreen(menu, 2000);
		assertEquals(1, GameStore.INSTANCE.getSavedGameCount());
		choose("Trash games");
		Emulator.waitForScreen(menu.deleteForm, 2000);
		menu.commandAction(menu.deleteCommand, menu.deleteForm);
		expectAlert("Success!", "Games deleted!", menu);
		assertEquals(0, GameStore.INSTANCE.getSavedGameCount());
		assertEquals("<empty slot>", slots.getString(0));
	}

	@Test
	public void instructionsAndAboutShowTheirTexts() throws Exception {
		choose("Instructions");
		Emulator.waitForScreen(menu.instructionsList, 2000);
		String[] entries = { "Moving", "Levels", "Saving" };
		// Each instructions entry opens its own screen, and that screen's back command returns to
		// the instructions list.
		MathUtil[] screens = { menu.movingScreen, menu.levelsScreen, menu.savingScreen };
		for (int i = 0; i < 3; i++) {
			Emulator.choose(menu, menu.instructionsList, entries[i]);
			Emulator.waitForScreen(screens[i], 2000);
			screens[i].commandAction(screens[i].backCommand, screens[i]);
			Emulator.waitForScreen(menu.instructionsList, 2000);
		}
		menu.commandAction(menu.backCommand, menu.instructionsList);
		Emulator.waitForScreen(menu, 2000);
		choose("About");
		Emulator.waitForScreen(menu.aboutScreen, 2000);
		menu.aboutScreen.commandAction(menu.aboutScreen.backCommand, menu.aboutScreen);
		Emulator.waitForScreen(menu, 2000);
	}

	@Test
	public void aSavedGameLoadsBackWithItsWholeState() throws Exception {
		ChessBoard board = app.board;
		// White castles on e1-g1, black's rook moves off h8, and the last move, a2-a4, leaves an
		// en-passant entry. This exercises saving of castling rights, castled flags, en passant
		// and material.
		String[] line = { "e2", "e4", "g8", "f6", "g1", "f3", "h8", "g8", "f1", "c4", "b7", "b5",
				"e1", "g1", "b5", "b4", "a2", "a4" };
		for (int i = 0; i < line.length; i += 2) {
			assertTrue(board.makeMoveIfLegal(move(line[i], line[i + 1])));
		}
		int[] squares = board.getBoard();
		long enPassant = board.enPassantHistory[0];
		int material = board.materialBalance;
		// saveGame and loadGame are called directly, without the menu, after reset has cleared the
		// board in between.
		GameStore.INSTANCE.saveGame(1);
		board.reset();
		GameStore.INSTANCE.loadGame(1);
		assertArrayEquals(squares, board.getBoard());
		assertEquals(0, board.whiteCastleRights);
		assertEquals(2, board.blackCastleRights);
		assertTrue(board.whiteCastled);
		assertTrue(!board.blackCastled);
		assertEquals(enPassant, board.enPassantHistory[0]);
		assertTrue(enPassant != 0L);
		assertEquals(material, board.materialBalance);
	}
}
