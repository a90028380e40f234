package unnamed;

public class SearchResult
{

    // outcome of the search
    // 0 - game continues
    // 1 - side to move is mated
    // 2 - move given mates
    // 3 - draw
    public int outcome;

    // move is null when the side to move has no move
    public Move move;

    /**
     * Outcome 1 always has a null move. Outcome 3 has a null move when the side to move is
     * stalemated, and a move when the draw follows that move.
     */
    public SearchResult(Move move, int outcome) {
        this.move = move;
        this.outcome = outcome;
    }

    public final int getOutcome() {
        return outcome;
    }

    public final Move getMove() {
        return move;
    }

}
