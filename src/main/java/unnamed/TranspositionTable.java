package unnamed;

/**
 * Stores a few moves per ply that recently caused cutoffs, ranked by hit count; ply is 1-based.
 */
public class TranspositionTable {

    public TableEntry[][] entries;
    public int ways;

    /**
     * Constructs new transposition table.
     * @param plies the number of plies to create space for
     * @param ways the number of entries to maintain for each ply
     */
    public TranspositionTable(int plies, int ways) {
	entries = new TableEntry[plies][ways];
	this.ways = ways;
	for(int ply = 0; ply<plies; ply++) {
	    for(int i = 0; i<ways; i++) {
		entries[ply][i] = new TableEntry();
	    }
	}
    }

    /**
     * Tries to find the item in the table, using the entries' equals().
     * @return the index of item in table[ply] or -1 if it can't be found.
     */
    public final int findEntry(Move item, int ply) {
	for(int i = 0; i<ways; i++) {
	    // ply must be 1 or more, since the row used is ply-1.
	    if(entries[ply-1][i].equals(item)) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Stores the item in table[ply]; if it is not there yet, it is put
     * in place of the entry with the lowest hit count.
     */
    public final void store(Move item, int ply) {
	int where;
	if((where = findEntry(item, ply)) != -1) {
	    // Already in table; count the hit
	    entries[ply-1][where].hit();
	    return;
	}

	// Not in table; find spot to insert at
	TableEntry newItem = new TableEntry(item);
	// Picks the entry with the fewest hits, the first on ties; every entry decays during the scan,
	// so old hits fade over time.
	int fewestHits = 10000000;
	int hits;
	where = -1;
	for(int i = 0; i<ways; i++) {
	    if((hits = entries[ply-1][i].getHits()) < fewestHits) {
		where = i;
		fewestHits = hits;
	    }
	    // Every entry decays while searching for the one to replace
	    entries[ply-1][i].decay();
	}

	entries[ply-1][where] = newItem;
    }

    /**
     * @return the number of ways this table uses for every ply
     */
    public final int getWays() {
	return ways;
    }
}
