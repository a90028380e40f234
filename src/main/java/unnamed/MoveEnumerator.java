/*
 * Chains the board's quiet-move lists lazily. Each boolean marks a list not yet fetched, and
 * hasMoreElements moves to the next list only when the current one is empty, recursing until it
 * finds a non-empty list or reaches the end.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Yields quiet moves: castling, pawn pushes, knights, bishops and queens, rooks and queens, then
 * king. Castling moves are included only when the side to move has castle rights left; otherwise
 * the chain starts at the pawn pushes.
 */
public class MoveEnumerator implements Enumeration
{

    public Enumeration current;
    public boolean firstPending;
    public boolean secondPending;
    public boolean thirdPending;
    public boolean fourthPending;
    public boolean fifthPending;

    public final ChessBoard board;

    public MoveEnumerator(ChessBoard board) {
        this.board = board;

        // The castle rights of the side to move choose the first list. When they are 0, the pawn
        // pushes are fetched here and firstPending is false, so they are not fetched a second
        // time.
        int castleRights;
        if (board.whiteToMove)
            castleRights = board.whiteCastleRights;
        else
            castleRights = board.blackCastleRights;
        if (castleRights != 0) {
            current = ChessBoard.listCastlingMoves(board);
            firstPending = true;
        }
        else {
            current = ChessBoard.listPawnPushes(board);
            firstPending = false;
        }

        // These later stages start pending whether or not castling was included.
        secondPending = true;
        thirdPending = true;
        fourthPending = true;
        fifthPending = true;
    }

    public final boolean hasMoreElements() {
        if (current.hasMoreElements())
            return true;
        // Flags are checked in a fixed order and each is cleared before its list is fetched. The
        // recursive call skips empty lists, so with no knight moves the same call goes straight on
        // to the bishop list.
        if (firstPending) {
            firstPending = false;
            current = ChessBoard.listPawnPushes(board);
            return hasMoreElements();
        }
        if (secondPending) {
            secondPending = false;
            current = ChessBoard.listQuietKnightMoves(board);
            return hasMoreElements();
        }
        if (thirdPending) {
            thirdPending = false;
            current = ChessBoard.listQuietBishopMoves(board);
            return hasMoreElements();
        }
        if (fourthPending) {
            fourthPending = false;
            current = ChessBoard.listQuietRookMoves(board);
            return hasMoreElements();
        }
        if (fifthPending) {
            fifthPending = false;
            current = ChessBoard.listQuietKingMoves(board);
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
