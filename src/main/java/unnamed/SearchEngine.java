package unnamed;

import java.util.Enumeration;

/**
 * Iterative deepening alpha-beta in negamax form, with an aspiration window, a check extension and
 * a capture-only quiescence search. It runs on the caller's thread; stopSearch is meant for
 * another thread.
 */
public class SearchEngine
{

    /**
     * A mate scores MATE_SCORE - ply and a draw DRAW_SCORE - ply. MAX_SCORE + 2345 lies outside
     * every real score and marks a skipped move.
     */
    static final int MAX_SCORE = 10000;
    static final int MATE_SCORE = 9900;
    static final int DRAW_SCORE = 5000;
    static final int ASPIRATION_DELTA = 50;

    // must be volatile, as accessed from multiple threads
    public volatile boolean aborted;
    public volatile boolean timedOut;
    public volatile boolean idle;
    public volatile boolean stopped;

    public int timeLimit;
    public int depthSetting;
    public int maxDepth;
    public int quiescenceLimit;
    public int level;

    public Board board;
    public Evaluator evaluator;
    public MoveSorter moveTable;

    public int depth;
    public int ply;
    public Move bestMove;



    public SearchEngine(Board board) {
        this.board = board;
        evaluator = new Evaluator(board);
        idle = true;
        setLevel(2);
    }

    /**
     * idle is set under the lock before notifyAll so a waiting stopSearch wakes. Returns null if
     * stopSearch was called during the run.
     */
    public final SearchResult findBestMove() {
        SearchResult result;
        aborted = false;
        timedOut = false;
        stopped = false;
        idle = false;
        SearchTimer timer = new SearchTimer(this);
        timer.start();
        result = searchIterative();
        timer.release();
        synchronized (this) {
            idle = true;
            notifyAll();
        }
        // true if stopSearch() was called
        if (stopped)
            return null;
        else
            return result;
    }

    /**
     * Returns at once when no search is running. Called on the search thread itself, it would wait
     * forever, since idle is only set by that thread.
     */
    public final void stopSearch() {
        // abort the search and wait until it has returned
        stopped = true;
        aborted = true;
        synchronized (this) {
            while (! idle) {
                try { wait(); }
                catch (InterruptedException e) {}
            }
        }
    }

    /**
     * Unknown levels fall back to the level 2 values and are recorded as 2. timeLimit is in
     * seconds.
     */
    public final synchronized void setLevel(int newLevel) {
        // switch search parameters according to level given
        switch (newLevel) {
            case 1:
                timeLimit = 15;
                depthSetting = 1;
                quiescenceLimit = 1;
                break;
            case 2:
                timeLimit = 30;
                depthSetting = 1;
                quiescenceLimit = 10;
                break;
            case 3:
                timeLimit = 60;
                depthSetting = 2;
                quiescenceLimit = 10;
                break;
            case 4:
                timeLimit = 300;
                depthSetting = 3;
                quiescenceLimit = 10;
                break;
            default:
                newLevel = 2;
                timeLimit = 30;
                depthSetting = 1;
                quiescenceLimit = 10;
                break;
        }
        level = newLevel;
    }

    public final int getLevel() {
        return level;
    }

    /**
     * The search runs one priority step below the calling thread, which gets its priority back
     * when the search ends.
     */
    private final SearchResult searchIterative() {
        int priority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(priority - 1);
        SearchResult result;
        bestMove = null;
        Move currentBest = null;
        ply = 0;
        int bestScore = 0;
        int tempScore = 0;
        int delta = ASPIRATION_DELTA;

        maxDepth = depthSetting;
        // A fresh sorter per search, so cutoff moves are not carried from one search to the next.
        moveTable = new MoveSorter(20, 2);

        evaluator.reset();

        // step thru search depths
        for (depth = 1; depth <= maxDepth; ++depth) {
            // The window is centred on the last completed score, so depth 1 starts with -50 to 50.
            // If the previous score was 120 and the result is 170 or more, depth is searched again
            // with the full -10000 to 10000 window.
            bestScore = alphaBeta(depth, bestScore - delta, bestScore + delta);
            // did search go outside current aspiration window?
            if ((bestScore <= tempScore - delta) || (bestScore >= tempScore + delta)) {
                bestScore = alphaBeta(depth, -MAX_SCORE, MAX_SCORE);
            }

            // An aborted iteration is discarded; the score and move from the last completed depth
            // are kept. The timer sets timedOut only at depth 1, so that iteration finishes before
            // the loop stops.
            if (! aborted) {
                tempScore = bestScore;
                currentBest = bestMove;
                if (timedOut)
                    break;
            }
        }

        // set outcome code according to final score
        if (tempScore == -(MATE_SCORE - 1))
            // side to move is mated
            result = new SearchResult(null, 1);
        else if (tempScore == MATE_SCORE - 2)
            // move found gives mate
            result = new SearchResult(currentBest, 2);
        else if (Math.abs(tempScore) == DRAW_SCORE - 1)
            result = new SearchResult(null, 3);
        else if (Math.abs(tempScore) == DRAW_SCORE - 2)
            result = new SearchResult(currentBest, 3);
        else
            result = new SearchResult(currentBest, 0);
        Thread.currentThread().setPriority(priority);
        return result;
    }

    /**
     * ply is raised on entry and lowered on every return path, so it stays equal to the distance
     * from the root.
     */
    private final int alphaBeta(int length, int alpha, int beta) {
        ++ply;

        int bestScore = -MAX_SCORE;

        Enumeration moves;
        int score; // score for _this_ move
        Move move;
        boolean hasLegalMove = false;  // used to detect mate

        if (aborted) {
            --ply;
            return bestScore;
        }

        boolean inCheck = false;
        if (board.isInCheck(board.whiteToMove))
            inCheck = true;
        // extend search when in check, near the root only
        if (inCheck) {
            // Extends only while ply + length - 1 < 4. For example, ply 2 with length 1 extends to
            // 2, but ply 4 does not.
            if (((ply + length - 1) < 4))
                ++length;
        }
        if (length == 0) {
            // at the horizon, continue with captures only
            int result = quiescence(length, alpha, beta);
            --ply;
            return result;
        }

        // The loop ends once bestScore reaches beta. alpha is raised to the best score so far
        // before each child is searched.
        moves = moveTable.orderMoves(board.generateMoves(), ply);
        while (moves.hasMoreElements() &&
               (bestScore < beta)) {

            if (bestScore > alpha) alpha = bestScore;

            move = (Move)moves.nextElement();

            // The caller negates this to -(MAX_SCORE + 2345) and skips the move. The remaining
            // moves at this node are not searched.
            if (! board.makeMove(move)) {
                // signals a failed move; the caller skips it
                --ply;
                return MAX_SCORE + 2345;
            }

            // when in check, a move that leaves the king in check is skipped
            if ((inCheck) && (board.isInCheck(! board.whiteToMove)))
                score = -(MAX_SCORE + 2345);
            else {
                score = -alphaBeta(length - 1, -beta, -alpha);
            }

            board.unmakeMove(move);

            // skipped move
            if (score == -(MAX_SCORE + 2345))
                continue;

            hasLegalMove = true;

            if (score > bestScore) {
                bestScore = score;
                // Only the root records the move to play.
                if (ply == 1)
                    bestMove = move;
            }

            // Cutoff moves are stored by ply, so orderMoves tries them first at the same ply.
            if (score >= beta) {
                moveTable.getTable().store(move, ply);
            }

        }
        // no legal move: mate if king in check, else stalemate
        if (! hasLegalMove) {
            // The mate score depends on ply, so a shorter mate scores further from zero than a
            // longer one. For a stalemate, the sign follows evaluator.evaluate().
            if (inCheck) {
                bestScore = -(MATE_SCORE - ply);
            }
            else if (evaluator.evaluate() > 0)
                bestScore = -(DRAW_SCORE - ply);
            else
                bestScore = (DRAW_SCORE - ply);
        }
        --ply;
        return bestScore;
    }

    /**
     * length keeps falling below zero here. The search stops when length equals -quiescenceLimit;
     * with limit 1, only one level of captures is tried.
     */
    private final int quiescence(int length, int alpha, int beta) {
        // Quiescence is set only to search capture moves
        ++ply;

        // stand pat on the static evaluation
        int score = evaluator.evaluate();
        int bestScore = score;
        boolean hasLegalMove = false;

        if (bestScore >= beta) {
            --ply;
            return score;
        }
        
        if (length == - quiescenceLimit) {
            --ply;
            return score;
        }
           
        Enumeration moves = moveTable.orderMoves(board.generateCaptures(), ply);
        Move move;
        while (moves.hasMoreElements() &&
                (bestScore < beta)) {
            if (bestScore > alpha) alpha = bestScore;

            move = (Move)moves.nextElement();
            if (! board.makeMove(move)) {
                --ply;
                return MAX_SCORE + 2345;
            }
            // The first capture gets the full window. Later ones get a null window first, and a
            // full search only when the score lands strictly between alpha and beta.
            if (! hasLegalMove) {
                score = -quiescence(length - 1, -beta, -alpha);
            }
            else {
                // null window first, full window again if the score falls inside
                score = -quiescence(length - 1, -alpha - 1, -alpha);

                if ((score > alpha) && (score < beta))
                    score = -quiescence(length - 1, -beta, -alpha);
            }
            board.unmakeMove(move);

            // skipped move
            if (score == -(MAX_SCORE + 2345))
                continue;

            hasLegalMove = true;

            if (score > bestScore) {
                bestScore = score;
            }

            if (score >= beta)  {
                moveTable.getTable().store(move, ply);
            }
        }

        --ply;
        return bestScore;
    }

}
