package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Counts, per position hash, how often the position stands on the game line plus the current
 * search line. makeMove counts the position it reaches and unmakeMove takes that count back, so a
 * count of 3 is a threefold repetition. Positions whose count went back to 0 are dropped once the
 * table holds size entries.
 */
public final class TranspositionCache
{

    public Hashtable entries;
    public int size;

    public TranspositionCache(int size) {
        this.size = size;
        this.entries = new Hashtable(size);
    }

    /**
     * The entry for hash; a position not seen yet gets a new entry with count 0.
     */
    public final Entry get(int hash) {
        Entry entry = (Entry) entries.get(new Integer(hash));
        if (entry == null) {
            entry = put(hash);
        }
        return entry;
    }

    public final Entry put(int hash) {
        if (entries.size() >= size) {
            dropUnused();
        }
        Entry entry = new Entry();
        entries.put(new Integer(hash), entry);
        return entry;
    }

    public final void clear() {
        entries.clear();
    }

    private final void dropUnused() {
        Vector unused = new Vector();
        for (Enumeration keys = entries.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            if (((Entry) entries.get(key)).count() == 0) {
                unused.addElement(key);
            }
        }
        for (int i = 0; i < unused.size(); i++) {
            entries.remove(unused.elementAt(i));
        }
        // a long game line fills the table with live positions: let it grow
        if (entries.size() >= size / 2) {
            size *= 2;
        }
    }

    public static final class Entry
    {
        public int count;

        public final void increment() {
            count++;
        }

        public final void decrement() {
            count--;
        }

        public final int count() {
            return count;
        }

        public final int repetitionCount() {
            return count;
        }
    }
}
