package unnamed;

/**
 * equals compares only the from and to squares. Piece, capture and promotion are ignored.
 */
public class Move
{

    public int fromSquare;
    public int toSquare;
    public int piece;
    public int captured;
    public int promotion;

    /**
     * MoveSorter orders moves by this value.
     */
    public int score; // score for static evaluation

    public int sortKey = 0;

    public Move(int fromSquare, int toSquare, int piece, int captured, int promotion, int score) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.piece = piece;
        this.promotion = promotion;
        this.score = score;
        this.captured = 0;
    }    

    public Move(int fromSquare, int toSquare, int piece, int captured, int score) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.piece = piece;
        this.captured = captured;
        this.score = score;
        this.promotion = 0;
    }

    public Move(int fromSquare, int toSquare, int piece, int score) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.piece = piece;
        this.score = score;
        this.promotion = 0;
        this.captured = 0;
    }   

    /**
     * -10000 equals -MAX_SCORE, so orderMoves places such a move after any move with a higher
     * score.
     */
    public Move(int fromSquare, int toSquare) {
        this.fromSquare = fromSquare;
        this.toSquare = toSquare;
        this.piece = 0;
        this.promotion = 0;
        this.captured = 0;
        this.score = -10000;
    }

    public final int getFromSquare() {
        return fromSquare;
    }

    public final int getToSquare() {
        return toSquare;
    }

    public final int getPiece() {
        return piece;
    }

    public final int getPromotion() {
        return promotion;
    }

    public final int getCaptured() {
        return captured;
    }

    public final int getScore() {
        return score;
    }

    public final int getSortKey() {
        return sortKey;
    }

    public final void setSortKey(int key) {
        sortKey = key;
    }

    public final boolean equals(Object object) {
        if (! (object instanceof Move)) return false;
        Move comparison = (Move)object;
        if ((comparison.getFromSquare() == this.fromSquare) &&
            (comparison.getToSquare() == this.toSquare) )
            return true;
        else
            return false;
    }
}
