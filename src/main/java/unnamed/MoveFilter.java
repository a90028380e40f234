package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Orders moves so table hits come first, before the unread moves.
 */
public class MoveFilter {
	public TranspositionTable table;
	
	public MoveFilter(int plies, int ways) {
		table = new TranspositionTable(plies, ways);
	}
	
	/**
	 * Reads moves until as many table hits as the table's ways are found or input runs out;
	 * remaining moves go to ChainedEnumeration unsorted.
	 */
	public final Enumeration orderMoves(Enumeration moves, int ply) {
		Vector filteredMoves = new Vector();
		int topMoves = table.getWays();
		int topMoveCount = 0;
		
		while (topMoveCount < topMoves && moves.hasMoreElements()) {
			Move currentMove = (Move) moves.nextElement();
			int score = currentMove.score();
			
			if (table.findEntry(currentMove, ply) != -1) {
				topMoveCount++;
				// A table hit is ranked at 10000, above other scores, but only for this insertion.
				score = 10000;
			}
			
			if (filteredMoves.size() == 0) {
				// no need to sort the move (no moves)
				filteredMoves.addElement(currentMove);
			} else {
				// Insertion sort, highest first; a move with an equal score goes after existing
				// ones.
				for (int x = (filteredMoves.size() - 1); x >= 0; x--) {
					if (score <= ((Move) filteredMoves.elementAt(x)).score()) {
						filteredMoves.insertElementAt(currentMove, x + 1);
						break;
					} else {
						if (x == 0) {
							filteredMoves.insertElementAt(currentMove, 0);
						}
					}
				}
			}
		}
		
		return new ChainedEnumeration(this, filteredMoves, moves);
	}
	
	public final TranspositionTable getTable() {
		return table;
	}
}
