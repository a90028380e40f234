/*
 * Reorders a move stream for a given ply. Moves found in the transposition table are pushed to the
 * front, and the rest of the read moves are sorted by score. Moves left unread are passed through
 * afterwards in their original order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class MoveSorter
{

    public TranspositionTable table;

    public MoveSorter(int depth, int width) {
        table = new TranspositionTable(depth, width);
    }

    public final Enumeration orderMoves(Enumeration moves, int ply) {
        Vector newList = new Vector();
        Move move;
        int size = table.getSlots();
        int count;
        int soughtValue;
        int index;
        int tempKey;
        // Reading stops once size table hits have been counted or the input ends; count grows only
        // on hits.
        for (count = 0; count < size && moves.hasMoreElements(); ) {
            move = (Move)moves.nextElement();
            tempKey = move.getScore();
            soughtValue = table.indexOf(move, ply);
            if (soughtValue != -1) {
                // move is in table - make sure it is tried
                ++count;
                // A hit gets key 10000, so it ranks above any stored move whose score is below
                // that.
                tempKey = 10000;
            }
            if (newList.size() == 0) {
                newList.addElement(move);
                continue;
            }
            // Walks from the tail while the new key beats each stored move's own score (not the
            // key it was placed with), then inserts just after the first one that scores at least
            // as much. Ties keep arrival order. For example, with stored scores 50 and 20, a key
            // of 30 beats 20, fails against 50, and is inserted at index 1, giving 50, 30, 20.
            for (index = newList.size() - 1; index >= 0; --index) {
                if (tempKey > ((Move)newList.elementAt(index)).getScore()) {
                    if (index == 0) {
                        newList.insertElementAt(move, 0);
                        break;
                    }
                    // else
                    continue;
                }
                // else
                newList.insertElementAt(move, index + 1);
                break;
            }
        }
        return new ChainedEnumeration(this, newList, moves);
    }

    public final TranspositionTable getTable() {
        return table;
    }

}
