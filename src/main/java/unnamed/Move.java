/*
 * Holds one move: its source and target squares, the piece captured, any promotion, en passant and
 * castle-right bookkeeping, plus a score and a separate sort key. Each constructor fills a
 * different subset of these, and fields it skips keep Java's defaults of 0 or false.
 */
package unnamed;

/**
 * equals compares only the from and to squares. Capture, promotion and flags are ignored.
 */
public class Move
{

    public int fromSquare;
    public int toSquare;
    public int captured;
    public int promotion;
    public boolean enPassant;

    // castle rights the mover gives up, and the opponent's right taken with its rook
    public int rightsLost;
    /**
     * Set only through setCastleFlag and read back through castleRightsRegained.
     */
    public int castleFlag;

    /**
     * MoveFilter orders moves by this value.
     */
    public int score; // score for static evaluation

    /**
     * Starts at 0 and no constructor sets it; it is separate from score.
     */
    public int sortKey = 0;

    /**
     * Promotion moves; enPassant and rightsLost stay false and 0.
     */
    public Move(int fromSquare, int toSquare, int captured, int promotion, int score) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.promotion = promotion;
        this.score = score;
        this.captured = captured;
    }    

    public Move(int fromSquare, int toSquare, int captured, int score) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.captured = captured;
        this.score = score;
        this.promotion = 0;
    }

    /**
     * For moves with en passant or castle-right effects; promotion is forced to 0.
     */
    public Move(int fromSquare, int toSquare, int captured, boolean enPassant, int rightsLost, int score) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.captured = captured;
        this.enPassant = enPassant;
        this.rightsLost = rightsLost;
        this.score = score;
        this.promotion = 0;
    }   

    /**
     * A bare move with no capture and a fixed score of -10000.
     */
    public Move(int fromSquare, int toSquare) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.promotion = 0;
        this.captured = 0;
        this.score = -10000;
    }

    public final int from() {
        return fromSquare;
    }

    public final int to() {
        return toSquare;
    }

    public final int promotion() {
        return promotion;
    }

    public final int captured() {
        return captured;
    }

    public final int score() {
        return score;
    }

    public final boolean isEnPassant() {
        return enPassant;
    }

    public final int rightsLost() {
        return rightsLost;
    }

    public final void setCastleFlag(int flag) {
        castleFlag = flag;
    }

    public final int castleRightsRegained() {
        return castleFlag;
    }

    public final int getSortKey() {
        return sortKey;
    }

    public final void setSortKey(int key) {
        sortKey = key;
    }

    /**
     * Two moves with the same squares but a different promotion piece compare equal, so a lookup
     * by equals cannot tell such promotions apart.
     */
    public final boolean equals(Object object) {
        if (! (object instanceof Move)) return false;
        Move comparison = (Move)object;
        if ((comparison.from() == this.fromSquare) &&
            (comparison.to() == this.toSquare) )
            return true;
        else
            return false;
    }
}
