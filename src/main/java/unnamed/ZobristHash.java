package unnamed;

import java.util.Random;

/**
 * Zobrist keys from a fixed-seed generator, 12 piece types on 64 squares plus side-to-move and
 * white and black castle-rights keys; hash is updated incrementally by XOR.
 */
public final class ZobristHash {

    public int[][]pieceKeys;
    public int sideKey;
    public int[] whiteCastleKeys;		// index 3 combines 1 and 2; index 0 stays zero
    public int[] blackCastleKeys;
    public int hash;
	
    public ZobristHash() {
	Random prng = new HashRandom();
		
	pieceKeys = new int[12][64];
	for(int i = 0; i<12; i++) for(int j = 0; j<64; j++) {
	    pieceKeys[i][j] = prng.nextInt();
	}
		
	sideKey = prng.nextInt();
		
	whiteCastleKeys = new int[4];
	blackCastleKeys = new int[4];
	for(int i = 1; i<3; i++) {
	    whiteCastleKeys[i] = prng.nextInt();
	    blackCastleKeys[i] = prng.nextInt();
	}
	// Index 3 must equal 1 XOR 2 so toggling keys 1 and 2 separately matches a full recompute.
	whiteCastleKeys[3] = whiteCastleKeys[1]^whiteCastleKeys[2];
	blackCastleKeys[3] = blackCastleKeys[1]^blackCastleKeys[2];
    }
    
    /**
     * Builds the hash from scratch; the side key is not applied here and must be toggled
     * separately for the side to move.
     */
    public final void computeHash(int[]board, boolean whiteToMove, int whiteCastleRights,
	    int blackCastleRights) {
	hash = 0;
		
	for(int i = 0; i<board.length; i++) {
	    // Empty squares and unknown values have no key
	    int pieceIndex = pieceIndex(board[i]);
	    if(pieceIndex!=-1) {
		hash ^= pieceKeys[pieceIndex][i];
	    }
	}
	hash ^= whiteCastleKeys[whiteCastleRights];
	hash ^= blackCastleKeys[blackCastleRights];
    }
    
    /**
     * piece must be a known nonzero value; an empty or unknown value gives index -1 and makes the
     * array access throw.
     */
    public final void movePiece(int oldPos, int newPos, int piece) {
	int pieceIndex = pieceIndex(piece);
	hash ^= pieceKeys[pieceIndex][oldPos] ^ pieceKeys[pieceIndex][newPos];
    }
		
    public final void removePiece(int pos, int piece) {
	int pieceIndex = pieceIndex(piece);
	hash ^= pieceKeys[pieceIndex][pos];
    }
    
    public final void toggleSide() {
	hash ^= sideKey;
    }
        
    public final void toggleWhiteCastleKey(int key) {
	hash ^= whiteCastleKeys[key];
    }
    
    public final void toggleBlackCastleKey(int key) {
	hash ^= blackCastleKeys[key];
    }
    
    public final int getHash() {
	return hash;
    }
		
    // Maps a piece value (negative for the other side) to its key row; -1 for empty squares
    private static int pieceIndex(int piece) {
	switch(piece) {
	    case -5000: return 11;
	    case -900: return 10;
	    case -500: return 9;
	    case -340: return 8;
	    case -325: return 7;
	    case -100: return 6;
	    case 0: return -1;
	    case 100: return 0;
	    case 325: return 1;
	    case 340: return 2;
	    case 500: return 3;
	    case 900: return 4;
	    case 5000: return 5;
	    default: return -1;
	}
    }
}
