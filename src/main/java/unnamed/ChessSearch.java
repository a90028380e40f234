/*
 * Searches the game tree for the side to move on the shared ChessBoard using iterative deepening,
 * aspiration windows, negamax alpha-beta and a quiescence search over the moves from
 * generateCaptures(), then maps the final score to a SearchResult code. findBestMove runs the
 * search on the calling thread while a SearchTimer is started with this object. stopSearch, called
 * from another thread, sets the abort flags and blocks until findBestMove marks searchDone.
 * setLevel fixes the iteration depth and quiescence limit. ply is 1 at the root and grows by one
 * per nested call; both search methods decrement it before every return.
 */
package unnamed;

import java.util.Enumeration;

public class ChessSearch {
    public ChessBoard board;

    public int depth;
    public int quiesceLimit;
    public Evaluator evaluator;
    public MoveFilter moveCache;
    public int maxWork;
    public int ply;
    public int maxDepth;
    public int currentDepth;
    public Move bestMove;
    public volatile boolean stopping;
    public volatile boolean stopRequested;
    public volatile boolean aborted;
    public volatile boolean searchDone;
    public int level;

    public ChessSearch(ChessBoard chessBoard) {
        this.board = chessBoard;
        this.evaluator = new Evaluator(chessBoard);
        // Starts true so that stopSearch returns at once when no search is running.
        this.searchDone = true;
        setLevel(2);
    }

    /**
     * All four flags are cleared before the timer starts, so a stop left over from an earlier
     * search cannot end this one.
     */
    public final SearchResult findBestMove() {
        this.stopRequested = false;
        this.stopping = false;
        this.aborted = false;
        this.searchDone = false;
        SearchTimer monitor = new SearchTimer(this);
        monitor.start();
        SearchResult result = searchRoot();
        monitor.release();
        // searchDone is set and waiters are woken under this object's lock, so a stopSearch
        // blocked in wait() resumes only after the whole search has unwound.
        synchronized (this) {
            this.searchDone = true;
            notifyAll();
        }
        if (this.aborted) {
            return null;
        }
        return result;
    }

    /**
     * aborted is set first so findBestMove returns null, then the caller waits until searchDone;
     * calling this from the searching thread itself would block that thread for good.
     */
    public final void stopSearch() {
        this.aborted = true;
        this.stopRequested = true;
        synchronized (this) {
            while (!this.searchDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Levels 1 to 4 set the work budget, the nominal depth and the quiescence limit; any other
     * value is treated as level 2 and stored as 2, so getLevel only ever returns 1 to 4.
     */
    public final synchronized void setLevel(int level) {
        switch (level) {
            case 1:
                this.maxWork = 20;
                this.depth = 1;
                this.quiesceLimit = 1;
                break;
            case 2:
                this.maxWork = 40;
                this.depth = 1;
                this.quiesceLimit = 8;
                break;
            case 3:
                this.maxWork = 100;
                this.depth = 2;
                this.quiesceLimit = 5;
                break;
            case 4:
                this.maxWork = 300;
                this.depth = 3;
                this.quiesceLimit = 5;
                break;
            default:
                level = 2;
                this.maxWork = 40;
                this.depth = 1;
                this.quiesceLimit = 8;
                break;
        }
        this.level = level;
    }

    public final synchronized int getLevel() {
        return this.level;
    }

    private final SearchResult searchRoot() {
        // Lowers this thread's priority by one so the user interface stays responsive while
        // thinking; it is restored before the result is returned.
        int priority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(priority - 1);
        this.bestMove = null;
        Move bestMoveRoot = null;
        this.ply = 0;
        // The depth bound is copied once per search, whereas quiesce reads quiesceLimit on every
        // call.
        this.maxDepth = this.depth;
        // A new move-ordering table for each search, so cutoff moves recorded for one position do
        // not steer the next search.
        this.moveCache = new MoveFilter(20, 2);
        this.evaluator.reset();
        int bestScore = 0;
        int lastScore = 0;
        // Each iteration first searches bestScore plus or minus 50; with a previous score of 30
        // the window is (-20, 80), and a result of 80 or more, or -20 or less, triggers a
        // full-width re-search.
        int window = 50;
        this.currentDepth = 1;
        while (this.currentDepth <= this.maxDepth) {
            bestScore = alphaBeta(this.currentDepth, bestScore - window, bestScore + window);
            if (bestScore <= lastScore - window || bestScore >= lastScore + window) {
                bestScore = alphaBeta(this.currentDepth, -10000, 10000);
            }
            // A stopped iteration is built from -10000 returns of cut-short nodes, so its score
            // and move are dropped and the last completed iteration stands; when stopping is set,
            // the loop ends right after a completed iteration.
            if (!this.stopRequested) {
                lastScore = bestScore;
                bestMoveRoot = this.bestMove;
                if (this.stopping) {
                    break;
                }
            }
            this.currentDepth++;
        }
        SearchResult searchResult;
        // Codes from the root's view at ply 1: -9899 (9900 - 1) means the side to move is mated
        // now, 9898 means the chosen move mates at ply 2, 4999 is stalemate now, 4998 stalemate
        // after the move, 6999 a threefold repetition after the move, each checked by absolute
        // value except the mate codes; anything else gives code 0.
        if (lastScore == -9899) {
            searchResult = new SearchResult(null, 1);
        } else if (lastScore == 9898) {
            searchResult = new SearchResult(bestMoveRoot, 2);
        } else if (Math.abs(lastScore) == 4999) {
            searchResult = new SearchResult(null, 3);
        } else if (Math.abs(lastScore) == 4998) {
            searchResult = new SearchResult(bestMoveRoot, 3);
        } else if (Math.abs(lastScore) == 6999) {
            searchResult = new SearchResult(bestMoveRoot, 4);
        } else {
            searchResult = new SearchResult(bestMoveRoot, 0);
        }

        Thread.currentThread().setPriority(priority);
        return searchResult;
    }

    /**
     * Fail-soft negamax: best may end outside (alpha, beta), and each child score is negated with
     * the window swapped and narrowed.
     */
    private final int alphaBeta(int searchDepth, int alpha, int beta) {
        this.ply++;
        int best = -10000;
        // Once stopRequested is set every node returns -10000 immediately, which unwinds the tree
        // quickly.
        if (this.stopRequested) {
            this.ply--;
            return best;
        }
        boolean hasLegalMove = false;
        boolean isInCheck = false;
        if (this.board.isKingInCheck(this.board.whiteToMove)) {
            isInCheck = true;
            // extend the search when in check close to the root
            if (this.ply + searchDepth - 1 < 4) {
                searchDepth++;
            }
        }
        // At zero remaining depth quiesce takes over with searchDepth 0 and counts down into
        // negative depths.
        if (searchDepth == 0) {
            int score = quiesce(searchDepth, alpha, beta);
            this.ply--;
            return score;
        }
        Enumeration moves = this.moveCache.orderMoves(this.board.generateMoves(), this.ply);
        // The best < beta test ends the loop at a beta cutoff, and alpha is raised to the best
        // score so far before each move.
        while (moves.hasMoreElements() && best < beta) {
            if (best > alpha) {
                alpha = best;
            }
            Move move = (Move) moves.nextElement();
            // If makeMove returns false this node returns 12345; the parent negates it to -12345
            // and skips its own move as illegal.
            if (!this.board.makeMove(move)) {
                this.ply--;
                return 12345;
            }
            int score;
            // Legality is rechecked here only when the mover started in check; -12345 makes the
            // move count neither as legal nor for best.
            if (isInCheck && this.board.isKingInCheck(!this.board.whiteToMove)) {
                // the move leaves the own king in check
                score = -12345;
            } else if (this.board.currentState().repetitionCount() >= 3) {
                // A repetition scores 7000 minus ply, so one nearer the root weighs more; its sign
                // follows materialBalance().
                if (this.evaluator.materialBalance() < 0) {
                    score = -(7000 - this.ply);
                } else {
                    score = 7000 - this.ply;
                }
            } else {
                score = -alphaBeta(searchDepth - 1, -beta, -alpha);
            }
            this.board.unmakeMove(move);
            if (score == -12345) {
                continue;
            }
            hasLegalMove = true;
            if (score > best) {
                best = score;
                // Only root moves are recorded, and only on a strict improvement, so the first of
                // equally scored moves is kept.
                if (this.ply == 1) {
                    this.bestMove = move;
                }
            }
            // Cutoff moves are stored under the current ply so orderMoves can try them earlier at
            // that ply.
            if (score >= beta) {
                this.moveCache.getTable().store(move, this.ply);
            }
        }
        // Without a legal move a checked side scores -(9900 - ply), so a nearer mate is further
        // from zero; otherwise stalemate scores 5000 - ply, negated when materialBalance() is
        // positive.
        if (!hasLegalMove) {
            if (isInCheck) {
                best = -(9900 - this.ply);
            } else if (this.evaluator.materialBalance() > 0) {
                best = -(5000 - this.ply);
            } else {
                best = 5000 - this.ply;
            }
        }
        this.ply--;
        return best;
    }

    /**
     * Quiescence search: stand-pat evaluation, then only the moves from generateCaptures(),
     * bounded by quiesceLimit plies below zero, or by -2 once stopping is set.
     */
    private final int quiesce(int searchDepth, int alpha, int beta) {
        // Stand-pat: the static evaluation is the starting score and is returned at once when it
        // already reaches beta.
        this.ply++;
        int evaluate = this.evaluator.evaluate();
        boolean searched = false;
        if (evaluate >= beta) {
            this.ply--;
            return evaluate;
        } else if (searchDepth <= (-this.quiesceLimit) || (this.stopping && searchDepth < -2)) {
            this.ply--;
            return evaluate;
        } else {
            int eval;
            for (Enumeration moves = this.moveCache.orderMoves(this.board.generateCaptures(), this.ply); moves.hasMoreElements() && evaluate < beta; ) {
                if (evaluate > alpha) {
                    alpha = evaluate;
                }
                Move move = (Move) moves.nextElement();
                if (!this.board.makeMove(move)) {
                    this.ply--;
                    return 12345;
                }
                // searched turns true only after a capture that proved legal, so a skipped illegal
                // capture does not switch the next one to the null window.
                if (!searched) {
                    eval = -quiesce(searchDepth - 1, -beta, -alpha);
                } else {
                    // null-window search, repeated with the full window if it lands inside
                    eval = -quiesce(searchDepth - 1, (-alpha) - 1, -alpha);
                    if (eval > alpha && eval < beta) {
                        eval = -quiesce(searchDepth - 1, -beta, -alpha);
                    }
                }
                this.board.unmakeMove(move);
                if (eval == -12345) {
                    continue;
                }
                searched = true;
                if (eval > evaluate) {
                    evaluate = eval;
                }
                if (eval >= beta) {
                    this.moveCache.getTable().store(move, this.ply);
                }
            }
            this.ply--;
            return evaluate;
        }
    }
}
