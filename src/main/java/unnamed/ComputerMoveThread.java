/*
 * Runs the computer's turn on its own thread: asks the board's engine for a move, stops the timer,
 * applies and highlights the move, then either continues play or ends the game with a message,
 * depending on the outcome code.
 */
package unnamed;

public class ComputerMoveThread extends Thread {

  public final BoardCanvas board;

  public ComputerMoveThread(BoardCanvas board) {
	  this.board = board;
  }

  public final void run() {

    SearchResult result = board.engine.findBestMove();
    board.switches.stopTimer();
    // A null result leaves the position and gameOver unchanged, although the timer has already
    // been stopped.
    if (result == null) return;
    
    Move m = result.getMove();
    if (m != null) {
      board.position.doMove(m);
      board.animateHighlight(m);
    }
    
    // An outcome outside 0 to 3 matches no case, so nothing further happens.
    switch (result.getOutcome()) {
      case 0: // game goes on
        board.animateSwitches();
        if (board.position.isInCheck(true)) {
          board.showMessage("You are in check", 0);
        }
        break;
      case 1: // player wins
        board.gameOver = true;
        board.showMessage("Well done, you win!!", 0);
        break;
      case 2: // player is mated
        board.gameOver = true;
        board.showMessage("Checkmate: you lose!", 0);
        break;
      case 3: // stalemate
        board.gameOver = true;
        board.showMessage("Stalemate: game is a draw!", 0);
        break;
    }

  }

}
