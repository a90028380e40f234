/*
 * Saves and restores a ChessBoard in the "games" record store, one game per record. A record holds
 * a boolean, the white and black castle-rights bytes, two castled flags, a long for the first
 * en-passant entry and an int material balance. After these come (square, piece code) byte pairs
 * for occupied squares only, then a terminator byte 100. Piece codes 1 to 6 stand for the values
 * 5000, 900, 500, 340, 325 and 100, and the sign gives the colour.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameStore {
	public static final GameStore INSTANCE = new GameStore();

	public ChessBoard game;

	private GameStore() {
		// singleton
	}

	public final void setGame(ChessBoard game) {
		this.game = game;
	}

	/**
	 * index is an RMS record ID. If it is larger than the record count, a new record is appended;
	 * otherwise that record is overwritten. For example, with 2 records, index 3 adds a record and
	 * index 2 replaces the second.
	 */
	public final void saveGame(int index) throws RecordStoreException {
		int[] board = game.getBoard();

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytestream);
		try {
			// The first field is always written as true, and loadGame reads it back into
			// whiteToMove.
			out.writeBoolean(true);

			out.writeByte(game.whiteCastleRights);
			out.writeByte(game.blackCastleRights);
			out.writeBoolean(game.whiteCastled);
			out.writeBoolean(game.blackCastled);

			// Only entry 0 of enPassantHistory is stored.
			out.writeLong(game.enPassantHistory[0]);
			out.writeInt(game.materialBalance);

			// piece values: king 5000, queen 900, rook 500, bishop 340,
			// knight 325, pawn 100; negative for black
			for (int position = 0; position < 64; position++) {
				// Empty squares are skipped, so a starting position gives 32 pairs.
				if (board[position] != 0) {
					out.writeByte(position);
					switch (board[position]) {
					case 5000:
						out.writeByte(1);
						break;
					case 900:
						out.writeByte(2);
						break;
					case 500:
						out.writeByte(3);
						break;
					case 340:
						out.writeByte(4);
						break;
					case 325:
						out.writeByte(5);
						break;
					case 100:
						out.writeByte(6);
						break;
					case -5000:
						out.writeByte(-1);
						break;
					case -900:
						out.writeByte(-2);
						break;
					case -500:
						out.writeByte(-3);
						break;
					case -340:
						out.writeByte(-4);
						break;
					case -325:
						out.writeByte(-5);
						break;
					case -100:
						out.writeByte(-6);
						break;
					}
				}
			}

			// The terminator 100 cannot be mistaken for a square index, which only runs from 0 to
			// 63.
			out.writeByte(100);
			out.close();
		} catch (IOException e) {
			throw new RecordStoreException("There was an error while saving the game. Try deleting all games.");
		}

		// The game is fully serialized before the store is opened, so a serialization error never
		// touches stored records.
		byte[] data = bytestream.toByteArray();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("games", true);
			if (index > store.getNumRecords()) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(index, data, 0, data.length);
			}
		} catch (RecordStoreException e) {
			throw new RecordStoreException("There was an error while saving the game. Try deleting all games.");
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads record index, decodes it into a new 64-square array and passes that array to
	 * game.loadBoard. The header fields are written straight into game while they are read.
	 */
	public final void loadGame(int index) throws RecordStoreException {
		int[] board = new int[64];
		for (int i = 0; i < 64; i++) {
			board[i] = 0;
		}

		byte[] data = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("games", true);
			data = store.getRecord(index);
			if (data == null) {
				throw new RecordStoreException("There was an error while loading the game. Try deleting all games.");
			}
		} catch (RecordStoreException e) {
			throw new RecordStoreException("There was an error while loading the game. Try deleting all games.");
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream in = new DataInputStream(bais);
		try {
			game.whiteToMove = in.readBoolean();
			game.whiteCastleRights = in.readByte();
			game.blackCastleRights = in.readByte();
			game.whiteCastled = in.readBoolean();
			game.blackCastled = in.readBoolean();
			game.enPassantHistory[0] = in.readLong();
			game.materialBalance = in.readInt();

			byte position;
			// Pairs are read until a position byte of 100 appears. A truncated record raises
			// EOFException, which becomes the generic load error below.
			while ((position = in.readByte()) != 100) {
				byte piece = in.readByte();
				int value = 0;
				// An unknown piece code leaves value at 0, which means an empty square.
				switch (piece) {
				case 1:
					value = 5000;
					break;
				case 2:
					value = 900;
					break;
				case 3:
					value = 500;
					break;
				case 4:
					value = 340;
					break;
				case 5:
					value = 325;
					break;
				case 6:
					value = 100;
					break;
				case -1:
					value = -5000;
					break;
				case -2:
					value = -900;
					break;
				case -3:
					value = -500;
					break;
				case -4:
					value = -340;
					break;
				case -5:
					value = -325;
					break;
				case -6:
					value = -100;
					break;
				}
				board[position] = value;
			}

			in.close();
		} catch (Exception e) {
			throw new RecordStoreException("There was an error while loading the game. Try deleting all games.");
		}

		// The board array is handed over only after the whole record has decoded without error.
		game.loadBoard(board);
	}

	public final void deleteGameStore() {
		try {
			// Errors are ignored, for example when no store exists yet.
			RecordStore.deleteRecordStore("games");
		} catch (RecordStoreException e) {
		}
	}

	public final int getSavedGameCount() {
		try {
			// Opening with create set to true means a missing store is created empty and gives 0.
			RecordStore recordStore = RecordStore.openRecordStore("games", true);
			int numRecords = recordStore.getNumRecords();
			recordStore.closeRecordStore();
			return numRecords;
		} catch (RecordStoreException e) {
			return 0;
		}
	}

}
