/*
 * Holds the board-input state shared between the key-handling code and the RepaintTask timer
 * thread. The fields are volatile, so each thread sees the other's writes without locking.
 */
package unnamed;

public final class SquareSelection {
	public volatile int cursorSquare;

	public volatile int selectedSquare;

	public volatile boolean cursorShown;

	public SquareSelection() {
		reset();
	}

	public final void reset() {
		// the cursor starts on square 48 (a2), on one of the player's pawns
		this.cursorSquare = 48;
		// The value -1 means no square is selected; clearSelectedSquare and clearSelection both
		// restore it.
		this.selectedSquare = -1;
		// RepaintTask flips this flag on every tick, so the cursor blinks.
		this.cursorShown = false;
	}

	public final int getCursorSquare() {
		return cursorSquare;
	}

	public final void setCursorSquare(int cursorSquare) {
		this.cursorSquare = cursorSquare;
	}

	public final int getSelectedSquare() {
		return selectedSquare;
	}

	public final void setSelectedSquare(int selectedSquare) {
		this.selectedSquare = selectedSquare;
	}

	public final void clearSelectedSquare() {
		this.selectedSquare = -1;
	}

	public final boolean isCursorShown() {
		return cursorShown;
	}

	public final void setCursorShown(boolean cursorShown) {
		this.cursorShown = cursorShown;
	}

	public final void toggleCursorShown() {
		this.cursorShown = !cursorShown;
	}

	public final void clearSelection() {
		if (selectedSquare != -1) {
			selectedSquare = -1;
		}
	}

}
