package unnamed;

/**
 * Timer thread for one search. It waits maxWork seconds unless release() comes first.
 */
public class SearchTimer extends Thread
{

    public final ChessSearch search;

    // must be volatile, as accesed from 2 threads
    public volatile boolean finished;

    public SearchTimer(ChessSearch search) {
        this.search = search;
        finished = false;
    }

    public final synchronized void release() {
        finished = true;
        notifyAll();
    }

    /**
     * wait() gives up the monitor, so release() can get in. The check before waiting covers a
     * release that happens before run starts. With timeLimit 30, the wait is 30000 ms. An
     * interrupt also ends the wait and raises the flag.
     */
    public final synchronized void run() {
        // run in own thread, set a flag when time's up
        long timeLimit = search.maxWork * 1000;
        if (!finished) {
            try { wait(timeLimit); }
            catch (InterruptedException e) {}
            if (!finished) {
                // at depth 1 let the iteration finish, deeper abort it
                if (search.currentDepth == 1)
                    search.stopping = true;
                else 
                    search.stopRequested = true;
            }
        }
    }

}
