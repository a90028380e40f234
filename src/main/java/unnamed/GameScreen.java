/*
 * Full-screen canvas that shows the chess board, two clock faces and a turn indicator, and turns
 * key presses into the player's moves. Every draw method writes into the off-screen frame image,
 * and paint only copies that frame to the display. The board layer is cached in cachedBoard and is
 * rebuilt only after refreshSquares bumps boardVersion. A move flows from keyPressed to
 * handleSquare and tryMove, which asks the board to apply it, animates it, flips the turn and
 * starts a MoveThread for the reply. showNotify must run before any drawing, because it creates
 * the images the draw methods write to.
 */
package unnamed;

import com.vallazo.chessbuddy.ChessBuddy;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {

	public static int oddSquareColor = 0x7575FF;
	public static int evenSquareColor = 0xC4C4FF;

	public ChessBoard board;
	/**
	 * Piece values indexed by square, file + 8 * rank, reloaded from the board by refreshSquares;
	 * also the lock object for drawBoard and refreshSquares.
	 */
	public int[] squares;
	public ChessSearch engine;
	public ChessBuddy midlet;

	public Image boardImage;
	public Image moveCursorImage;
	public Image selectCursorImage;

	public Image blackPawn;
	public Image blackKnight;
	public Image blackBishop;
	public Image blackRook;
	public Image blackQueen;
	public Image blackKing;

	public Image whitePawn;
	public Image whiteKnight;
	public Image whiteBishop;
	public Image whiteRook;
	public Image whiteQueen;
	public Image whiteKing;
	public Image offscreen;

	/**
	 * Board and pieces without cursors, clocks or dialogs; drawBoard restores the frame from it
	 * while the versions match, and animateMove reuses it as the background.
	 */
	public Image cachedBoard;
	public Graphics cachedBoardGraphics;
	/**
	 * drawnVersion starts at -1, so the first drawBoard always renders the pieces.
	 */
	public int boardVersion = 0;
	public int drawnVersion = -1;
        
	public Image frame;

	public Graphics frameGraphics;
	public SquareSelection selection;

	/**
	 * Non-null exactly while the refresh task is scheduled; the arrow keys move the cursor only
	 * then.
	 */
	public Timer refreshTimer;
	public SwitchIndicator clock;

	public ClockFace leftPanel;
	public ClockFace rightPanel;

	public volatile boolean suspended = false;
	public volatile boolean thinking = false;

	// positive values are white pieces, negative values black pieces
	private final Image pieceImage(int value) {

		// Zero, an empty square, and any unlisted value fall through to null, so callers must skip
		// empty squares as drawBoard does.
		switch (value) {
		case 100:
			return whitePawn;

		case 325:
			return whiteKnight;

		case 340:
			return whiteBishop;

		case 500:
			return whiteRook;

		case 900:
			return whiteQueen;

		case 5000:
			return whiteKing;

		case -100:
			return blackPawn;

		case -325:
			return blackKnight;

		case -340:
			return blackBishop;

		case -500:
			return blackRook;

		case -900:
			return blackQueen;

		case -5000:
			return blackKing;
		}

		return null;
	}

	public GameScreen(ChessBoard board, ChessSearch engine, ChessBuddy midlet)
			throws IOException {

		this.board = board;
		this.engine = engine;
		this.midlet = midlet;

		squares = board.getBoard();
		selection = new SquareSelection();
		clock = new SwitchIndicator(this);

		// the player moves first, so the player's clock runs from the start
		leftPanel = new ClockFace();
		rightPanel = new ClockFace();
		rightPanel.start();

		boardImage = Image.createImage("/images/board_blue.png");

		// load board images
		blackPawn = Image.createImage("/images/pieces/black/pawn.png");
		blackKnight = Image.createImage("/images/pieces/black/knight.png");
		blackBishop = Image.createImage("/images/pieces/black/bishop.png");
		blackRook = Image.createImage("/images/pieces/black/rook.png");
		blackQueen = Image.createImage("/images/pieces/black/queen.png");
		blackKing = Image.createImage("/images/pieces/black/king.png");
		whitePawn = Image.createImage("/images/pieces/white/pawn.png");
		whiteKnight = Image.createImage("/images/pieces/white/knight.png");
		whiteBishop = Image.createImage("/images/pieces/white/bishop.png");
		whiteRook = Image.createImage("/images/pieces/white/rook.png");
		whiteQueen = Image.createImage("/images/pieces/white/queen.png");
		whiteKing = Image.createImage("/images/pieces/white/king.png");

		moveCursorImage = Image.createImage("/images/cursor_move.png");
		selectCursorImage = Image.createImage("/images/cursor_select.png");

	}

	public final void showNotify() {

		// create back buffer

		// back buffer with cached board
		if (cachedBoard == null) {
			// Each full-screen image is created once, after a collection to free memory; later
			// calls reuse it.
			System.gc();
			cachedBoard = Image.createImage(getWidth(), getHeight());
			cachedBoardGraphics = cachedBoard.getGraphics();
		}

		// back buffer with all drawing items
		if (frame == null) {
			System.gc();
			frame = Image.createImage(getWidth(), getHeight());
			frameGraphics = frame.getGraphics();
		}

		// draw graphics to back buffer
		drawBoard();
		drawClocks();
		drawPanels();

		// start any refresh / animation timers

		if (!suspended) {
			startRefresh();
			clock.startBlink();
		}
	}

	public final void hideNotify() {
		if (!suspended) {
			stopRefresh();
			clock.stopBlink();
		}
	}

	public final void resetGame() {
		refreshSquares();
		suspended = false;

		clock.reset();
		selection.reset();

		leftPanel.reset();
		rightPanel.reset();

		rightPanel.start();
	}

	public final void redrawAll() {
		drawBoard();
		drawClocks();
		drawPanels();

		repaint();
		serviceRepaints();
	}

	public final void redrawStatus() {
		drawClocks();
		drawPanels();

		repaint();
		serviceRepaints();
	}

	/**
	 * Plays the info sound for type 0 and the error sound for type 1; any other type is silent.
	 * Blocks the caller for time ms, then redrawAll restores the frame from the board cache, which
	 * erases the dialog.
	 */
	private final void showMessage(String message, int type, long time) {

		drawMessage(message);

		repaint();
		serviceRepaints();

		switch (type) {

		case 0:
			AlertType.INFO.playSound(Display.getDisplay(midlet));
			break;

		case 1:
			AlertType.ERROR.playSound(Display.getDisplay(midlet));
			break;
		}

		try {
			Thread.sleep(time);
		} catch (InterruptedException ex) {
		}

		redrawAll();
	}

	public final void animateMove(Move move) {
		int from = move.from();
		int to = move.to();

		// Square to pixels: square 10 gives rank 1 and file 2, so fromX = 7 + 34 = 41 and fromY =
		// 7 + 17 = 24.
		int fromRank = from / 8;
		int fromFile = from - (fromRank * 8);

		fromRank = (fromRank * 8) / 8;

		int fromX = 7 + (17 * fromFile);
		int fromY = 7 + (17 * fromRank);

		int toRank = to / 8;
		int toFile = to - (toRank * 8);

		toRank = (toRank * 8) / 8;

		int toX = 7 + (17 * toFile);
		int toY = 7 + (17 * toRank);

		int vertDiff = toY - fromY;
		int horzDiff = toX - fromX;

		int shiftX = 0;
		int shiftY = 0;

		// The step sizes make both axes arrive together. Straight and diagonal moves step 1 per
		// axis, doubled below. Other moves step 2 on the longer axis and 1 on the shorter. From
		// file 1, rank 0 to file 2, rank 2, horzDiff is 17 and vertDiff is 34, so steps of 1 and 2
		// reach the target after 17 frames.
		if (vertDiff == 0) {
			shiftY = 0;

			if (isNonNegative(horzDiff)) {
				shiftX = 1;
			} else {
				shiftX = -1;
			}
		} else if (horzDiff == 0) {
			shiftX = 0;

			if (isNonNegative(vertDiff)) {
				shiftY = 1;
			} else {
				shiftY = -1;
			}
		} else if (Math.abs(horzDiff) == Math.abs(vertDiff)) {
			if (isNonNegative(horzDiff)) {
				shiftX = 1;
			} else {
				shiftX = -1;
			}

			if (isNonNegative(vertDiff)) {
				shiftY = 1;
			} else {
				shiftY = -1;
			}
		} else if (Math.abs(horzDiff) > Math.abs(vertDiff)) {
			if (isNonNegative(horzDiff)) {
				shiftX = 2;
			} else {
				shiftX = -2;
			}

			if (isNonNegative(vertDiff)) {
				shiftY = 1;
			} else {
				shiftY = -1;
			}
		} else {
			if (isNonNegative(horzDiff)) {
				shiftX = 1;
			} else {
				shiftX = -1;
			}

			if (isNonNegative(vertDiff)) {
				shiftY = 2;
			} else {
				shiftY = -2;
			}
		}

		// start animating the move

		cachedBoardGraphics.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		if ((fromFile + fromRank) / 2 * 2 == (fromFile + fromRank)) {
			cachedBoardGraphics.setColor(evenSquareColor);
		} else {
			cachedBoardGraphics.setColor(oddSquareColor);
		}

		cachedBoardGraphics.fillRect(fromX, fromY, 17, 17);

		int value = squares[from];

		Image img = pieceImage(value);

		// straight and diagonal moves step two pixels at a time

		if (Math.abs(shiftX) != 2 && Math.abs(shiftY) != 2) {
			shiftX = shiftX * 2;
			shiftY = shiftY * 2;
		}

		// Starting one step back makes the first do-while pass draw the piece on its origin
		// square.
		int x = fromX - shiftX;
		int y = fromY - shiftY;

		if (isShown()) {

			do {
				x += shiftX;
				y += shiftY;

				frameGraphics.drawImage(cachedBoard, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				frameGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);

				repaint();
				serviceRepaints();

				try {
					Thread.sleep(30);
				} catch (InterruptedException ex) {
				}

			} while (Math.abs(x - toX) > 1 || Math.abs(y - toY) > 1);
		}

		// This must come before drawBoard: bumping boardVersion forces a full rerender and
		// recache, because cachedBoard now holds the background with the origin square erased.
		refreshSquares();
		drawBoard();
		drawClocks();
		drawPanels();

		repaint();
	}

	/**
	 * Zero counts as non-negative, so a zero difference steps in the positive direction.
	 */
	private final boolean isNonNegative(int a) {

		if (Math.abs(a) == a)
			return true;
		else
			return false;
	}

	/**
	 * At most one timer runs, and only on white's turn; RepaintTask starts at once and repeats
	 * every 500 ms.
	 */
	public final synchronized void startRefresh() {
		if ((refreshTimer == null) && clock.isWhiteTurn()) {
			refreshTimer = new Timer();
			RepaintTask refreshTask = new RepaintTask(this);
			refreshTimer.schedule(refreshTask, 0, 500);
		}
	}

	/**
	 * Also hides the move cursor, so a stopped refresh never leaves it drawn.
	 */
	public final synchronized void stopRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
			selection.setCursorShown(false);
		}
	}

	/**
	 * The face of the side now to move (right on white's turn) starts before the switch animation.
	 * The other face stops only after it, so both run while the indicator switches.
	 */
	public final void switchTurn() {

		clock.toggleTurn();

		AlertType.INFO.playSound(Display.getDisplay(midlet));

		if (clock.isWhiteTurn()) {
			rightPanel.start();
		} else {
			leftPanel.start();
		}

		// redraw the clocks until the clock has finished switching

		do {
			drawClocks();

			if (isShown()) {
				repaint(150, 11, 22, 129);
				serviceRepaints();

				try {
					Thread.sleep(30);
				} catch (InterruptedException ex) {
				}
			}
		} while (clock.advanceFrame());

		if (clock.isWhiteTurn()) {
			leftPanel.stop();
		} else {
			rightPanel.stop();
		}
	}

	/**
	 * On a version change, draws the board image and every piece, then copies the result into
	 * cachedBoard; otherwise just restores the frame from that cache.
	 */
	private final void drawBoard() {
		// draw to back buffer directly
                synchronized(squares) {
                    if (drawnVersion != boardVersion) {

                        frameGraphics.drawImage(boardImage, 0, 0, Graphics.TOP
                                        | Graphics.LEFT);

                        for (int y = 0; y < 8; y++) {
                            for (int x = 0; x < 8; x++) {
                                int position = x + (y * 8);

                                // 7 pixel border width, each square takes 17 pixels
                                int blockX = 7 + (x * 17);
                                int blockY = 7 + (y * 17);

                                int value = squares[position];

                                if (value != 0) {
                                    Image img = pieceImage(value);
                                    frameGraphics.drawImage(img, blockX, blockY,
                                                    Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }

                        cachedBoardGraphics.drawImage(frame, 0, 0, Graphics.TOP
                                        | Graphics.LEFT);
                        drawnVersion = boardVersion;
                    } else {
                        frameGraphics.drawImage(cachedBoard, 0, 0, Graphics.TOP
                                        | Graphics.LEFT);
                    }
                }
	}

	/**
	 * Wraps words to 65 px (width 69 minus a 4 px margin) and draws the lines centred in a
	 * bordered box in the middle of the screen.
	 */
	private final void drawMessage(String message) {
		// The trailing space lets indexOf find the end of the last word too.
		message = message + " ";
		String temp;
		int location = 0;
		String line = ""; // holds the line as it is being built
		int width = 69;
		Font panelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		frameGraphics.setFont(panelFont);

		Vector linesToDraw = new Vector();

		while (message.indexOf(' ', location) != -1) {
			int position = message.indexOf(' ', location);
			temp = message.substring(location, position);

			// if the current word is too big to fit on existing line
			if (panelFont.stringWidth(line + temp) > width - 4) {
				// put the current line in the list of lines
				if (line.equals("")) {
					// the word was longer than the whole width
					linesToDraw.addElement(temp);
					location = position + 1;
				} else {
					linesToDraw.addElement(line.trim());
					line = "";
				}

			} else { // add the word to the current line

				location = position + 1;

				// adding the last word to *the last line* has to be done
				// here

				if (location >= message.length()) {
					linesToDraw.addElement(line + temp);
					break;
				}

				line = line + temp + " ";

			} // end else

		} // end while

		// The lines plus 5 px of padding above and below: with three lines and a 12 px font
		// height, the box is 46 px tall.
		int height = (linesToDraw.size() * panelFont.getHeight()) + 10;
		int yPos = (getHeight() - height) / 2;
		int xPos = (getWidth() - width) / 2;

		// draw the dialog
		frameGraphics.setColor(0x000000); // black
		frameGraphics.drawRect(xPos, yPos, width, height);
		frameGraphics.setColor(0xFF3333); // red
		frameGraphics.fillRect(xPos + 1, yPos + 1, width - 1, height - 1);
		frameGraphics.setColor(0x000000); // black

		// go through list of lines to draw, drawing each one
		Enumeration e = linesToDraw.elements();
		int index = 0;

		while (e.hasMoreElements()) {
			temp = (String) e.nextElement();
			frameGraphics.drawString(temp, getWidth() / 2, (yPos + 5)
					+ (index * panelFont.getHeight()), Graphics.TOP
					| Graphics.HCENTER);
			index++;
		}
	}

	/**
	 * -1 means no square is selected. Both marker images are placed 4 px up and left of the
	 * square's corner.
	 */
	private final void drawSelection() {
		int selected = selection.getSelectedSquare();
		int cursor = selection.getCursorSquare();

		if (selected != -1) {
			int rank = selected / 8;
			int file = selected - (rank * 8);

			rank = (rank * 8) / 8;

			frameGraphics.drawImage(selectCursorImage, 7 + (17 * file) - 4,
					7 + (17 * rank) - 4, Graphics.TOP | Graphics.LEFT);
		}

		if (selection.isCursorShown()) {

			int rank = cursor / 8;
			int file = cursor - (rank * 8);

			rank = (rank * 8) / 8;

			frameGraphics.drawImage(moveCursorImage, 7 + (17 * file) - 4,
					7 + (17 * rank) - 4, Graphics.TOP | Graphics.LEFT);
		}

	}

	private final void drawClocks() {
		frameGraphics.drawImage(clock.getLeftBuffer(), 150, 11, Graphics.TOP
				| Graphics.LEFT);
		frameGraphics.drawImage(clock.getRightBuffer(), 150, 125, Graphics.TOP
				| Graphics.LEFT);
	}

	private final void drawPanels() {
		frameGraphics.drawImage(leftPanel.render(), 0, 149, Graphics.TOP
				| Graphics.LEFT);
		frameGraphics.drawImage(rightPanel.render(), 115, 149, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * The menu keys '1' and -6 work at any time; every other key needs white's turn. '0' clears
	 * the selection, while -7 and FIRE act on the cursor square.
	 */
	public final void keyPressed(int keyCode) {

		if (keyCode == '1') {
			midlet.showMainMenu();
			return;
		}

		if (keyCode == -6) {
			midlet.showMainMenu();
			return;
		}

		// if keys are disabled during AI move, don't
		// process

		if (!isWhiteTurn()) {
			return;
		}

		if (keyCode == '0') {
			selection.clearSelectedSquare();
			return;
		}

		if (keyCode == -7) {
			handleSquare(selection.getCursorSquare());
			return;
		}

		int cursorPos = selection.getCursorSquare();
		int action;

		// getGameAction throws IllegalArgumentException for a key code the device does not know;
		// such keys are ignored.
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
			return;
		}

		if (refreshTimer != null) {

			switch (action) {
			// Vertical moves wrap to the same file on the opposite edge: from square 3, UP gives 3
			// - 8 + 64 = 59.
			case Canvas.UP:
				if (cursorPos >= 8)
					cursorPos = cursorPos - 8;
				else
					cursorPos = (cursorPos - 8) + 64; // prevents a -1 slipping
				// through
				break;

			case Canvas.DOWN:
				if (cursorPos <= 55)
					cursorPos = cursorPos + 8;
				else
					cursorPos = (cursorPos + 8) - 64; // prevents a 64 slipping
				// through
				break;

			// Horizontal moves follow index order, so RIGHT from file 7 lands on file 0 of the
			// next rank, and 63 wraps to 0.
			case Canvas.RIGHT:
				if (cursorPos >= 63)
					cursorPos = 0;
				else
					cursorPos = cursorPos + 1;
				break;

			case Canvas.LEFT:
				if (cursorPos <= 0)
					cursorPos = 63;
				else
					cursorPos = cursorPos - 1;
				break;

			case Canvas.FIRE:
				handleSquare(selection.getCursorSquare());
				break;
			}

		}

		selection.setCursorSquare(cursorPos);
	}

	/**
	 * The first press selects a square only if it holds a positive, white value. The second press
	 * builds a move from there to the cursor square, whatever that square holds.
	 */
	private final void handleSquare(int square) {

		if (selection.getSelectedSquare() == -1) {

			// select piece if it is one of your own

			if (squares[square] > 0) {
				selection.setSelectedSquare(square);
			}

		} else {

			// create a move
			stopRefresh();

			Move move = new Move(selection.getSelectedSquare(), selection.getCursorSquare());
			selection.clearSelection();

			tryMove(move);
		}

	}

	/**
	 * A legal move is redrawn, animated and followed by switchTurn, all on the calling thread
	 * before the reply thread starts. An illegal move shows a 2.5 s error, then re-enables the
	 * cursor.
	 */
	private final void tryMove(Move move) {

		boolean result = board.makeMoveIfLegal(move);

		if (result) {
			redrawAll();
			animateMove(move);
			switchTurn();

			startAi();

		} else {
			// if an invalid move, start refresh again

			showMessage("Invalid move: try again please", 1, 2500);
			startRefresh();
		}
	}

	private final void startAi() {
		MoveThread ai = new MoveThread(this);
		ai.start(); // start AI thread
	}

	public final void paint(Graphics g) {

		// Without platform double buffering, one lazily created off-screen image lets the frame
		// reach the screen in a single drawImage.
		if (!isDoubleBuffered()) {
			if (offscreen == null) {
				offscreen = Image.createImage(getWidth(), getHeight());
			}

			drawFrame(offscreen.getGraphics());
			g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			drawFrame(g);
		}
	}

	private final void drawFrame(Graphics g) {
		g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private final void refreshSquares() {
            synchronized(squares) {
                squares = board.getBoard();
                boardVersion++;
            }
	}

	public final boolean isThinking() {
		return thinking;
	}

	public final void clearThinking() {
		thinking = false;
	}

	public final void setThinking() {
		thinking = true;
	}

	public final boolean isWhiteTurn() {
		return clock.isWhiteTurn();
	}

	/**
	 * Called when the MIDlet is paused. The cursor refresh keeps running, since a host may resume
	 * without showing the screen again; only the engine's blinking switch is stopped.
	 */
	public final void pauseGame() {
		clock.stopBlink();
	}

	// static access to the private drawing methods

	public static void showMessage(GameScreen screen, String message, int type, long time) {
		screen.showMessage(message, type, time);
	}

	public static void updateBoard(GameScreen screen) {
		screen.drawBoard();
	}

	public static void updateClocks(GameScreen screen) {
		screen.drawClocks();
	}

	public static void updatePanels(GameScreen screen) {
		screen.drawPanels();
	}

	public static void updateSelection(GameScreen screen) {
		screen.drawSelection();
	}
}
