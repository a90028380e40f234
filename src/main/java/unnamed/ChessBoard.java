/*
 * Keeps one chess position in three matching forms: a 64-entry array of signed piece values (white
 * positive, black negative, 0 empty), a bitboard per piece type and colour, and three rotated
 * occupancy bitboards from which sliding attacks are looked up in the shared rankAttacks table.
 * makeMove and unmakeMove change squares only through movePiece, removePiece and placePiece, which
 * update all forms and the Zobrist hash together. Moves must be unmade in reverse order with the
 * same Move objects, since makeMove writes a castle flag into the move. ply indexes
 * enPassantHistory, and each position's cache entry counts its occurrences on the current line.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ChessBoard {

    /**
     * Square i maps to bit 63 - i, so square 0 is the most significant bit and square 63 is bit 0.
     * Squares run row by row: 0..7 is row 0, where black's pieces start, and 56..63 is row 7,
     * where white's start.
     */
    public static long[] squareMasks;
    public static int[] mirrorIndex;

    /**
     * Position of each square in antiDiagonalOccupancy. Squares with the same row + col sit next
     * to each other, higher rows first: square 0 is at 0, then square 8 at 1 and square 1 at 2.
     */
    public static final int[] antiDiagonalIndex = new int[]{
        0, 2, 5, 9, 14, 20, 27, 35, 1, 4, 8, 13, 19, 26, 34, 42, 3, 7, 12, 18, 25, 33, 41,
        48, 6, 11, 17, 24, 32, 40, 47, 53, 10, 16, 23, 31, 39, 46, 52, 57, 15, 22, 30, 38,
        45, 51, 56, 60, 21, 29, 37, 44, 50, 55, 59, 62, 28, 36, 43, 49, 54, 58, 61, 63
    };

    /**
     * Position of each square in diagonalOccupancy. Squares with the same col - row sit together,
     * starting from col - row = 7: square 7 is at 0, then square 6 at 1 and square 15 at 2.
     */
    public static final int[] diagonalIndex = new int[]{
        28, 21, 15, 10, 6, 3, 1, 0, 36, 29, 22, 16, 11, 7, 4, 2, 43, 37, 30, 23, 17, 12,
        8, 5, 49, 44, 38, 31, 24, 18, 13, 9, 54, 50, 45, 39, 32, 25, 19, 14, 58, 55, 51,
        46, 40, 33, 26, 20, 61, 59, 56, 52, 47, 41, 34, 27, 63, 62, 60, 57, 53, 48, 42, 35
    };

    /**
     * Length of the line of equal row + col through each square, from 1 at the corners 0 and 63 up
     * to 8 on the long line through square 7.
     */
    public static final int[] lineBitsA = new int[]{
             1, 2, 3, 4, 5, 6, 7, 8, 2, 3, 4, 5, 6, 7, 8, 7, 3, 4, 5, 6, 7, 8, 7, 6, 4,
            5, 6, 7, 8, 7, 6, 5, 5, 6, 7, 8, 7, 6, 5, 4, 6, 7, 8, 7, 6, 5, 4, 3, 7, 8,
            7, 6, 5, 4, 3, 2, 8, 7, 6, 5, 4, 3, 2, 1
    };

    /**
     * Length of the line of equal col - row through each square: 8 on the line through squares 0
     * and 63, and 1 at the corners 7 and 56.
     */
    public static final int[] lineBitsB = new int[]{
            8, 7, 6, 5, 4, 3, 2, 1, 7, 8, 7, 6, 5, 4, 3, 2, 6, 7, 8, 7, 6, 5, 4, 3, 5, 6, 7, 8,
            7, 6, 5, 4, 4, 5, 6, 7, 8, 7, 6, 5, 3, 4, 5, 6, 7, 8, 7, 6, 2, 3, 4, 5, 6, 7, 8, 7,
            1, 2, 3, 4, 5, 6, 7, 8
    };

    /**
     * Right shift that brings a square's row + col line from antiDiagonalOccupancy down to the low
     * bits. Square 0's line is the single position 0, held in bit 63, so its shift is 63.
     */
    public static final int[] lineShiftA = new int[]{
            63, 61, 58, 54, 49, 43, 36, 28, 61, 58, 54, 49, 43, 36, 28, 21, 58, 54, 49, 43,
            36, 28, 21, 15, 54, 49, 43, 36, 28, 21, 15, 10, 49, 43, 36, 28, 21, 15, 10, 6, 43,
            36, 28, 21, 15, 10, 6, 3, 36, 28, 21, 15, 10, 6, 3, 1, 28, 21, 15, 10, 6, 3, 1, 0
    };

    /**
     * The same for diagonalOccupancy and lines of equal col - row. Square 0's line fills positions
     * 28 to 35, which are bits 35 down to 28, so its shift is 28.
     */
    public static final int[] lineShiftB = new int[]{
            28, 36, 43, 49, 54, 58, 61, 63, 21, 28, 36, 43, 49, 54, 58, 61, 15, 21, 28, 36, 43,
            49, 54, 58, 10, 15, 21, 28, 36, 43, 49, 54, 6, 10, 15, 21, 28, 36, 43, 49, 3, 6, 10,
            15, 21, 28, 36, 43, 1, 3, 6, 10, 15, 21, 28, 36, 0, 1, 3, 6, 10, 15, 21, 28
    };

    /**
     * rankAttacks[p][occ] holds the squares that a slider at position p of an 8-square line
     * reaches, given the line's occupancy occ, with position p at bit 7 - p. Rays stop on and
     * include the first occupied square, so callers mask the result with the target set or with
     * the empty squares. Values above 127 are stored as negative bytes, so readers mask after
     * widening.
     */
    public static byte[][] rankAttacks;

    /**
     * Knight jump targets per square as squareMasks bits; init's row and column bounds keep jumps
     * from wrapping across an edge.
     */
    public static long[] knightAttacks;

    public static long[] kingAttacks;

    /**
     * Signed piece value per square: 100 pawn, 325 knight, 340 bishop, 500 rook, 900 queen, 5000
     * king, positive for white and negative for black, 0 for empty. These numbers serve as piece
     * codes in every switch below and as the material summed in materialBalance.
     */
    public int[] board;
    public boolean whiteToMove;
    /**
     * Bit 1 allows castling with the rook on square 63 and bit 2 with the rook on 56;
     * blackCastleRights uses 7 and 0 the same way. Rights are removed by subtraction, so a bit is
     * only ever subtracted while it is set.
     */
    public int whiteCastleRights;
    public int blackCastleRights;
    /**
     * Set by makeMove when that side castles and cleared again by unmakeMove.
     */
    public boolean whiteCastled;
    public boolean blackCastled;
    /**
     * Sum of all signed piece values on the board, changed only by removePiece and placePiece;
     * movePiece leaves it alone because the same value just moves. reset sets it to 0 for the
     * symmetric start, and loadBoard leaves it as it was.
     */
    public int materialBalance;
    /**
     * One bitboard per piece type and colour, with bits placed by squareMasks; the queen boards
     * also feed both the diagonal and the rank/file generators.
     */
    public long whitePawns;
    public long blackPawns;
    public long whiteKnights;
    public long blackKnights;
    public long whiteBishops;
    public long blackBishops;
    public long whiteRooks;
    public long blackRooks;
    public long whiteQueens;
    public long blackQueens;
    public long whiteKing;
    public long blackKing;
    public long whiteOccupancy;
    public long blackOccupancy;
    public long occupancy;
    /**
     * Each occupied square sets the squareMasks bit of its mirrorIndex, antiDiagonalIndex or
     * diagonalIndex position, so a whole file or diagonal can be read as consecutive bits.
     */
    public long fileOccupancy;
    public long antiDiagonalOccupancy;
    public long diagonalOccupancy;
    /**
     * Entry p holds the mask of the square a pawn skipped with a two-square push made at ply p, or
     * 0. The generators read the entry at the current ply as an extra capture target. reset sizes
     * the array at 20, so ply must stay below 20.
     */
    public long[] enPassantHistory;
    /**
     * Moves made since reset or the last popEnPassant; makeMove raises it before recording en
     * passant data, and unmakeMove lowers it after clearing that data.
     */
    public int ply;
    public ZobristHash zobrist;
    /**
     * Entries keyed by the Zobrist hash, whose counts track how often a position stands on the
     * line currently played or searched.
     */
    public TranspositionCache cache;

    // lookup table for bit scanning by the remainder modulo 67
    public static final int[] bitIndexTable = new int[]{
        -1, 0, 38, 1, 14, 39, 22, 2, 11, 15, 58, 40, 18, 23, 53, 3,
        -1, 12, 9, 16, 61, 59, 27, 41, 29, 19, 50, 24, 43, 54, 46, 4,
        31, -1, 37, 13, 21, 10, 57, 17, 52, 62, 8, 60, 26, 28, 49, 42,
        45, 30, 36, 20, 56, 51, 7, 25, 48, 44, 35, 55, 6, 47, 34, 5,
        33, 32, -1, -1
    };

    public ChessBoard() {
        // These lookup tables are static and shared by all boards. They are made by the first
        // constructor only, so a board that searches never sees them replaced by empty arrays;
        // later constructors fill them again with the same values.
        if (squareMasks == null) {
            squareMasks = new long[64];
            mirrorIndex = new int[64];
            rankAttacks = new byte[8][256];
            knightAttacks = new long[64];
            kingAttacks = new long[64];
        }
        this.board = new int[64];
        this.zobrist = new ZobristHash();
        this.cache = new TranspositionCache(200);
        // init has to run before reset, because reset's recomputeBitboards reads squareMasks and
        // the rotation tables.
        this.init();
        this.reset();
    }

    // builds the lookup tables
    private final void init() {

        // initialize square bit masks
        for (int i = 0; i < 64; i++) {
            squareMasks[i] = 1L << (63 - i);
        }

        // initialize long mirror array
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // This is a transpose: square (row i, col j) goes to 8*j + 7 - i. Square 0 goes to
                // 7 and square 1 to 15. A file of the board becomes a row of fileOccupancy, so file
                // attacks can reuse the rank table.
                mirrorIndex[j + i * 8] = 8 * (j + 1) - (i + 1);
            }
        }

        // initialize rank attacks
        for (int index = 0; index < 8; index++) {
            // Occupancy 0 is skipped, and entries whose occupancy lacks the slider's own bit stay
            // 0. The callers read the table with occupancy taken from the board, where the
            // slider's square is always set.
            for (int occupancy = 1; occupancy < 256; occupancy++) {
                int result = 0;
                if ((occupancy & (1 << (7 - index))) != 0) {
                    // check up
                    for (int i = index + 1; i <= 7; i++) {
                        result |= (1 << (7 - i));
                        if (((1 << (7 - i)) & occupancy) != 0) {
                            break;
                        }
                    }
                    // check down
                    for (int i = index - 1; i >= 0; i--) {
                        result |= (1 << (7 - i));
                        if (((1 << (7 - i)) & occupancy) != 0) {
                            break;
                        }
                    }
                    // The cast keeps the low 8 bits; results with bit 7 set become negative bytes.
                    rankAttacks[index][occupancy] = (byte) result;
                }
            }
        }

        // initialize king array
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                long result = 0;
                int index = j + i * 8;
                // A neighbour is added only while its row and column stay within 0..7, so a king
                // on column 7 gets nothing on column 0. Example: square 0 (row 0, col 0) gets
                // squares 1, 8 and 9.
                if (((i + 1) < 8) & ((j + 1) < 8)) {
                    result |= squareMasks[(j + 1) + (i + 1) * 8];
                }
                if (((i - 1) >= 0) & ((j + 1) < 8)) {
                    result |= squareMasks[(j + 1) + (i - 1) * 8];
                }
                if (((i + 1) < 8) & ((j - 1) >= 0)) {
                    result |= squareMasks[(j - 1) + (i + 1) * 8];
                }
                if (((i - 1) >= 0) & ((j - 1) >= 0)) {
                    result |= squareMasks[(j - 1) + (i - 1) * 8];
                }
                if ((i + 1) < 8) {
                    result |= squareMasks[j + (i + 1) * 8];
                }
                if ((i - 1) >= 0) {
                    result |= squareMasks[j + (i - 1) * 8];
                }
                if ((j + 1) < 8) {
                    result |= squareMasks[(j + 1) + i * 8];
                }
                if ((j - 1) >= 0) {
                    result |= squareMasks[(j - 1) + i * 8];
                }
                kingAttacks[index] = result;
            }
        }

        // initialize knight attack array
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                long result = 0;
                int index = j + i * 8;
                // The same bounds tests for the eight knight jumps; for example square 0 gets only
                // squares 10 and 17.
                if ((j + 2) < 8) {
                    if ((i + 1) < 8) {
                        result |= squareMasks[(j + 2) + (i + 1) * 8];
                    }
                    if ((i - 1) >= 0) {
                        result |= squareMasks[(j + 2) + (i - 1) * 8];
                    }
                }
                if ((j + 1) < 8) {
                    if ((i + 2) < 8) {
                        result |= squareMasks[(j + 1) + (i + 2) * 8];
                    }
                    if ((i - 2) >= 0) {
                        result |= squareMasks[(j + 1) + (i - 2) * 8];
                    }
                }
                if ((j - 2) >= 0) {
                    if ((i + 1) < 8) {
                        result |= squareMasks[(j - 2) + (i + 1) * 8];
                    }
                    if ((i - 1) >= 0) {
                        result |= squareMasks[(j - 2) + (i - 1) * 8];
                    }
                }
                if ((j - 1) >= 0) {
                    if ((i + 2) < 8) {
                        result |= squareMasks[(j - 1) + (i + 2) * 8];
                    }
                    if ((i - 2) >= 0) {
                        result |= squareMasks[(j - 1) + (i - 2) * 8];
                    }
                }
                knightAttacks[index] = result;
            }
        }
    }

    /**
     * Returns the square index of the least significant set bit. Under squareMasks this is the
     * highest-numbered square present, so every scan loop visits squares from high to low. board ^
     * (board - 1) keeps that bit p and all bits below it, which is 2^(p+1) - 1, and its remainder
     * modulo 67 selects the entry holding p. Example: square 60 is bit 3, 15 % 67 = 15, entry 15
     * is 3, and the result is 63 - 3 = 60. Throws on 0.
     */
    public final static int lowestBitIndex(long board) {
        if (board == 0L) {
            throw new IllegalArgumentException("board can't be 0L");
        }
        // For bit 63 alone, board - 1 overflows to Long.MAX_VALUE and the XOR is -1, whose Java
        // remainder is -1 and cannot index the table, so this case answers square 0 directly.
        if (board == (1L << 63)) {
            return 0;
        }
        return 63 - bitIndexTable[(int) ((board ^ (board - 1L)) % 67L)];
    }

    public final synchronized void reset() {
        this.whiteToMove = true;
        this.whiteCastleRights = (1 | 2); // "11"
        this.blackCastleRights = (1 | 2); // "11"
        this.whiteCastled = false;
        this.blackCastled = false;
        this.materialBalance = 0;
        this.ply = 0;
        // Twenty slots bound ply: a line deeper than 19 moves from the root would index past the
        // end.
        this.enPassantHistory = new long[20];
        // pieces
        this.board[0] = -500;
        this.board[1] = -325;
        this.board[2] = -340;
        this.board[3] = -900;
        this.board[4] = -5_000;
        this.board[5] = -340;
        this.board[6] = -325;
        this.board[7] = -500;
        // pawns
        for (int i = 0; i < 8; ++i) {
            this.board[i + 8] = -100;
            this.board[i + 48] = 100;
        }
        // empty squares
        for (int i = 16; i <= 47; ++i) {
            this.board[i] = 0;
        }
        // pieces
        this.board[56] = 500;
        this.board[57] = 325;
        this.board[58] = 340;
        this.board[59] = 900;
        this.board[60] = 5_000;
        this.board[61] = 340;
        this.board[62] = 325;
        this.board[63] = 500;
        // Bitboards and hash are rebuilt from the array only after every square is written. The
        // cache is cleared after the hash is computed, so the count below starts fresh.
        this.recomputeBitboards();
        this.zobrist.computeHash(this.board, this.whiteToMove,
                this.whiteCastleRights, this.blackCastleRights);
        this.cache.clear();
        // the starting position stands on the game line once
        this.currentState().increment();
    }

    /**
     * Replaces only the pieces: whiteToMove, both castling rights, materialBalance, ply and
     * enPassantHistory keep their current values, and the bitboards and hash then follow the new
     * array. An array longer than 64 makes arraycopy throw, and a shorter one leaves the later
     * squares unchanged.
     */
    public final synchronized void loadBoard(final int[] arrayRepresentation) {
        System.arraycopy(arrayRepresentation, 0, this.board, 0, arrayRepresentation.length);
        this.recomputeBitboards();
        this.zobrist.computeHash(this.board, this.whiteToMove,
                this.whiteCastleRights, this.blackCastleRights);
        this.cache.clear();
        // the starting position stands on the game line once
        this.currentState().increment();
    }

    /**
     * Rebuilds every bitboard from the array alone, which is how reset and loadBoard bring them
     * back in step after writing the array directly. A value outside the switch cases sets no
     * piece or colour bit, but it still sets the rotated bits, because the second loop tests only
     * for nonzero.
     */
    private final void recomputeBitboards() {
        this.whitePawns = 0L;
        this.blackPawns = 0L;
        this.whiteKnights = 0L;
        this.blackKnights = 0L;
        this.whiteBishops = 0L;
        this.blackBishops = 0L;
        this.whiteRooks = 0L;
        this.blackRooks = 0L;
        this.whiteQueens = 0L;
        this.blackQueens = 0L;
        this.whiteKing = 0L;
        this.blackKing = 0L;
        this.whiteOccupancy = 0L;
        this.blackOccupancy = 0L;
        this.occupancy = 0L;
        // rotated occupancy bitboards used for sliding attacks
        this.fileOccupancy = 0L;
        this.antiDiagonalOccupancy = 0L;
        this.diagonalOccupancy = 0L;
        for (int i = 0; i < 64; ++i) {
            switch (this.board[i]) {
                case -100: {
                    this.blackPawns |= squareMasks[i];
                    this.blackOccupancy |= squareMasks[i];
                }
                break;
                case -325: {
                    this.blackKnights |= squareMasks[i];
                    this.blackOccupancy |= squareMasks[i];
                }
                break;
                case -340: {
                    this.blackBishops |= squareMasks[i];
                    this.blackOccupancy |= squareMasks[i];
                }
                break;
                case -500: {
                    this.blackRooks |= squareMasks[i];
                    this.blackOccupancy |= squareMasks[i];
                }
                break;
                case -900: {
                    this.blackQueens |= squareMasks[i];
                    this.blackOccupancy |= squareMasks[i];
                }
                break;
                case -5_000: {
                    this.blackKing |= squareMasks[i];
                    this.blackOccupancy |= squareMasks[i];
                }
                break;
                case 100: {
                    this.whitePawns |= squareMasks[i];
                    this.whiteOccupancy |= squareMasks[i];
                }
                break;
                case 325: {
                    this.whiteKnights |= squareMasks[i];
                    this.whiteOccupancy |= squareMasks[i];
                }
                break;
                case 340: {
                    this.whiteBishops |= squareMasks[i];
                    this.whiteOccupancy |= squareMasks[i];
                }
                break;
                case 500: {
                    this.whiteRooks |= squareMasks[i];
                    this.whiteOccupancy |= squareMasks[i];
                }
                break;
                case 900: {
                    this.whiteQueens |= squareMasks[i];
                    this.whiteOccupancy |= squareMasks[i];
                }
                break;
                case 5_000: {
                    this.whiteKing |= squareMasks[i];
                    this.whiteOccupancy |= squareMasks[i];
                }
                break;
            } // end switch
        }
        this.occupancy = this.blackOccupancy | this.whiteOccupancy;
        for (int i = 0; i < 64; i++) {
            if (this.board[i] != 0) {
                this.fileOccupancy |= squareMasks[mirrorIndex[i]];
                this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[i]];
                this.diagonalOccupancy |= squareMasks[diagonalIndex[i]];
            }
        }
    }

    /**
     * Rebases the per-ply data after a real game move. The entry written by that move at slot 1
     * moves to slot 0 and ply returns to 0, so the next side's generators, which read slot ply,
     * still see the en passant square. makeMoveIfLegal calls this after accepting a move.
     */
    public final synchronized void popEnPassant() {
        this.ply = 0;
        this.enPassantHistory[0] = this.enPassantHistory[1];
        this.enPassantHistory[1] = 0L;
    }

    /**
     * Cache entry for the current hash; makeMove increments it after each move and unmakeMove
     * decrements it before undoing one.
     */
    public final TranspositionCache.Entry currentState() {
        return this.cache.get(this.zobrist.getHash());
    }

    /**
     * Applies a move generated for this position. Its captured, rightsLost, promotion and en
     * passant fields are used as given, and the board is not checked against them. Check is not
     * tested here; makeMoveIfLegal does that after the call. Returns false, with nothing changed,
     * for a king capture.
     */
    public final synchronized boolean makeMove(final Move move) {
        // be careful! this.whiteToMove is not toggled
        // until the end of the method!
        int m_from = move.from();
        int m_to = move.to();
        int m_captured = move.captured();
        int m_lost = move.rightsLost();
        int m_promotion = move.promotion();
        int piece = this.board[m_from];
        // ply rises first, so a two-square push records its en passant mask in the slot the
        // opponent moves from.
        ++this.ply;
        if (move.isEnPassant()) {
            int capture_index;
            // The captured pawn sits one row back from the destination, on the capturer's side of
            // it. Example: a white pawn on 28 captures to 19 after a black push from 11 to 27, and
            // square 19 + 8 = 27 is emptied before the capturer moves in.
            if (piece > 0) {
                capture_index = m_to + 8;
            } else {
                capture_index = m_to - 8;
            }
            this.removePiece(capture_index);
            this.movePiece(m_from, m_to);
        } else if (m_captured != 0) {
            // capture, possibly with promotion
            if (Math.abs(m_captured) == 5_000) {
                --this.ply;
                return false;
            }
            // The pawn is removed and the new piece placed, rather than moved, so the piece
            // bitboards change type and materialBalance gains the promotion difference.
            if (m_promotion != 0) {
                this.removePiece(m_to);
                this.removePiece(m_from);
                this.placePiece(m_to, m_promotion);
            } else {
                // The victim is removed first because movePiece needs an empty destination for its
                // XOR updates.
                this.removePiece(m_to);
                this.movePiece(m_from, m_to);
            }
            // Taking a rook on its original corner removes the opponent's right for that side, and
            // its key leaves the hash. The flag is stored in the move so unmakeMove can give it
            // back. Only one bit can change because a square is one corner.
            if (m_captured == 500) {
                if ((m_to == 63) && ((this.whiteCastleRights & 1) != 0)) {
                    move.setCastleFlag(1);
                    --this.whiteCastleRights;
                    this.zobrist.toggleWhiteCastleKey(1);
                } else if ((m_to == 56) && ((this.whiteCastleRights & 2) != 0)) {
                    move.setCastleFlag(2);
                    this.whiteCastleRights -= 2;
                    this.zobrist.toggleWhiteCastleKey(2);
                }
            } else if (m_captured == -500) {
                if ((m_to == 7) && ((this.blackCastleRights & 1) != 0)) {
                    move.setCastleFlag(1);
                    --this.blackCastleRights;
                    this.zobrist.toggleBlackCastleKey(1);
                } else if ((m_to == 0) && ((this.blackCastleRights & 2) != 0)) {
                    move.setCastleFlag(2);
                    this.blackCastleRights -= 2;
                    this.zobrist.toggleBlackCastleKey(2);
                }
            }
        } else if ((Math.abs(piece) == 5_000) && (Math.abs(m_to - m_from) == 2)) {
            // Castling:
            // King and Rook are moved
            if (this.whiteToMove) {
                this.whiteCastled = true;
            } else {
                this.blackCastled = true;
            }
            this.movePiece(m_from, m_to);
            // If king moved towards H file, then
            // the Rook is at H1/H8, and needs to be
            // moved to F1/F8
            if ((m_to - m_from) > 0) {
                // shifting towards H file
                this.movePiece(m_to + 1, m_to - 1);
            } else {
                // shifting towards A file
                this.movePiece(m_to - 2, m_to + 1);
            }
        } else if (m_promotion != 0) {
            this.removePiece(m_from);
            this.placePiece(m_to, m_promotion);
        } else {
            this.movePiece(m_from, m_to);
            // pawn advancing 2 squares?
            if ((piece == 100) && ((m_from - m_to) == 16)) {
                // assign enPassant mask
                this.enPassantHistory[this.ply] = squareMasks[m_from - 8];
            } else if ((piece == -100) && ((m_to - m_from) == 16)) {
                // assign enPassant mask
                this.enPassantHistory[this.ply] = squareMasks[m_from + 8];
            }
        }
        // Rights the mover gives up by moving its king or a corner rook are subtracted while
        // whiteToMove still names the mover. The same bits are toggled in the hash so that it
        // matches the new rights.
        if (m_lost != 0) {
            if (this.whiteToMove) {
                this.whiteCastleRights -= m_lost;
                this.zobrist.toggleWhiteCastleKey(m_lost);
            } else {
                this.blackCastleRights -= m_lost;
                this.zobrist.toggleBlackCastleKey(m_lost);
            }
        }
        // The side flips and its hash key toggles before the cache lookup, so the counted entry
        // belongs to the position with the opponent to move.
        this.whiteToMove = !this.whiteToMove;
        this.zobrist.toggleSide();
        this.currentState().increment();
        return true;
    }

    /**
     * Reverses the most recent makeMove, given the same Move object, since the regained castle
     * flag is read from it. It must only follow a makeMove that returned true, because a refused
     * move changed nothing to undo.
     */
    public final synchronized void unmakeMove(final Move move) {
        // be careful! this.whiteToMove is not toggled
        // until the end of the method!
        int m_from = move.from();
        int m_to = move.to();
        int m_captured = move.captured();
        int m_lost = move.rightsLost();
        int m_promotion = move.promotion();
        // board[m_to] holds the moved or promoted piece, and its sign tells the mover's colour.
        int piece = this.board[m_to];
        int material = 0;

        // store the position in the cache if its entry count is zero
        if (this.currentState().count() == 0) {
            this.cache.put(this.zobrist.getHash());
        }
        // the position is left, so it stands on the line once less
        this.currentState().decrement();

        // The capturing pawn goes back, and a pawn of the other colour returns to the square one
        // row behind the destination that makeMove emptied.
        if (move.isEnPassant()) {
            int capture_index;
            if (piece > 0) {
                material = -100;
                capture_index = m_to + 8;
            } else {
                material = 100;
                capture_index = m_to - 8;
            }
            this.movePiece(m_to, m_from);
            this.placePiece(capture_index, material);
        } else if (m_captured != 0) {
            // The promoted piece leaves, the captured piece returns to the destination, and a pawn
            // with the promoted piece's sign returns to the origin.
            if (m_promotion != 0) {
                this.removePiece(m_to);
                this.placePiece(m_to, m_captured);
                if (m_promotion > 0) {
                    this.placePiece(m_from, 100);
                } else {
                    this.placePiece(m_from, -100);
                }
            } else {
                // The mover goes back first so that placePiece puts the victim on an empty square.
                this.movePiece(m_to, m_from);
                this.placePiece(m_to, m_captured);
            }
            int regained = move.castleRightsRegained();
            if (regained != 0) {
                // whiteToMove here is the side whose rook was captured, so the regained bit goes
                // back to that side, and its key back into the hash.
                if (this.whiteToMove) {
                    this.whiteCastleRights += regained;
                    this.zobrist.toggleWhiteCastleKey(regained);
                } else {
                    this.blackCastleRights += regained;
                    this.zobrist.toggleBlackCastleKey(regained);
                }
            }
        } else if ((Math.abs(piece) == 5000) && (Math.abs(m_to - m_from) == 2)) {
            // Castling:
            // King and Rook are moved
            if (!this.whiteToMove) {
                this.whiteCastled = false;
            } else {
                this.blackCastled = false;
            }
            if ((m_to - m_from) > 0) {
                // castling towards H file
                this.movePiece(m_to - 1, m_to + 1);
            } else {
                // castling towards A file
                this.movePiece(m_to + 1, m_to - 2);
            }
            this.movePiece(m_to, m_from);
        } else if (m_promotion != 0) {
            this.removePiece(m_to);
            if (m_promotion > 0) {
                this.placePiece(m_from, 100);
            } else {
                this.placePiece(m_from, -100);
            }
        } else {
            this.movePiece(m_to, m_from);
            // was an enPassant square generated?
            // Note: enPassant square requires pawn to advance
            // 2 squares, so it can be captured the next
            // move by an opponent's pawn
            if ((Math.abs(piece) == 100) && (Math.abs(m_from - m_to) == 16)) {
                this.enPassantHistory[this.ply] = 0L;
            }
        }
        --this.ply;
        // Rights the mover gave up are returned; at this point !whiteToMove is the mover.
        if (m_lost != 0) {
            if (!this.whiteToMove) {
                this.whiteCastleRights += m_lost;
                this.zobrist.toggleWhiteCastleKey(m_lost);
            } else {
                this.blackCastleRights += m_lost;
                this.zobrist.toggleBlackCastleKey(m_lost);
            }
        }
        // The side flips back last, undoing makeMove's flip and its hash side toggle.
        this.whiteToMove = !this.whiteToMove;
        this.zobrist.toggleSide();
    }

    /**
     * Moves the piece on m_from to m_to, which must be empty: callers remove any victim first,
     * because the XOR on the piece and colour bitboards would otherwise clear the destination bit.
     */
    private final void movePiece(int m_from, int m_to) {
        int piece = this.board[m_from];
        this.board[m_from] = 0;
        this.board[m_to] = piece;
        long bbIndex = squareMasks[m_from] | squareMasks[m_to];
        this.xorBitboard(piece, bbIndex);
        if (piece > 0) {
            this.whiteOccupancy ^= bbIndex;
        } else {
            this.blackOccupancy ^= bbIndex;
        }
        this.occupancy = this.whiteOccupancy | this.blackOccupancy;
        // The origin's rotated bits are cleared by XOR because that square was occupied, and the
        // destination's rotated bits are set with OR.
        this.fileOccupancy ^= squareMasks[mirrorIndex[m_from]];
        this.antiDiagonalOccupancy ^= squareMasks[antiDiagonalIndex[m_from]];
        this.diagonalOccupancy ^= squareMasks[diagonalIndex[m_from]];
        this.fileOccupancy |= squareMasks[mirrorIndex[m_to]];
        this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[m_to]];
        this.diagonalOccupancy |= squareMasks[diagonalIndex[m_to]];

        this.zobrist.movePiece(m_from, m_to, piece);
    }

    /**
     * Clears square pi, which must hold a piece, since every bitboard is XORed and an empty square
     * would set bits instead. materialBalance loses the signed value; for example, removing a
     * black rook (-500) raises it by 500.
     */
    private final void removePiece(int pi) {
        int piece = this.board[pi];
        this.board[pi] = 0;
        this.materialBalance -= piece;
        long bbIndex = squareMasks[pi];
        this.xorBitboard(piece, bbIndex);
        if (piece > 0) {
            this.whiteOccupancy ^= bbIndex;
        } else {
            this.blackOccupancy ^= bbIndex;
        }
        this.occupancy ^= bbIndex;
        this.fileOccupancy ^= squareMasks[mirrorIndex[pi]];
        this.antiDiagonalOccupancy ^= squareMasks[antiDiagonalIndex[pi]];
        this.diagonalOccupancy ^= squareMasks[diagonalIndex[pi]];
        this.zobrist.removePiece(pi, piece);
    }

    /**
     * Puts piece on pi with OR updates everywhere. orBitboard has no king case; in this class the
     * pieces placed here are pawns, promotion pieces and captured pieces, and makeMove never lets
     * a king be captured.
     */
    private final void placePiece(int pi, int piece) {
        this.board[pi] = piece;
        this.materialBalance += piece;
        long bbIndex = squareMasks[pi];
        this.orBitboard(piece, bbIndex);
        if (piece > 0) {
            this.whiteOccupancy |= bbIndex;
        } else {
            this.blackOccupancy |= bbIndex;
        }
        this.occupancy |= bbIndex;
        this.fileOccupancy |= squareMasks[mirrorIndex[pi]];
        this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[pi]];
        this.diagonalOccupancy |= squareMasks[diagonalIndex[pi]];
        this.zobrist.removePiece(pi, piece);
    }

    /**
     * Sets index in the bitboard of a non-king piece; any other value changes nothing.
     */
    private final void orBitboard(int piece, long index) {
        switch (piece) {
            case 100: {
                this.whitePawns |= index;
            }
            break;
            case -100: {
                this.blackPawns |= index;
            }
            break;
            case 325: {
                this.whiteKnights |= index;
            }
            break;
            case -325: {
                this.blackKnights |= index;
            }
            break;
            case 340: {
                this.whiteBishops |= index;
            }
            break;
            case -340: {
                this.blackBishops |= index;
            }
            break;
            case 500: {
                this.whiteRooks |= index;
            }
            break;
            case -500: {
                this.blackRooks |= index;
            }
            break;
            case 900: {
                this.whiteQueens |= index;
            }
            break;
            case -900: {
                this.blackQueens |= index;
            }
            break;
        }
    }

    /**
     * Toggles index in the bitboard of any piece, kings included. With movePiece's two-square
     * mask, it clears the origin and sets the destination in one step.
     */
    private final void xorBitboard(int piece, long index) {
        switch (piece) {
            case 5_000: {
                this.whiteKing ^= index;
            }
            break;
            case -5_000: {
                this.blackKing ^= index;
            }
            break;
            case 100: {
                this.whitePawns ^= index;
            }
            break;
            case -100: {
                this.blackPawns ^= index;
            }
            break;
            case 325: {
                this.whiteKnights ^= index;
            }
            break;
            case -325: {
                this.blackKnights ^= index;
            }
            break;
            case 340: {
                this.whiteBishops ^= index;
            }
            break;
            case -340: {
                this.blackBishops ^= index;
            }
            break;
            case 500: {
                this.whiteRooks ^= index;
            }
            break;
            case -500: {
                this.blackRooks ^= index;
            }
            break;
            case 900: {
                this.whiteQueens ^= index;
            }
            break;
            case -900: {
                this.blackQueens ^= index;
            }
            break;
        }
    }

    public final synchronized Enumeration generateMoves() {
        return new AttackEnumerator(this);
    }

    public final synchronized Enumeration generateCaptures() {
        return new PieceEnumerator(this);
    }

    // promotions: captures and pushes of pawns on the last rank before promotion
    private final Enumeration generatePromotions() {
        // Only queen promotions are generated, with queenValue signed for the mover and the fixed
        // score 10000.
        Vector vec = new Vector();
        long pawns = this.blackPawns;
        long targets = this.whiteOccupancy;
        int queenValue = -900;
        if (this.whiteToMove) {
            pawns = this.whitePawns;
            targets = this.blackOccupancy;
            queenValue = +900;
        }
        long leftCandidates;
        long rightCandidates;
        if (this.whiteToMove) {
            // White promotion captures: the mask keeps squares 9 to 15 (row 1 without column 0),
            // and << 9 lowers each square index by 9, one row up and one column left, so from = to
            // + 9. The second mask keeps squares 8 to 14, and << 7 moves one row up and one column
            // right.
            leftCandidates = (pawns & 0x7f000000000000L) << 9;
            rightCandidates = (pawns & 0xfe000000000000L) << 7;
        } else {
            // Black uses row 6. 0x7f00 keeps squares 49 to 55 and >>> 7 adds 7 (down one row, left
            // one column); 0xfe00 keeps 48 to 54 and >>> 9 adds 9. from is to - 7 or to - 9.
            leftCandidates = (pawns & 0x7f00L) >>> 7;
            rightCandidates = (pawns & 0xfe00L) >>> 9;
        }
        long leftTargets = (leftCandidates & targets);
        long rightTargets = (rightCandidates & targets);
        while (leftTargets != 0L) {
            int to = this.lowestBitIndex(leftTargets);
            leftTargets ^= ChessBoard.squareMasks[to];
            int captured = this.board[to];
            int from;
            if (this.whiteToMove) {
                from = to + 9;
            } else {
                from = to - 7;
            }
            vec.addElement(new Move(from, to, captured, queenValue, 10_000));
        }
        while (rightTargets != 0L) {
            int to = this.lowestBitIndex(rightTargets);
            rightTargets ^= ChessBoard.squareMasks[to];
            int captured = this.board[to];
            int from;
            if (this.whiteToMove) {
                from = to + 7;
            } else {
                from = to - 9;
            }
            vec.addElement(new Move(from, to, captured, queenValue, 10_000));
        }
        // pawn forward advances
        long singleAdvance;
        if (this.whiteToMove) {
            // Quiet promotions: row 1 for white (bits 48 to 55, squares 8 to 15) moved up one row,
            // and row 6 for black moved down one row, kept only where the new square is empty.
            singleAdvance = ((pawns & 0xff000000000000L) << 8) & (~this.occupancy);
        } else {
            singleAdvance = ((pawns & 0xff00L) >>> 8) & (~this.occupancy);
        }
        while (singleAdvance != 0L) {
            int to = this.lowestBitIndex(singleAdvance);
            singleAdvance ^= ChessBoard.squareMasks[to];
            int from;
            if (this.whiteToMove) {
                from = to + 8;
            } else {
                from = to - 8;
            }
            vec.addElement(new Move(from, to, 0, queenValue, 10_000));
        }
        return vec.elements();
    }

    /**
     * Pawn captures from rows that do not promote, including en passant through the entry at the
     * current ply.
     */
    private final Enumeration generatePawnCaptures() {
        Vector vec = new Vector();
        long pawns = this.blackPawns;
        long targets = this.whiteOccupancy;
        boolean enPassant = false;
        if (this.whiteToMove) {
            pawns = this.whitePawns;
            targets = this.blackOccupancy;
        }
        long leftCandidates;
        long rightCandidates;
        if (this.whiteToMove) {
            // These masks keep pawns on the rows that do not promote, and drop the edge file that
            // would wrap. Promotion-row pawns are handled in generatePromotions.
            leftCandidates = (pawns & 0x7f7f7f7f7f7fL) << 9;
            rightCandidates = (pawns & 0xfefefefefefeL) << 7;
        } else {
            leftCandidates = (pawns & 0x7f7f7f7f7f7f0000L) >>> 7;
            rightCandidates = (pawns & 0xfefefefefefe0000L) >>> 9;
        }
        // enPassantHistory[ply] is 0 unless the move that reached this ply was a two-square push,
        // so it adds at most one target square.
        long leftTargets = (leftCandidates & (targets | this.enPassantHistory[this.ply]));
        long rightTargets = (rightCandidates & (targets | this.enPassantHistory[this.ply]));
        while (leftTargets != 0L) {
            int to = this.lowestBitIndex(leftTargets);
            leftTargets ^= ChessBoard.squareMasks[to];
            int captured = this.board[to];
            int from;
            if (this.whiteToMove) {
                from = to + 9;
            } else {
                from = to - 7;
            }
            // An empty target can only be the en passant square, so captured 0 marks the move as
            // en passant, and makeMove then removes the pawn beside it.
            if (captured == 0) {
                enPassant = true;
            } else {
                enPassant = false;
            }
            // Score 10 * victim + 600, for example 9600 for taking a queen and 600 for en passant.
            // The other generators use smaller offsets for knights, bishops, rooks, queens and
            // kings, in that order.
            vec.addElement(new Move(from, to, captured, enPassant, 0, 10 * Math.abs(captured) + 600));
        }
        while (rightTargets != 0L) {
            int to = this.lowestBitIndex(rightTargets);
            rightTargets ^= ChessBoard.squareMasks[to];
            int captured = this.board[to];
            int from;
            if (this.whiteToMove) {
                from = to + 7;
            } else {
                from = to - 9;
            }
            if (captured == 0) {
                enPassant = true;
            } else {
                enPassant = false;
            }
            vec.addElement(new Move(from, to, captured, enPassant, 0, 10 * Math.abs(captured) + 600));
        }
        return vec.elements();
    }

    private final Enumeration generateKnightMoves() {
        Vector vec = new Vector();
        long knights = this.blackKnights | 0L;
        long targets = this.whiteOccupancy;
        if (this.whiteToMove) {
            knights = this.whiteKnights | 0L;
            targets = this.blackOccupancy;
        }
        while (knights != 0L) {
            int from = this.lowestBitIndex(knights);
            knights ^= ChessBoard.squareMasks[from];
            // Only squares held by the other side remain, so these are knight captures;
            // generateQuietKnightMoves lists the moves to empty squares.
            long moves = ChessBoard.knightAttacks[from] & targets;
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                int captured = this.board[to];
                vec.addElement(new Move(from, to, captured, 10 * Math.abs(captured) + 500));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateBishopMoves() {
        Vector vec = new Vector();
        // Queens join the bishops, so this list also holds queen diagonal captures.
        long bishops = this.blackBishops | this.blackQueens;
        long targets = this.whiteOccupancy;
        if (this.whiteToMove) {
            bishops = this.whiteBishops | this.whiteQueens;
            targets = this.blackOccupancy;
        }
        while (bishops != 0L) {
            int from = this.lowestBitIndex(bishops);
            bishops ^= ChessBoard.squareMasks[from];
            long moves = this.diagonalAttacks(from) & targets;
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                int captured = this.board[to];
                int orderScore;
                // A queen's capture gets offset 200 instead of 400, which ranks it below a
                // bishop's capture of the same piece.
                if (Math.abs(this.board[from]) == 900) {
                    orderScore = 10 * Math.abs(captured) + 200;
                } else {
                    orderScore = 10 * Math.abs(captured) + 400;
                }
                vec.addElement(new Move(from, to, captured, orderScore));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateRookMoves() {
        Vector vec = new Vector();
        // Queens join the rooks again, here for their rank and file captures.
        long rooks = this.blackRooks | this.blackQueens;
        long targets = this.whiteOccupancy;
        if (this.whiteToMove) {
            rooks = this.whiteRooks | this.whiteQueens;
            targets = this.blackOccupancy;
        }
        while (rooks != 0L) {
            int from = this.lowestBitIndex(rooks);
            rooks ^= ChessBoard.squareMasks[from];
            long moves = this.rankFileAttacks(from) & targets;
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                int captured = this.board[to];
                int orderScore = 0;
                if (Math.abs(this.board[from]) == 900) {
                    orderScore = 10 * Math.abs(captured) + 200;
                } else {
                    orderScore = 10 * Math.abs(captured) + 300;
                }
                // A rook leaving its own corner while that corner's right is held gives the right
                // up; for example, a white rook from 63 with whiteCastleRights 3 sets lost to 1.
                // Queens never lose rights because board[from] is compared with rook values, and
                // one square matches at most one corner, so lost is 0, 1 or 2.
                int lost = 0;
                if (this.board[from] == 500) {
                    if ((from == 63) && ((this.whiteCastleRights & 1) != 0)) {
                        lost = 1;
                    } else if ((from == 56) && ((this.whiteCastleRights & 2) != 0)) {
                        lost = 2;
                    }
                } else if (this.board[from] == -500) {
                    if ((from == 7) && ((this.blackCastleRights & 1) != 0)) {
                        lost = 1;
                    } else if ((from == 0) && ((this.blackCastleRights & 2) != 0)) {
                        lost = 2;
                    }
                }
                vec.addElement(new Move(from, to, captured, false, lost, orderScore));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateKingMoves() {
        Vector vec = new Vector();
        long king = this.blackKing;
        long targets = this.whiteOccupancy;
        if (this.whiteToMove) {
            king = this.whiteKing;
            targets = this.blackOccupancy;
        }
        while (king != 0L) {
            int from = this.lowestBitIndex(king);
            king ^= ChessBoard.squareMasks[from];
            long moves = ChessBoard.kingAttacks[from] & targets;
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                int captured = this.board[to];
                int lost = 0;
                int orderScore = 10 * Math.abs(captured) + 100;
                // Any king move gives up all of the side's remaining rights, so lost is the whole
                // rights value, possibly 0.
                if (this.board[from] == 5_000) {
                    lost = this.whiteCastleRights;
                } else {
                    lost = this.blackCastleRights;
                }
                vec.addElement(new Move(from, to, captured, false, lost, orderScore));
            }
        }
        return vec.elements();
    }

    public final synchronized Enumeration generateQuietMoves() {
        return new MoveEnumerator(this);
    }

    /**
     * Non-promoting pawn pushes. The first pass (i = 8) makes one-step pushes and keeps them in
     * singleAdvance, and the second pass (i = 16) pushes again from those that landed on the row
     * next to the start row.
     */
    private final Enumeration generatePawnPushes() {
        Vector vec = new Vector();
        long pawns = this.blackPawns;
        long singleAdvance = 0L;
        if (this.whiteToMove) {
            pawns = this.whitePawns;
        }
        for (int i = 8; i <= 16; i += 8) {
            // advance is consumed below, singleAdvance keeps the one-step pushes
            long advance;
            if (this.whiteToMove) {
                if (i == 8) {
                    // 0xffffffffffff keeps squares 16 to 63 (rows 2 to 7), so white pawns on row
                    // 1, which promote, are left to generatePromotions; << 8 moves each pawn one
                    // row up.
                    advance = ((pawns & 0xffffffffffffL) << 8) & (~this.occupancy);
                    singleAdvance = advance;
                } else {
                    // 0xff0000 is row 5 (squares 40 to 47), where a white pawn lands after one
                    // step from its start row 6. A second empty square gives the two-step push
                    // with from = to + 16.
                    advance = ((singleAdvance & 0xff0000L) << 8) & (~this.occupancy);
                }
            } else if (i == 8) {
                // ~0xffff drops squares 48 to 63, so black pawns on row 6 are left to
                // generatePromotions; >>> 8 moves each pawn one row down.
                advance = ((pawns & (~0xffffL)) >>> 8) & (~this.occupancy);
                singleAdvance = advance;
            } else {
                // 0xff0000000000 is row 2 (squares 16 to 23), one step from black's start row 1.
                advance = ((singleAdvance & 0xff0000000000L) >>> 8) & (~this.occupancy);
            }
            while (advance != 0L) {
                int to = this.lowestBitIndex(advance);
                advance ^= ChessBoard.squareMasks[to];
                int from;
                if (this.whiteToMove) {
                    from = to + i;
                } else {
                    from = to - i;
                }
                // This Move carries no capture or rights; makeMove recognises a two-square push
                // from the distance.
                vec.addElement(new Move(from, to));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateQuietKnightMoves() {
        Vector vec = new Vector();
        long knights = this.blackKnights | 0L;
        if (this.whiteToMove) {
            knights = this.whiteKnights | 0L;
        }
        while (knights != 0L) {
            int from = this.lowestBitIndex(knights);
            knights ^= ChessBoard.squareMasks[from];
            // Empty squares only, so no move here repeats a capture from generateKnightMoves.
            long moves = ChessBoard.knightAttacks[from] & (~this.occupancy);
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                vec.addElement(new Move(from, to));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateQuietBishopMoves() {
        Vector vec = new Vector();
        long bishops = this.blackBishops | this.blackQueens;
        if (this.whiteToMove) {
            bishops = this.whiteBishops | this.whiteQueens;
        }
        while (bishops != 0L) {
            int from = this.lowestBitIndex(bishops);
            bishops ^= ChessBoard.squareMasks[from];
            long moves = this.diagonalAttacks(from) & (~this.occupancy);
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                vec.addElement(new Move(from, to));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateQuietRookMoves() {
        Vector vec = new Vector();
        long rooks = this.blackRooks | this.blackQueens;
        if (this.whiteToMove) {
            rooks = this.whiteRooks | this.whiteQueens;
        }
        while (rooks != 0L) {
            int from = this.lowestBitIndex(rooks);
            rooks ^= ChessBoard.squareMasks[from];
            long moves = this.rankFileAttacks(from) & (~this.occupancy);
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                int lost = 0;
                if (this.board[from] == 500) {
                    if ((from == 63) && ((this.whiteCastleRights & 1) != 0)) {
                        lost = 1;
                    } else if ((from == 56) && ((this.whiteCastleRights & 2) != 0)) {
                        lost = 2;
                    }
                } else if (this.board[from] == -500) {
                    if ((from == 7) && ((this.blackCastleRights & 1) != 0)) {
                        lost = 1;
                    } else if ((from == 0) && ((this.blackCastleRights & 2) != 0)) {
                        lost = 2;
                    }
                }
                // Rights are lost as in generateRookMoves. The score -10000 is lower than every
                // capture and promotion score computed in this class.
                vec.addElement(new Move(from, to, 0, false, lost, -10_000));
            }
        }
        return vec.elements();
    }

    private final Enumeration generateQuietKingMoves() {
        Vector vec = new Vector();
        long king = this.blackKing;
        if (this.whiteToMove) {
            king = this.whiteKing;
        }
        while (king != 0L) {
            int from = this.lowestBitIndex(king);
            king ^= ChessBoard.squareMasks[from];
            long moves = ChessBoard.kingAttacks[from] & (~this.occupancy);
            while (moves != 0L) {
                int to = this.lowestBitIndex(moves);
                moves ^= ChessBoard.squareMasks[to];
                int lost = 0;
                // As in generateKingMoves, every king step gives up all remaining rights.
                if (this.board[from] == 5_000) {
                    lost = this.whiteCastleRights;
                } else {
                    lost = this.blackCastleRights;
                }
                vec.addElement(new Move(from, to, 0, false, lost, -10_000));
            }
        }
        return vec.elements();
    }

    /**
     * Each diagonal is stored contiguously in antiDiagonalOccupancy or diagonalOccupancy.
     * lineShift gives where the diagonal starts and lineBits gives its length, between 1 and 8.
     * The bits are read as a rank, looked up in rankAttacks, and each attack bit is mapped back
     * along the diagonal.
     */
    private final long diagonalAttacks(int index) {
        long diagonalRankAttacks = 0L;
        long antiDiagonalRankAttacks = 0L;

        // row and column of the square
        int row = ((8 * (index / 8)) / 8);
        int col = (index - (8 * row));
        
        // Masks with lineBits low bits set, one bit per square of each line; for example 7 for a
        // line of length 3.
        int aBits = MathUtil.power(2, lineBitsA[index]) - 1;
        int bBits = MathUtil.power(2, lineBitsB[index]) - 1;

        // In indexDiagonalRank, bit k is the square of the row + col line in row (lowest row on
        // that line) + k. In antiDiagonalRank, bit k is k steps back toward row 0 from the col -
        // row line's end nearest row 7.
        int indexDiagonalRank = (int) ((this.antiDiagonalOccupancy >> lineShiftA[index]) & aBits);
        int antiDiagonalRank = (int) ((this.diagonalOccupancy >> lineShiftB[index]) & bBits);

        int roundedRank;
        // The slider's position on the 8-bit line is 7 minus its bit number k. When row + col <=
        // 7, k = row and the position is 7 - row. Above 7 the lowest row is row + col - 7, so k =
        // 7 - col and the position is col.
        if ((col + row) > 7) {
            roundedRank = col;
        } else {
            roundedRank = (7 - row);
        }
        // aBits cuts the attack byte to the line's length and also drops the byte's sign bits; <<
        // 56 lets lowestBitIndex return 7 - k. Example: a slider on square 0 has a line of length
        // 1 and aBits 1, and rankAttacks[7][1] reaches only bits 1 to 7, so nothing survives the
        // mask.
        long flippedAttackIndex = ((((long) rankAttacks[roundedRank][indexDiagonalRank]) & aBits) << 56);
        int newFile, newRank;
        // ind is the square holding bit 0: row 0 at column row + col, or column 7 at row row + col
        // - 7. Each further bit lies 7 squares on, one row down and one column left.
        if ((col + row) > 7) {
            newFile = 7;
            newRank = row - (7 - col);
        } else {
            newFile = col + row;
            newRank = 0;
        }
        int ind = newFile + newRank * 8;
        while (flippedAttackIndex != 0L) {
            int fi = this.lowestBitIndex(flippedAttackIndex);
            flippedAttackIndex ^= ChessBoard.squareMasks[fi];
            int nInd = ind + (7 - fi) * 7;
            diagonalRankAttacks |= ChessBoard.squareMasks[nInd];
        }
        // On a col - row line, the end nearest row 7 holds bit 0 and k counts back from it, so the
        // slider's position 7 - k works out to max(col, row).
        if (col > row) {
            roundedRank = col;
        } else {
            roundedRank = row;
        }
        flippedAttackIndex = ((((long) rankAttacks[roundedRank][antiDiagonalRank]) & bBits) << 56);
        // ind is that end square: on column 7 when col >= row, otherwise on row 7. Each further
        // bit lies 9 squares back, one row up and one column left.
        if (col >= row) {
            newFile = 7;
            newRank = (7 - col) + row;
        } else {
            newFile = (7 - row) + col;
            newRank = 7;
        }
        ind = newFile + newRank * 8;
        while (flippedAttackIndex != 0L) {
            int fi = this.lowestBitIndex(flippedAttackIndex);
            flippedAttackIndex ^= ChessBoard.squareMasks[fi];
            int nInd = ind - (7 - fi) * 9;
            antiDiagonalRankAttacks |= ChessBoard.squareMasks[nInd];
        }
        return (diagonalRankAttacks | antiDiagonalRankAttacks);
    }

    /**
     * Rank and file squares that a rook or queen on index reaches, each ray ending on and
     * including the first occupied square of either colour.
     */
    private final long rankFileAttacks(int index) {
        long fileAttacks = 0L;

        int row = ((8 * (index / 8)) / 8);
        int col = (index - (8 * row));

        // r1 shifts row `row` of occupancy to the low byte with column c at bit 7 - c, the layout
        // rankAttacks expects; r2 does the same for file col in fileOccupancy.
        int r1 = 56 - 8 * row;
        int r2 = 56 - 8 * col;

        int indexRank = (int) ((this.occupancy >> r1) & 0xff);
        // In fileOccupancy, file col is stored as a row and the original row r sits at position
        // 7 - r, so the lookup uses 7 - row.
        int indexFile = (int) ((this.fileOccupancy >> r2) & 0xff);
        
        // Example: the white rook on 63 at the start, row 7 and col 7: r1 = 0, indexRank = 0xff,
        // and rankAttacks[7][0xff] is 0b10, which is only square 62, the blocking piece itself.
        long rankAttacks = ((((long) ChessBoard.rankAttacks[col][indexRank]) & 0xff) << r1);
        long flippedAttacks = ((((long) ChessBoard.rankAttacks[7 - row][indexFile]) & 0xff) << 56);
        while (flippedAttacks != 0L) {
            int fi = this.lowestBitIndex(flippedAttacks);
            flippedAttacks ^= ChessBoard.squareMasks[fi];
            // fi is 7 - r for the attacked square's original row r, so the shift 8 * (fi + 1) - (1
            // + col) equals 63 - (8r + col), that square's squareMasks bit.
            fileAttacks |= (1L << (8 * (fi + 1) - (1 + col)));
        }
        return (rankAttacks | fileAttacks);
    }

    // a king is placed temporarily on the square it passes over,
    // castling is only generated if that square is not attacked
    private final Enumeration generateCastlingMoves() {
        // Kingside needs rights bit 1 and the two squares between king and rook empty; queenside
        // needs bit 2 and three empty squares. The king and rook squares are not read here; the
        // rights are cleared whenever the king moves, or a corner rook moves or is captured.
        int castlingRights = 0;
        Vector vec = new Vector();
        if (this.whiteToMove) {
            castlingRights = this.whiteCastleRights;
            // king is the square the king crosses going kingside (61), and kingShift the one it
            // crosses going queenside (59). The king stays on its home square during the test.
            int king = 61;
            int kingShift = 59;
            if (((castlingRights & 1) != 0)
                    && (this.board[king] == 0)
                    && (this.board[king + 1] == 0)) {
                if (this.whiteToMove) {
                    // The temporary king is written straight into the array and bitboards, not
                    // through placePiece, so materialBalance and the hash never see it. The square
                    // was just checked empty, so the XORs below undo these ORs exactly.
                    this.board[king] = 5_000;
                    this.whiteKing |= ChessBoard.squareMasks[king];
                    this.whiteOccupancy |= ChessBoard.squareMasks[king];
                } else {
                    this.board[king] = -5_000;
                    this.blackKing |= ChessBoard.squareMasks[king];
                    this.blackOccupancy |= ChessBoard.squareMasks[king];
                }
                this.occupancy |= ChessBoard.squareMasks[king];
                this.fileOccupancy |= squareMasks[mirrorIndex[king]];
                this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[king]];
                this.diagonalOccupancy |= squareMasks[diagonalIndex[king]];
                // isKingInCheck looks for any opposing capture of a 5000-valued piece, so an
                // attack on either the home square or the crossed square blocks the move. The
                // move, 60 to 62 here, gives up all rights through lost.
                if (!this.isKingInCheck(this.whiteToMove)) {
                    vec.addElement(new Move(king - 1, king + 1, 0,
                            false, castlingRights, -10_000));
                }
                if (this.whiteToMove) {
                    this.whiteKing ^= squareMasks[king];
                    this.whiteOccupancy ^= squareMasks[king];
                } else {
                    this.blackKing ^= squareMasks[king];
                    this.blackOccupancy ^= squareMasks[king];
                }
                this.board[king] = 0;
                this.occupancy ^= squareMasks[king];
                this.fileOccupancy ^= squareMasks[mirrorIndex[king]];
                this.antiDiagonalOccupancy ^= squareMasks[antiDiagonalIndex[king]];
                this.diagonalOccupancy ^= squareMasks[diagonalIndex[king]];

            }
            // Queenside: squares 59, 58 and 57 must be empty, the king is tried on 59, and the
            // move is 60 to 58.
            if (((castlingRights & 2) != 0)
                    && (this.board[kingShift] == 0)
                    && (this.board[kingShift - 1] == 0)
                    && (this.board[kingShift - 2] == 0)) {
                if (this.whiteToMove) {
                    this.board[kingShift] = 5_000;
                    this.whiteKing |= ChessBoard.squareMasks[kingShift];
                    this.whiteOccupancy |= ChessBoard.squareMasks[kingShift];
                } else {
                    this.board[kingShift] = -5_000;
                    this.blackKing |= ChessBoard.squareMasks[kingShift];
                    this.blackOccupancy |= ChessBoard.squareMasks[kingShift];
                }
                this.occupancy |= ChessBoard.squareMasks[kingShift];
                this.fileOccupancy |= squareMasks[mirrorIndex[kingShift]];
                this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[kingShift]];
                this.diagonalOccupancy |= squareMasks[diagonalIndex[kingShift]];
                if (!this.isKingInCheck(this.whiteToMove)) {
                    vec.addElement(new Move(kingShift + 1, kingShift - 1, 0,
                            false, castlingRights, -10_000));
                }
                if (this.whiteToMove) {
                    this.whiteKing ^= squareMasks[kingShift];
                    this.whiteOccupancy ^= squareMasks[kingShift];
                } else {
                    this.blackKing ^= squareMasks[kingShift];
                    this.blackOccupancy ^= squareMasks[kingShift];
                }
                this.board[kingShift] = 0;
                this.occupancy ^= squareMasks[kingShift];
                this.fileOccupancy ^= squareMasks[mirrorIndex[kingShift]];
                this.antiDiagonalOccupancy ^= squareMasks[antiDiagonalIndex[kingShift]];
                this.diagonalOccupancy ^= squareMasks[diagonalIndex[kingShift]];
            }
        } else {// it is black's move
            // Black mirrors this on row 0: the king starts on 4, the crossed squares are 5 and 3,
            // and the moves are 4 to 6 and 4 to 2.
            castlingRights = this.blackCastleRights;
            int king = 5;
            int kingShift = 3;
            if (((castlingRights & 1) != 0)
                    && (this.board[king] == 0)
                    && (this.board[king + 1] == 0)) {
                if (this.whiteToMove) {
                    this.board[king] = 5_000;
                    this.whiteKing |= ChessBoard.squareMasks[king];
                    this.whiteOccupancy |= ChessBoard.squareMasks[king];
                } else {
                    this.board[king] = -5_000;
                    this.blackKing |= ChessBoard.squareMasks[king];
                    this.blackOccupancy |= ChessBoard.squareMasks[king];
                }
                this.occupancy |= ChessBoard.squareMasks[king];
                this.fileOccupancy |= squareMasks[mirrorIndex[king]];
                this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[king]];
                this.diagonalOccupancy |= squareMasks[diagonalIndex[king]];
                if (!this.isKingInCheck(this.whiteToMove)) {
                    vec.addElement(new Move(king - 1, king + 1, 0,
                            false, castlingRights, -10_000));
                }
                if (this.whiteToMove) {
                    this.whiteKing ^= squareMasks[king];
                    this.whiteOccupancy ^= squareMasks[king];
                } else {
                    this.blackKing ^= squareMasks[king];
                    this.blackOccupancy ^= squareMasks[king];
                }
                this.board[king] = 0;
                this.occupancy ^= squareMasks[king];
                this.fileOccupancy ^= squareMasks[mirrorIndex[king]];
                this.antiDiagonalOccupancy ^= squareMasks[antiDiagonalIndex[king]];
                this.diagonalOccupancy ^= squareMasks[diagonalIndex[king]];
            }
            if (((castlingRights & 2) != 0)
                    && (this.board[kingShift] == 0)
                    && (this.board[kingShift - 1] == 0)
                    && (this.board[kingShift - 2] == 0)) {
                if (this.whiteToMove) {
                    this.board[kingShift] = 5_000;
                    this.whiteKing |= ChessBoard.squareMasks[kingShift];
                    this.whiteOccupancy |= ChessBoard.squareMasks[kingShift];
                } else {
                    this.board[kingShift] = -5_000;
                    this.blackKing |= ChessBoard.squareMasks[kingShift];
                    this.blackOccupancy |= ChessBoard.squareMasks[kingShift];
                }
                this.occupancy |= ChessBoard.squareMasks[kingShift];
                this.fileOccupancy |= squareMasks[mirrorIndex[kingShift]];
                this.antiDiagonalOccupancy |= squareMasks[antiDiagonalIndex[kingShift]];
                this.diagonalOccupancy |= squareMasks[diagonalIndex[kingShift]];
                if (!this.isKingInCheck(this.whiteToMove)) {
                    vec.addElement(new Move(kingShift + 1, kingShift - 1, 0,
                            false, castlingRights, -10_000));
                }
                if (this.whiteToMove) {
                    this.whiteKing ^= squareMasks[kingShift];
                    this.whiteOccupancy ^= squareMasks[kingShift];
                } else {
                    this.blackKing ^= squareMasks[kingShift];
                    this.blackOccupancy ^= squareMasks[kingShift];
                }
                this.board[kingShift] = 0;
                this.occupancy ^= squareMasks[kingShift];
                this.fileOccupancy ^= squareMasks[mirrorIndex[kingShift]];
                this.antiDiagonalOccupancy ^= squareMasks[antiDiagonalIndex[kingShift]];
                this.diagonalOccupancy ^= squareMasks[diagonalIndex[kingShift]];
            }
        }
        return vec.elements();
    }

    /**
     * Returns a copy, so writes to it do not reach this board's array or leave the bitboards out
     * of step.
     */
    public final synchronized int[] getBoard() {
        int[] copy = new int[64];
        System.arraycopy(this.board, 0, copy, 0, this.board.length);
        return copy;
    }

    /**
     * Accepts move only if it matches one from generateMoves and does not leave the mover's king
     * attacked; popEnPassant then rebases the per-ply data. Otherwise it returns false after
     * undoing any trial.
     */
    public final synchronized boolean makeMoveIfLegal(Move move) {
        Enumeration en = this.generateMoves();
        boolean found = false;
        Move m = null;
        while (en.hasMoreElements()) {
            m = (Move) en.nextElement();
            if (m.equals(move)) {
                found = true;
                break;
            }
        }
        if (m != null && found) {
            // The matched generated move is applied, so makeMove reads the captured piece, rights
            // lost and en passant flag that this board produced rather than those of the argument.
            this.makeMove(m);
            // makeMove has flipped the side, so !whiteToMove is the side that just moved.
            if (this.isKingInCheck(!this.whiteToMove)) {
                this.unmakeMove(m);
                return false;
            }
            this.popEnPassant();
            return true;
        }
        return false;
    }

    /**
     * Reports whether the king of the given colour can be captured. The side flag is set to the
     * other colour, that side's captures are enumerated, and any capture of a 5000-valued piece
     * counts. The flag is put back on both exits.
     */
    public final synchronized boolean isKingInCheck(boolean white) {
        boolean oldMove = this.whiteToMove;
        this.whiteToMove = !white;
        Enumeration en = this.generateCaptures();
        while (en.hasMoreElements()) {
            Move m = (Move) en.nextElement();
            if (Math.abs(m.captured()) == 5000) {
                this.whiteToMove = oldMove;
                return true;
            }
        }
        this.whiteToMove = oldMove;
        return false;
    }

    // static access to the private move generators

    public static Enumeration listPromotions(ChessBoard b) {
        return b.generatePromotions();
    }

    public static Enumeration listPawnCaptures(ChessBoard b) {
        return b.generatePawnCaptures();
    }

    public static Enumeration listKnightMoves(ChessBoard b) {
        return b.generateKnightMoves();
    }

    public static Enumeration listBishopMoves(ChessBoard b) {
        return b.generateBishopMoves();
    }

    public static Enumeration listRookMoves(ChessBoard b) {
        return b.generateRookMoves();
    }

    public static Enumeration listKingMoves(ChessBoard b) {
        return b.generateKingMoves();
    }

    public static Enumeration listCastlingMoves(ChessBoard b) {
        return b.generateCastlingMoves();
    }

    public static Enumeration listPawnPushes(ChessBoard b) {
        return b.generatePawnPushes();
    }

    public static Enumeration listQuietKnightMoves(ChessBoard b) {
        return b.generateQuietKnightMoves();
    }

    public static Enumeration listQuietBishopMoves(ChessBoard b) {
        return b.generateQuietBishopMoves();
    }

    public static Enumeration listQuietRookMoves(ChessBoard b) {
        return b.generateQuietRookMoves();
    }

    public static Enumeration listQuietKingMoves(ChessBoard b) {
        return b.generateQuietKingMoves();
    }

}
