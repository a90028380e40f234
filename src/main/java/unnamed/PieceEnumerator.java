package unnamed;

import java.util.Enumeration;

/**
 * Yields pieces in the order pawns, knights, bishops, rooks, queens, kings. Each group is fetched
 * only when the one before it is used up.
 */
public class PieceEnumerator implements Enumeration
{

    public Enumeration current;
    public boolean firstPending;
    public boolean secondPending;
    public boolean thirdPending;
    public boolean fourthPending;
    public boolean fifthPending;

    public final Board board;

    public PieceEnumerator(Board board) {
        this.board = board;
        current = Board.pawns(board);
        firstPending = true;
        secondPending = true;
        thirdPending = true;
        fourthPending = true;
        fifthPending = true;
    }

    /**
     * Each flag fires once. The recursion skips empty groups and is at most five levels deep.
     */
    public final boolean hasMoreElements() {
        if (current.hasMoreElements())
            return true;
        if (firstPending) {
            firstPending = false;
            current = Board.knights(board);
            return hasMoreElements();
        }
        if (secondPending) {
            secondPending = false;
            current = Board.bishops(board);
            return hasMoreElements();
        }
        if (thirdPending) {
            thirdPending = false;
            current = Board.rooks(board);
            return hasMoreElements();
        }
        if (fourthPending) {
            fourthPending = false;
            current = Board.queens(board);
            return hasMoreElements();
        }
        if (fifthPending) {
            fifthPending = false;
            current = Board.kings(board);
            return hasMoreElements();
        }
        else
            return false;
    }

    public final Object nextElement() {
        return current.nextElement();
    }
    
}
