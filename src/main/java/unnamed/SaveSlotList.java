/*
 * Shows five save slots used both for loading and for saving, chosen by mode: 1 loads, which is
 * the default, and 2 saves. Entries read "game N" up to the store's saved-game count and "<empty
 * slot>" after it. List index i maps to store slot i + 1. A successful load resets the game
 * screen, while a successful save that used an empty entry relabels the first empty one.
 */
package unnamed;

import com.vallazo.chessbuddy.ChessBuddy;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

public final class SaveSlotList extends List implements CommandListener {

	public ChessBuddy midlet;
	public int mode;
	public GameStore slots;
	public Image icon;

	public Command backCommand;
	public Command selectCommand;

	public SaveSlotList(ChessBuddy midlet) throws IOException {
		super("Choose slot", List.IMPLICIT);
		this.midlet = midlet;

		slots = GameStore.INSTANCE;

		selectCommand = new Command("Select", Command.OK, 1);
		backCommand = new Command("Back", Command.CANCEL, 1);

		addCommand(selectCommand);
		addCommand(backCommand);

		mode = 1;
		icon = MathUtil.cropImage(60, 0, 12, 12, "/images/icons.png");

		setCommandListener(this);
		fillSlots();
	}

	public final void fillSlots() {
		int slotCount = slots.getSavedGameCount();

		// The labels assume the saved games fill slots 1 to slotCount without gaps.
		for (int x = 1; x <= 5; x++) {
			if (x <= slotCount) {
				append("game " + x, icon);
			} else {
				append("<empty slot>", icon);
			}
		}
	}
	
	public final void clearSlots() {
		for (int x = 0; x < 5; x++) {
			set(x, "<empty slot>", icon);
		}
	}

	private final void fillEmptySlot() {
		for (int x = 0; x < 5; x++) {
			// Relabels the lowest empty entry, not necessarily the one just saved to.
			if (getString(x).equals("<empty slot>")) {
				set(x, "game " + (x + 1), icon);
				break;
			}
		}
	}

	public final void commandAction(Command cmd, Displayable d) {
		int selected = getSelectedIndex();

		if (cmd == List.SELECT_COMMAND || cmd == selectCommand) {

			if (mode == 1) {
				// load, ignored like New game while the engine's move is being played

				if (midlet.getGameScreen().isThinking()) {
					return;
				}

				if (getString(selected).equals("<empty slot>")) {
					midlet.showAlert("Slot empty!", "You can't load from an empty slot", false);
					return;
				}

				// stopSearch runs before loading, and resetGame after it so the canvas rereads
				// the loaded position.
				midlet.getEngine().stopSearch();

				try {
					slots.loadGame(selected + 1);
				} catch (RecordStoreException ex) {
					midlet.showAlert("Error loading", ex.getMessage(), false);
					return;
				}

				midlet.getGameScreen().resetGame();
				midlet.showSuccess("Game loaded!", true);

			} else if (mode == 2) {
				// save

				if (!midlet.getGameScreen().isWhiteTurn()) {
					midlet.showAlert("Error saving",
							"You can't save a game while ChessBuddy is thinking"
									+ ", or when game has ended.", false);
					return;
				}

				try {
					slots.saveGame(selected + 1);
				} catch (RecordStoreException ex) {
					midlet.showAlert("Error saving", ex.getMessage(), false);
					return;
				}

				midlet.showSuccess("Game saved!", false);

				if (getString(selected).equals("<empty slot>")) {
					// need to increase the number of existing games
					// in the menu
					fillEmptySlot();
				}
			}

		} else if (cmd == backCommand) {
			midlet.showMainMenu();
			return;
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
}
