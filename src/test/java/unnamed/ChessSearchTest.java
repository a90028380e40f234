/*
 * Checks the engine's answers and its end-of-game outcomes on boards built by replaying moves or
 * from drawn positions. The search helper runs findBestMove on a new thread and joins it, while
 * the play helper checks that each from-to pair is legal. The tests also read and set the engine's
 * depth and maxWork fields, and check how setLevel maps levels onto maxWork. The last test checks
 * the Evaluator's score on one position from both sides.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.ChessBoardTest.move;
import static unnamed.ChessBoardTest.position;
import static unnamed.ChessBoardTest.square;

import org.junit.Test;

/**
 * The engine's reply and the game's end. Each search runs on a new thread, as MoveThread does.
 */
public class ChessSearchTest {

	/**
	 * The one-element array lets the anonymous thread hand its result back, and join waits until
	 * that write is done before it is read.
	 */
	static SearchResult search(final ChessSearch engine) throws InterruptedException {
		final SearchResult[] result = new SearchResult[1];
		Thread thread = new Thread() {
			public void run() {
				result[0] = engine.findBestMove();
			}
		};
		thread.start();
		thread.join();
		return result[0];
	}

	/**
	 * Arguments come in from-to pairs, so an odd count would index past the end on the last pair.
	 */
	static ChessBoard play(String... moves) {
		ChessBoard board = new ChessBoard();
		for (int i = 0; i < moves.length; i += 2) {
			assertTrue(board.makeMoveIfLegal(move(moves[i], moves[i + 1])));
			board.popEnPassant();
		}
		return board;
	}

	/**
	 * setLevel also sets maxWork; the level test below expects 20 for level 1, 40 for 2 and 300
	 * for 4.
	 */
	static ChessSearch engine(ChessBoard board, int level) {
		ChessSearch engine = new ChessSearch(board);
		engine.setLevel(level);
		return engine;
	}

	@Test
	public void theEngineAnswersWithALegalMove() throws Exception {
		ChessBoard board = play("e2", "e4");
		ChessSearch engine = engine(board, 1);
		SearchResult result = search(engine);
		assertEquals(0, result.getOutcome());
		// makeMoveIfLegal returning true shows the reply is a legal black move on the same board
		// the engine searched.
		assertTrue(board.makeMoveIfLegal(result.getMove()));
		// a search gives its thread back the priority it had
		int priority = Thread.currentThread().getPriority();
		// This search runs on the test's own thread, so the priority it changes and restores is
		// the one read just before.
		assertEquals(0, engine.findBestMove().getOutcome());
		assertEquals(priority, Thread.currentThread().getPriority());
	}

	@Test
	public void blackMatesAtOnce() throws Exception {
		// Fool's mate: after f3 e5 g4, Qd8-h4 mates, so the test expects outcome 2 with exactly
		// that move.
		ChessBoard board = play("f2", "f3", "e7", "e5", "g2", "g4");
		SearchResult result = search(engine(board, 2));
		assertEquals(2, result.getOutcome());
		assertEquals(move("d8", "h4"), result.getMove());
	}

	@Test
	public void blackIsMated() throws Exception {
		// Scholar's mate ends on Qxf7, so black has no legal move: outcome 1 and a null move.
		ChessBoard board = play("e2", "e4", "e7", "e5", "d1", "h5", "b8", "c6", "f1", "c4", "g8", "f6",
				"h5", "f7");
		SearchResult result = search(engine(board, 1));
		assertEquals(1, result.getOutcome());
		assertNull(result.getMove());
	}

	@Test
	public void blackIsStalemated() throws Exception {
		// The queen on f7 covers every square next to the black king on h8 without attacking it,
		// so black to move is stalemated and outcome 3 is expected with no move.
		ChessBoard board = position(false, 0, 0,
				".......k", ".....Q..", "........", "........", "........", "........", "........", "K.......");
		SearchResult result = search(engine(board, 1));
		assertEquals(3, result.getOutcome());
		assertNull(result.getMove());
	}

	@Test
	public void theReplyThatRepeatsAPositionAThirdTimeDraws() throws Exception {
		// Both knights go out and back twice, and white's last move leaves the knights on f6 and
		// g1; black's f6-g8 then brings the start position back a third time, so outcome 4 comes
		// with that move.
		ChessBoard board = play("g1", "f3", "g8", "f6", "f3", "g1", "f6", "g8", "g1", "f3", "g8", "f6",
				"f3", "g1");
		SearchResult result = search(engine(board, 1));
		assertEquals(4, result.getOutcome());
		assertEquals(move("f6", "g8"), result.getMove());
	}

	@Test
	public void stopSearchMakesTheSearchReturnNull() throws Exception {
		final ChessSearch engine = engine(play("e2", "e4"), 4);
		// deep enough to be still searching when it is stopped
		engine.depth = 8;
		// Starting from a non-null result means the null asserted below can only come from
		// findBestMove itself.
		final SearchResult[] result = { new SearchResult(null, 0) };
		Thread thread = new Thread() {
			public void run() {
				result[0] = engine.findBestMove();
			}
		};
		thread.start();
		// The 300 ms pause lets the search start before it is stopped.
		Thread.sleep(300);
		engine.stopSearch();
		thread.join();
		assertNull(result[0]);
	}

	@Test
	public void aSearchThatReachesItsTimeKeepsTheLastCompletedDepth() throws Exception {
		ChessBoard board = play("e2", "e4");
		ChessSearch engine = engine(board, 4);
		engine.depth = 8;
		// With maxWork at 1 the budget runs out early at depth 8, yet the result must still be a
		// legal, ordinary move, found within five seconds.
		engine.maxWork = 1;
		long start = System.currentTimeMillis();
		SearchResult result = search(engine);
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals(0, result.getOutcome());
		assertTrue(board.makeMoveIfLegal(result.getMove()));
	}

	@Test
	public void levelsOutsideOneToFourFallBackToTwo() {
		ChessSearch engine = engine(new ChessBoard(), 4);
		// Level 4 gives maxWork 300, level 1 gives 20, and level 9 is replaced by level 2, which
		// gives 40.
		assertEquals(300, engine.maxWork);
		engine.setLevel(1);
		assertEquals(20, engine.maxWork);
		engine.setLevel(9);
		assertEquals(2, engine.getLevel());
		assertEquals(40, engine.maxWork);
	}

	@Test
	public void theEvaluatorScoresForTheSideToMove() {
		// After e4 Nf6 d4 Nxe4 black has won a pawn and it is white's turn, so the balance seen
		// from white is -100.
		ChessBoard board = play("e2", "e4", "g8", "f6", "d2", "d4", "f6", "e4");
		Evaluator evaluator = new Evaluator(board);
		// reset runs before any score is read.
		evaluator.reset();
		// white to move, a pawn down and with fewer pieces out than black
		assertEquals(-100, evaluator.materialBalance());
		int score = evaluator.evaluate();
		assertTrue(score < -100 && score > -300);
		board.whiteToMove = false;
		// Switching the side to move only flips the sign, so the score is symmetric between the
		// two sides.
		assertEquals(-score, evaluator.evaluate());
		board.whiteCastled = true;
		// Marking white as castled lowers black's score, so castling counts in white's favour.
		assertTrue(evaluator.evaluate() < -score);
	}
}
