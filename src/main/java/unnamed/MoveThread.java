/*
 * Runs one engine search on its own thread and plays the reply on the board with animation. It
 * then turns the engine's result code into a continue-or-end decision and a message, and closes
 * with clearThinking. setThinking comes before the move and clearThinking after it, except when the
 * search returns null.
 */
package unnamed;

public class MoveThread extends Thread {
	public final GameScreen screen;

	public MoveThread(GameScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		SearchResult result = screen.engine.findBestMove();

		screen.clock.stopBlink();

		// A null reply returns at once, skipping both setThinking and clearThinking.
		if (result == null) {
			return;
		}

		screen.setThinking();

		Move move = result.getMove();
		if (move != null) {
			screen.board.makeMove(move);
			screen.board.popEnPassant();
			screen.animateMove(move);
		}

		// 0: game goes on, 1: player wins, 2: checkmate, 3: stalemate, 4: repetition
		int status = result.getOutcome();
		// If the engine reports that play goes on but the side now to move has no legal moves, the
		// result becomes 3, which is shown as stalemate.
		if (status == 0 && !screen.board.generateMoves().hasMoreElements()) {
			status = 3;
		}

		switch (status) {
		case 0:
			screen.switchTurn();
			if (screen.board.isKingInCheck(true)) {
				GameScreen.showMessage(this.screen, "You are in check", 0, 2500L);
			}
			if (this.screen.isShown()) {
				screen.startRefresh();
			}
			break;
		case 1:
			GameScreen.showMessage(this.screen, "Well done, you win!!", 0, 5000L);
			break;
		case 3:
			GameScreen.showMessage(this.screen, "Stalemate: game is a draw!", 0, 5000L);
			break;
		case 2:
			GameScreen.showMessage(this.screen, "Checkmate: you lose!", 0, 5000L);
			break;
		case 4:
			GameScreen.showMessage(this.screen, "Draw by repetition!", 0, 5000L);
			break;
		}
		// Every ending status marks the game over and stops the clock before clearThinking runs.
		if (status != 0) {
			screen.suspended = true;
			screen.leftPanel.stop();
		}

		screen.clearThinking();
	}
}
