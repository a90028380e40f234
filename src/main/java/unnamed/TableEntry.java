package unnamed;

/**
 * One slot of the TranspositionTable: a move that caused a cutoff, with a hit count that grows on
 * every new cutoff and decays while the table looks for a slot to replace. An empty slot holds no
 * move and equals nothing.
 */
public class TableEntry
{

    public Move move;
    public int hits;

    public TableEntry() {
        this.move = null;
        this.hits = 0;
    }

    public TableEntry(Move move) {
        this.move = move;
        this.hits = 1;
    }

    /**
     * Compares the stored move with a Move by its from and to squares.
     */
    public final boolean equals(Object object) {
        return move != null && move.equals(object);
    }

    public final void hit() {
        hits++;
    }

    public final int getHits() {
        return hits;
    }

    public final void decay() {
        if (hits > 0) {
            hits--;
        }
    }
}
