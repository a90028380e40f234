/*
 * Builds the main menu and all its sub-screens once, in the constructor, then reuses them. One
 * commandAction serves the menu, the delete confirmation form and the instructions list, branching
 * first on which screen sent the command and then on the selected label. Actions are matched by
 * label text, so the strings passed to append and the equals checks must stay identical. Every
 * screen change, game action and exit goes through the ChessBuddy instance passed in.
 */
package unnamed;

import com.vallazo.chessbuddy.ChessBuddy;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public class MainMenu extends List implements CommandListener {
    public Command backCommand;
    public Command boardCommand;
    public Command cancelCommand;
    public Command deleteCommand;
    public Form deleteForm;
    public Image exitIcon;
    public Image aboutIcon;
    public Image instructionsIcon;
    public Image trashIcon;
    public Image loadIcon;
    public Image saveIcon;
    public Image levelIcon;
    public Image newGameIcon;
    /**
     * Declared as a List but holds a LevelChooser, which handles its own commands.
     */
    public List levelChooser;
    public List instructionsList;
    /**
     * One slot list serves both Load and Save; setMode chooses which before it is shown.
     */
    public SaveSlotList gameSlots;
    public ChessBuddy app;
    public Command selectCommand;
    public String movingText;
    public String levelsText;
    public String savingText;
    public String aboutText;
    /**
     * Text screens built in the constructor from a title, body text, another displayable and the
     * app's Display.
     */
    public MathUtil aboutScreen;
    public MathUtil savingScreen;
    public MathUtil levelsScreen;
    public MathUtil movingScreen;

    public MainMenu(ChessBuddy midlet) throws IOException {
        super("ChessBuddy", List.IMPLICIT);
        movingText = "You play with the white pieces. Use navigation key for moving the blinking 'pointer' around. Move this pointer over the piece you want to move, and press the select key. (If you selected the wrong piece by mistake, press 0 to deselect.) Now select the square to move to. After you make your move, the switches on the side of the board will turn, indicating who's the next player to move. When ChessBuddy is thinking, its move switch will blink. To get back to the menu, you can always press the menu (left) button under the display.\n\nEnjoy!";
        levelsText = "Use the 'Level' option in the menu to change ChessBuddy's level of play. You can do this before or during a game. (but not when the phone is thinking.) Note that the harder the level, the longer ChessBuddy will think before making a move. In level 'Pro', this can take up to several minutes! Level 'Easy' will generally make moves in a few seconds.";
        savingText = "You can save up to five games, for instance if you want to continue playing at a later time. In order to save a game, use the 'Save game' option in the menu. A list will appear, showing you five slots you can save your games in. Choose one, and press 'Select'. If you choose a slot that already contains a game, that game will be overwritten by the new one. You can delete all stored games by choosing 'Trash games' from the menu.\n\n(for more detailed instructions, please visit games.example)";
        aboutText = "ChessBuddy, by Sample Games. A game programmed by Jane Doe. Version 1.5.1, Nokia series 60. Copyright 2003. For questions and comments, please write to feedback@games.example";
        this.app = midlet;
        // Each icon is a 12-by-12 cut from the same sheet at x offsets in steps of 12; the offsets
        // do not follow menu order, e.g. Instructions is at 24 and Exit at 36.
        this.newGameIcon = MathUtil.cropImage(0, 0, 12, 12, "/images/icons.png");
        this.levelIcon = MathUtil.cropImage(12, 0, 12, 12, "/images/icons.png");
        this.saveIcon = MathUtil.cropImage(72, 0, 12, 12, "/images/icons.png");
        this.loadIcon = MathUtil.cropImage(84, 0, 12, 12, "/images/icons.png");
        this.trashIcon = MathUtil.cropImage(96, 0, 12, 12, "/images/icons.png");
        this.instructionsIcon = MathUtil.cropImage(24, 0, 12, 12, "/images/icons.png");
        this.aboutIcon = MathUtil.cropImage(48, 0, 12, 12, "/images/icons.png");
        this.exitIcon = MathUtil.cropImage(36, 0, 12, 12, "/images/icons.png");
        // This is the display order; since commandAction matches labels, reordering keeps
        // behaviour but renaming breaks it.
        append("New game", this.newGameIcon);
        append("Level", this.levelIcon);
        append("Save game", this.saveIcon);
        append("Load game", this.loadIcon);
        append("Trash games", this.trashIcon);
        append("Instructions", this.instructionsIcon);
        append("About", this.aboutIcon);
        append("Exit", this.exitIcon);
        // Board is a CANCEL-type command on the menu itself that returns to the game screen; Back
        // is added only to the instructions list.
        this.boardCommand = new Command("Board", Command.CANCEL, 1);
        this.backCommand = new Command("Back", Command.CANCEL, 1);
        this.selectCommand = new Command("Select", Command.OK, 1);
        addCommand(this.boardCommand);
        addCommand(this.selectCommand);
        setCommandListener(this);
        // LevelChooser registers itself as its own listener, so its commands never reach this
        // commandAction.
        this.levelChooser = new LevelChooser(midlet);
        this.instructionsList = new List("Instructions", List.IMPLICIT);
        this.instructionsList.append("Moving", this.instructionsIcon);
        this.instructionsList.append("Levels", this.instructionsIcon);
        this.instructionsList.append("Saving", this.instructionsIcon);
        this.instructionsList.addCommand(this.backCommand);
        // The instructions list and the delete form share this listener, which tells them apart by
        // the displayable argument.
        this.instructionsList.setCommandListener(this);
        this.gameSlots = new SaveSlotList(midlet);
        StringItem stringItem = new StringItem(null, "Are you sure you want to delete all games?");
        this.deleteCommand = new Command("Delete", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        this.deleteForm = new Form("Please confirm");
        this.deleteForm.append(stringItem);
        this.deleteForm.addCommand(this.deleteCommand);
        this.deleteForm.addCommand(this.cancelCommand);
        this.deleteForm.setCommandListener(this);
        // The About screen gets this menu as its third argument and the three help screens get the
        // instructions list, matching where each is opened from.
        this.aboutScreen = new MathUtil("About ChessBuddy", this.aboutText, this, midlet.getDisplay());
        this.savingScreen = new MathUtil("Saving games", this.savingText, this.instructionsList, midlet.getDisplay());
        this.levelsScreen = new MathUtil("Changing levels", this.levelsText, this.instructionsList, midlet.getDisplay());
        this.movingScreen = new MathUtil("Moving a piece", this.movingText, this.instructionsList, midlet.getDisplay());
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands from any displayable other than these three are ignored.
        if (displayable == this) {
            if (command == List.SELECT_COMMAND || command == this.selectCommand) {
                String label = getString(getSelectedIndex());
                if (label.equals("New game")) {
                    // New game does nothing while the game screen reports that it is thinking.
                    if (!this.app.getGameScreen().isThinking()) {
                        this.app.restartGame();
                        this.app.showGameScreen();
                    }
                } else if (label.equals("Level")) {
                    // getLevel only returns 1 to 4, so level n maps to list index n - 1, e.g. Hard
                    // (3) to index 2; the entry order in LevelChooser must match.
                    int index = this.app.getEngine().getLevel();
                    switch (index) {
                        case 1:
                            index = 0;
                            break;
                        case 2:
                            index = 1;
                            break;
                        case 3:
                            index = 2;
                            break;
                        case 4:
                            index = 3;
                            break;
                        default:
                            break;
                    }
                    this.levelChooser.setSelectedIndex(index, true);
                    this.app.setScreen(this.levelChooser);
                } else if (label.equals("Load game")) {
                    // Mode 1 is loading and mode 2 saving; it is set before every show because one
                    // list object serves both.
                    this.gameSlots.setMode(1);
                    this.app.setScreen(this.gameSlots);
                } else if (label.equals("Save game")) {
                    this.gameSlots.setMode(2);
                    this.app.setScreen(this.gameSlots);
                } else if (label.equals("Trash games")) {
                    // Trash only opens the confirmation form; nothing is deleted until its Delete
                    // command.
                    this.app.setScreen(this.deleteForm);
                } else if (label.equals("Instructions")) {
                    this.app.setScreen(this.instructionsList);
                } else if (label.equals("About")) {
                    this.app.setScreen(this.aboutScreen);
                } else if (label.equals("Exit")) {
                    this.app.quit();
                }
            } else if (command == this.boardCommand) {
                this.app.showGameScreen();
            }
        } else if (displayable == this.deleteForm) {
            if (command == this.deleteCommand) {
                // After the store is deleted the slot list is cleared as well, so Load and Save no
                // longer show the removed games.
                GameStore.INSTANCE.deleteGameStore();
                this.app.showSuccess("Games deleted!", false);
                this.gameSlots.clearSlots();
            } else if (command == this.cancelCommand) {
                this.app.showMainMenu();
            }
        } else if (displayable == this.instructionsList) {
            if (command == List.SELECT_COMMAND || command == this.selectCommand) {
                // Help topics are matched by label text, like the main menu entries.
                String topic = this.instructionsList.getString(this.instructionsList.getSelectedIndex());
                if (topic.equals("Moving")) {
                    this.app.setScreen(this.movingScreen);
                } else if (topic.equals("Levels")) {
                    this.app.setScreen(this.levelsScreen);
                } else if (topic.equals("Saving")) {
                    this.app.setScreen(this.savingScreen);
                }
            } else if (command == this.backCommand) {
                this.app.showMainMenu();
            }
        }
    }
}
