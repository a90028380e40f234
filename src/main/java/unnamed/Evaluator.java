package unnamed;

/**
 * Scores a position for the side to move, as the negamax search needs: the material balance plus
 * small positional terms (centre, development, castling), far below the draw and mate bands that
 * ChessSearch reads from its scores.
 */
public final class Evaluator
{

    // d4, e4, d5, e5, and the 16 squares from c3 to f6 (square 0 is the highest bit)
    public static final long CENTRE = 0x0000001818000000L;
    public static final long WIDE_CENTRE = 0x00003C3C3C3C0000L;
    public static final long WHITE_BACK_RANK = 0x00000000000000FFL;
    public static final long BLACK_BACK_RANK = 0xFF00000000000000L;

    public ChessBoard board;

    // with no queens left the king belongs in the centre rather than behind its castle
    public boolean endgame;

    public Evaluator(ChessBoard board) {
        this.board = board;
    }

    /**
     * Called before each search, on the position searched from.
     */
    public final void reset() {
        endgame = (board.whiteQueens | board.blackQueens) == 0L;
    }

    public final int materialBalance() {
        return board.whiteToMove ? board.materialBalance : -board.materialBalance;
    }

    public final int evaluate() {
        int score = board.materialBalance
                + positional(board.whitePawns | board.whiteKnights, board.whiteBishops | board.whiteKnights,
                        WHITE_BACK_RANK, board.whiteKing, board.whiteCastled)
                - positional(board.blackPawns | board.blackKnights, board.blackBishops | board.blackKnights,
                        BLACK_BACK_RANK, board.blackKing, board.blackCastled);
        return board.whiteToMove ? score : -score;
    }

    private final int positional(long centrePieces, long minors, long backRank, long king,
            boolean castled) {
        int score = 10 * count(centrePieces & CENTRE) + 5 * count(centrePieces & WIDE_CENTRE);
        if (endgame) {
            return score + 20 * count(king & WIDE_CENTRE);
        }
        score -= 10 * count(minors & backRank);
        return castled ? score + 25 : score;
    }

    private static int count(long bits) {
        int n = 0;
        while (bits != 0L) {
            bits &= bits - 1L;
            n++;
        }
        return n;
    }
}
