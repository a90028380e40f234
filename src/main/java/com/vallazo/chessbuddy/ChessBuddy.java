/*
 * Starts the chess game as a MIDlet. The first startApp call hands construction of the board,
 * engine, screens and splash to a StartupThread so that the application-management thread is not
 * blocked. That thread calls createGameObjects through initialize, which records any failure in
 * startFailed, errorTitle and errorMessage instead of throwing. StartupThread then reads those
 * fields to decide between an error form and the splash screen. After startup the remaining
 * methods switch the Display between the main menu, the game screen and alerts, and they reach the
 * shared board and engine.
 */
package com.vallazo.chessbuddy;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.ChessBoard;
import unnamed.ChessSearch;
import unnamed.GameScreen;
import unnamed.GameStore;
import unnamed.LevelStore;
import unnamed.MainMenu;
import unnamed.SplashScreen;
import unnamed.StartupThread;

public class ChessBuddy extends MIDlet {
	/**
	 * Cleared by the startApp call that launches the startup thread, so a resume during startup
	 * launches no second one; StartupThread clears it again on success or failure.
	 */
	public boolean startPending = true;

	public SplashScreen splash;
    public GameScreen gameScreen;
    public MainMenu mainMenu;
    public ChessBoard board;
    public ChessSearch engine;
    public Display display;
	public boolean startFailed;
	public String errorTitle;
	public String errorMessage;

	/**
	 * Objects are built in dependency order: the engine needs the board, GameScreen needs both,
	 * and SplashScreen needs the main menu and display, so startApp must have set display before
	 * this runs.
	 */
	private final void createGameObjects() {
		startFailed = false;

		try {
			// Collects garbage first so the large allocations below start with as much free heap
			// as possible.
			System.gc();
			board = new ChessBoard();
			engine = new ChessSearch(board);
			// The store must point at this new board before any save or load, because GameStore
			// reads and writes through it.
			GameStore.INSTANCE.setGame(board);
			// The saved difficulty is applied to the engine before GameScreen receives it.
			int level = LevelStore.instance.loadLevel();
			engine.setLevel(level);
			gameScreen = new GameScreen(board, engine, this);
			mainMenu = new MainMenu(this);
			splash = new SplashScreen(display, mainMenu);
		} catch (OutOfMemoryError e) {
			startFailed = true;
			errorTitle = "Not enough memory";
			errorMessage = "Not enough memory";
			// Drops any partly built objects so their memory can be reclaimed before the error
			// form is shown.
			board = null;
			engine = null;
			gameScreen = null;
		} catch (IOException e) {
			startFailed = true;
			errorTitle = "Serious problem";
			errorMessage = "Image problem";
		} catch (Exception e) {
			startFailed = true;
			errorTitle = "Serious problem";
			errorMessage = "ChessBuddy couldn't be started: unrecoverable error: "
					+ e;
		}
	}

	/**
	 * With autoclose true, a Form that has no timeout and no next screen is shown, and it stays
	 * until the application is left; startup failures use this. With false, a 3000 ms error Alert
	 * is shown and then falls back to the main menu.
	 */
	public final void showAlert(String title, String message, boolean autoclose) {
		if (autoclose) {
			message += " " + "Go to boardgames.example for more information.";
			Form form = new Form(title);
			form.append(new StringItem(null, message));
			display.setCurrent(form);
		} else {
			Alert alert = new Alert(title, message, null, AlertType.ERROR);
			alert.setTimeout(3000);
			display.setCurrent(alert, mainMenu);
		}
	}

	/**
	 * finishGame chooses where the 3-second alert leads: true returns to the game screen and false
	 * to the main menu.
	 */
	public final void showSuccess(String text, boolean finishGame) {
		Alert alert = new Alert("Success!", text, null, null);
		alert.setTimeout(3000);
		if (finishGame) {
			display.setCurrent(alert, gameScreen);
		} else {
			display.setCurrent(alert, mainMenu);
		}
	}

	public final void restartGame() {
		// The search is stopped before the reset so the engine is not working on a board that
		// changes under it.
		engine.stopSearch();
		board.reset();
		gameScreen.resetGame();
	}

	public final void setScreen(Displayable d) {
		display.setCurrent(d);
	}

	public final void showMainMenu() {
		display.setCurrent(mainMenu);
	}

	public final void showGameScreen() {
		display.setCurrent(gameScreen);
	}

	public final Display getDisplay() {
		return display;
	}

	public final ChessSearch getEngine() {
		return engine;
	}

	public final GameScreen getGameScreen() {
		return gameScreen;
	}

	public final void startApp() {
		display = Display.getDisplay(this);

		// On a resume after a failed start, startPending is already false, so only the stored
		// error is shown again.
		if (startPending) {
			startPending = false;
			new StartupThread(this).start();
		} else if (startFailed) {
			showAlert(errorTitle, errorMessage, true);
			startPending = false;
		}
	}

	public final void pauseApp() {
		// There is no game screen while startup runs, after a failed start or after destroy.
		if (gameScreen != null) {
			gameScreen.pauseGame();
		}
	}

	public final void destroyApp(boolean unconditional) {
		board = null;
		gameScreen = null;
		engine = null;
	}

	public final void quit() {
		board = null;
		gameScreen = null;
		engine = null;
		notifyDestroyed();
	}

	/**
	 * Static entry point that lets StartupThread, in another package, run the private
	 * createGameObjects.
	 */
	public static void initialize(ChessBuddy buddy) {
		buddy.createGameObjects();
	}

}
