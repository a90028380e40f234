/*
 * Checks ChessBoard's rules against hand-built positions. position turns eight rank strings into a
 * square array and a material sum, and square turns names like e5 into indices. perft counts leaf
 * paths by making each generated move and keeping it only if the mover's king is not left in
 * check. It then always unmakes the move. Several tests check that making and unmaking moves
 * leaves the hash, the squares and the repetition counts as they were.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

/**
 * The rules: move generation, make/unmake, check, castling, en passant and queen promotion.
 * Square 0 is a8 and square 63 is h1; white moves up the board.
 */
public class ChessBoardTest {

	/**
	 * PIECES and VALUES are parallel: the index of the lower-cased letter picks the value, so 'N'
	 * gives 325 and 'n' gives -325.
	 */
	static final String PIECES = "kqrbnp";
	static final int[] VALUES = { 5000, 900, 500, 340, 325, 100 };

	/** A board from eight ranks, rank 8 first: "KQRBNP" white, lower case black, '.' empty. */
	static ChessBoard position(boolean whiteToMove, int whiteRights, int blackRights, String... ranks) {
		ChessBoard board = new ChessBoard();
		int[] squares = new int[64];
		int material = 0;
		for (int i = 0; i < 64; i++) {
			// i / 8 picks the rank string and i % 8 the file, so i = 12 reads the fifth character
			// of the second string, which is e7.
			char c = ranks[i / 8].charAt(i % 8);
			int index = PIECES.indexOf(Character.toLowerCase(c));
			if (index >= 0) {
				squares[i] = Character.isUpperCase(c) ? VALUES[index] : -VALUES[index];
				material += squares[i];
			}
		}
		board.whiteToMove = whiteToMove;
		board.whiteCastleRights = whiteRights;
		board.blackCastleRights = blackRights;
		board.materialBalance = material;
		board.loadBoard(squares);
		return board;
	}

	static int square(String name) {
		// Files count from a and ranks count down from 8, so a8 gives 0, h1 gives 7 + 8 * 7 = 63
		// and e5 gives 4 + 8 * 3 = 28.
		return (name.charAt(0) - 'a') + 8 * ('8' - name.charAt(1));
	}

	static Move move(String from, String to) {
		return new Move(square(from), square(to));
	}

	static long perft(ChessBoard board, int depth) {
		if (depth == 0) {
			return 1;
		}
		long nodes = 0;
		for (Enumeration e = board.generateMoves(); e.hasMoreElements();) {
			Move m = (Move) e.nextElement();
			board.makeMove(m);
			// makeMove has flipped whiteToMove, so !board.whiteToMove is the side that just moved.
			// Its king in check marks an illegal move, which is not counted but is still unmade so
			// the caller's position comes back.
			if (!board.isKingInCheck(!board.whiteToMove)) {
				nodes += perft(board, depth - 1);
			}
			board.unmakeMove(m);
		}
		return nodes;
	}

	@Test
	public void perftFromTheStart() {
		ChessBoard board = new ChessBoard();
		assertEquals(20, perft(board, 1));
		assertEquals(400, perft(board, 2));
		assertEquals(8902, perft(board, 3));
		assertEquals(197281, perft(board, 4));
	}

	@Test
	public void perftWithCastlingEnPassantAndPromotions() {
		ChessBoard board = position(true, 3, 3,
				"r...k..r", "p.ppqpb.", "bn..pnp.", "...PN...", ".p..P...", "..N..Q.p", "PPPBBPPP", "R...K..R");
		assertEquals(48, perft(board, 1));
		assertEquals(2039, perft(board, 2));
		assertEquals(97862, perft(board, 3));
	}

	@Test
	public void legalMovesOfEveryKindArePlayed() {
		ChessBoard board = position(true, 3, 3,
				"r...k..r", "P.....P.", "........", "...pP...", "........", "........", "........", "R...K..R");
		// Marks d6 as the en passant square, as if black had just played d7-d5, so e5xd6 is legal
		// and must empty d5.
		board.enPassantHistory[0] = ChessBoard.squareMasks[square("d6")];
		assertTrue(board.makeMoveIfLegal(move("e5", "d6")));
		assertEquals(100, board.board[square("d6")]);
		assertEquals(0, board.board[square("d5")]);
		assertTrue(board.makeMoveIfLegal(move("e8", "c8")));
		assertEquals(-5000, board.board[square("c8")]);
		assertEquals(-500, board.board[square("d8")]);
		assertTrue(board.blackCastled);
		assertEquals(0, board.blackCastleRights);
		// promotion with capture
		assertTrue(board.makeMoveIfLegal(move("g7", "h8")));
		assertEquals(900, board.board[square("h8")]);
		assertEquals(0, board.blackRooks & ChessBoard.squareMasks[square("h8")]);
		assertTrue(board.makeMoveIfLegal(move("c8", "b7")));
		assertTrue(board.makeMoveIfLegal(move("e1", "g1")));
		assertEquals(5000, board.board[square("g1")]);
		assertEquals(500, board.board[square("f1")]);
		assertEquals(0, board.whiteCastleRights);
		assertTrue(board.makeMoveIfLegal(move("b7", "b6")));
		// promotion without capture
		assertTrue(board.makeMoveIfLegal(move("a7", "a8")));
		assertEquals(900, board.board[square("a8")]);
		// White keeps two queens, both rooks and the d6 pawn, black keeps the d8 rook, and the
		// kings cancel: 1800 + 1000 + 100 - 500 = 2400.
		assertEquals(900 + 900 + 500 + 500 + 100 - 500, board.materialBalance);
	}

	@Test
	public void takingARookOnItsCornerTakesItsRightOutOfTheHash() {
		ChessBoard board = position(false, 1, 0,
				"....k...", "........", "........", "........", "........", "........", "......b.", "....K..R");
		int hash = board.zobrist.getHash();
		// the capture is made and taken back among the others
		perft(board, 1);
		assertEquals(hash, board.zobrist.getHash());
		assertTrue(board.makeMoveIfLegal(move("g2", "h1")));
		assertEquals(0, board.whiteCastleRights);
		ChessBoard after = position(true, 0, 0,
				"....k...", "........", "........", "........", "........", "........", "........", "....K..b");
		// The hash updated move by move must match a freshly built position with the same pieces
		// and no rights, differing only by the side-to-move key.
		assertEquals(after.zobrist.getHash() ^ after.zobrist.sideKey, board.zobrist.getHash());
	}

	@Test
	public void refusedMovesLeaveTheBoardUnchanged() {
		// the black rook on d8 is pinned by the queen on h8, a rook does not move diagonally, and
		// the black king may not step next to the white one
		ChessBoard board = position(false, 0, 0,
				"..kr...Q", "........", ".K......", "........", "........", "........", "........", "........");
		// Snapshot of squares and hash taken before the three refused moves.
		int[] squares = board.getBoard();
		int hash = board.zobrist.getHash();
		assertFalse(board.makeMoveIfLegal(move("d8", "d6")));
		assertFalse(board.makeMoveIfLegal(move("d8", "e7")));
		assertFalse(board.makeMoveIfLegal(move("c8", "b7")));
		assertArrayEquals(squares, board.getBoard());
		assertEquals(hash, board.zobrist.getHash());
		assertFalse(board.whiteToMove);
		// Queen 900 plus king 5000 against king 5000 and rook 500 gives 400.
		assertEquals(400, board.materialBalance);
		// A pinned piece may still move along the pin line, here to take the pinning queen.
		assertTrue(board.makeMoveIfLegal(move("d8", "h8")));
	}

	@Test
	public void repetitionCountsFollowTheGameLine() {
		ChessBoard board = new ChessBoard();
		assertEquals(1, board.currentState().repetitionCount());
		String[] line = { "g1", "f3", "g8", "f6", "f3", "g1", "f6", "g8" };
		for (int i = 0; i < line.length; i += 2) {
			assertTrue(board.makeMoveIfLegal(move(line[i], line[i + 1])));
			board.popEnPassant();
		}
		// The start position has now stood twice: at the start and after both knights return.
		assertEquals(2, board.currentState().repetitionCount());
		// visits made and taken back by a search leave the counts as they were
		perft(board, 4);
		assertEquals(2, board.currentState().repetitionCount());
		board.reset();
		assertEquals(1, board.currentState().repetitionCount());
	}
}
