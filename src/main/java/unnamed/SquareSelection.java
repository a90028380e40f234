/*
 * Holds the board-input state shared between the key-handling code and the RepaintTask timer
 * thread. The fields are volatile, so each thread sees the other's writes without locking.
 */
package unnamed;

public final class SquareSelection {
	public volatile int pendingKey;

	public volatile int selectedSquare;

	public volatile boolean showHints;

	public SquareSelection() {
		reset();
	}

	public final void reset() {
		// the cursor starts on square 48 (a2), on one of the player's pawns
		this.pendingKey = 48;
		// The value -1 means no square is selected; clearSelectedSquare and clearSelection both
		// restore it.
		this.selectedSquare = -1;
		// RepaintTask flips this flag on every tick, so hints blink on and off.
		this.showHints = false;
	}

	public final int getPendingKey() {
		return pendingKey;
	}

	public final void setPendingKey(int pendingKey) {
		this.pendingKey = pendingKey;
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

	public final boolean isShowHints() {
		return showHints;
	}

	public final void setShowHints(boolean showHints) {
		this.showHints = showHints;
	}

	public final void toggleShowHints() {
		this.showHints = !showHints;
	}

	public final void clearSelection() {
		if (selectedSquare != -1) {
			selectedSquare = -1;
		}
	}

}
