package unnamed;

import java.util.Enumeration;

/**
 * Yields moves by piece type: pawns, knights, bishops, rooks, queens, then king. Pawn moves are
 * included only when the side to move has a non-zero checkers value; otherwise the chain starts at
 * knights.
 */
public class MoveEnumerator implements Enumeration
{

    public Enumeration current;
    public boolean firstPending;
    public boolean secondPending;
    public boolean thirdPending;
    public boolean fourthPending;
    public boolean fifthPending;

    public final Board board;

    public MoveEnumerator(Board board) {
        this.board = board;

        int checkers;
        if (board.whiteToMove)
            checkers = board.whiteCheckers;
        else
            checkers = board.blackCheckers;
        if (checkers != 0) {
            current = Board.pawnMoves(board);
            firstPending = true;
        }
        else {
            current = Board.knightMoves(board);
            firstPending = false;
        }

        secondPending = true;
        thirdPending = true;
        fourthPending = true;
        fifthPending = true;
    }

    /**
     * Each flag fires once. The recursion skips empty sources and is at most five levels deep.
     */
    public final boolean hasMoreElements() {
        if (current.hasMoreElements())
            return true;
        if (firstPending) {
            firstPending = false;
            current = Board.knightMoves(board);
            return hasMoreElements();
        }
        if (secondPending) {
            secondPending = false;
            current = Board.bishopMoves(board);
            return hasMoreElements();
        }
        if (thirdPending) {
            thirdPending = false;
            current = Board.rookMoves(board);
            return hasMoreElements();
        }
        if (fourthPending) {
            fourthPending = false;
            current = Board.queenMoves(board);
            return hasMoreElements();
        }
        if (fifthPending) {
            fifthPending = false;
            current = Board.kingMoves(board);
            return hasMoreElements();
        }
        else
            return false;
    }

    /**
     * Call only after hasMoreElements returned true; that is where the next source is picked.
     */
    public final Object nextElement() {
        return current.nextElement();
    }
    
}
