/*
 * Chains the board's capture lists behind one Enumeration. Promotions are fetched when the
 * enumerator is built, and each later list is requested from hasMoreElements under one boolean per
 * stage.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Yields captures in the order promotions, pawn and en passant captures, knights, bishops and
 * queens, rooks and queens, kings. Each group is fetched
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

    public final ChessBoard board;

    public PieceEnumerator(ChessBoard board) {
        this.board = board;
        // The five flags stand for the five lists still to come after promotions.
        current = ChessBoard.listPromotions(board);
        firstPending = true;
        secondPending = true;
        thirdPending = true;
        fourthPending = true;
        fifthPending = true;
    }

    public final boolean hasMoreElements() {
        if (current.hasMoreElements())
            return true;
        // Each branch clears its flag before fetching, then recurses so an empty list is skipped
        // at once. With no pawn captures, for example, the same call goes on to knight moves.
        if (firstPending) {
            firstPending = false;
            current = ChessBoard.listPawnCaptures(board);
            return hasMoreElements();
        }
        if (secondPending) {
            secondPending = false;
            current = ChessBoard.listKnightMoves(board);
            return hasMoreElements();
        }
        if (thirdPending) {
            thirdPending = false;
            current = ChessBoard.listBishopMoves(board);
            return hasMoreElements();
        }
        if (fourthPending) {
            fourthPending = false;
            current = ChessBoard.listRookMoves(board);
            return hasMoreElements();
        }
        // After the king list, every flag is false and false is returned from then on.
        if (fifthPending) {
            fifthPending = false;
            current = ChessBoard.listKingMoves(board);
            return hasMoreElements();
        }
        else
            return false;
    }

    /**
     * Reads only the current list, so each call must follow a true hasMoreElements.
     */
    public final Object nextElement() {
        return current.nextElement();
    }
    
}
