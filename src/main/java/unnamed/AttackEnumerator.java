/*
 * Walks a board's moves in two phases: first what generateCaptures returns, then, once that runs
 * dry, what generateQuietMoves returns.
 */
package unnamed;

import java.util.Enumeration;

public class AttackEnumerator implements Enumeration
{

    public Enumeration current;
    /**
     * pending stays true until the switch to quiet moves, so that list is fetched at most once.
     */
    public boolean pending;

    public final ChessBoard board;

    public AttackEnumerator(ChessBoard board) {
        this.board = board;
        current = board.generateCaptures();
        pending = true;
    }

    public final boolean hasMoreElements() {
        if (current.hasMoreElements())
            return true;
        if (pending) {
            pending = false;
            current = board.generateQuietMoves();
            return hasMoreElements();
        }
        else
            return false;
    }

    /**
     * Reads only the current source and never switches, so each call must follow a true
     * hasMoreElements.
     */
    public final Object nextElement() {
        return current.nextElement();
    }
    
}
