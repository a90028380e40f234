/*
 * Lists the four playing levels; choosing one sets the engine's level, saves it through LevelStore
 * and returns to the game screen, while Back returns to the main menu.
 */
package unnamed;

import com.vallazo.chessbuddy.ChessBuddy;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class LevelChooser extends List implements CommandListener {
    public Command backCommand;
    public ChessBuddy app;
    public Command selectCommand;

    public LevelChooser(ChessBuddy midlet) {
        super("Choose level", List.IMPLICIT);
        this.app = midlet;
        append("Easy", null);
        append("Medium", null);
        append("Hard", null);
        append("Pro", null);
        this.selectCommand = new Command("Select", Command.OK, 1);
        this.backCommand = new Command("Back", Command.CANCEL, 1);
        addCommand(this.selectCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Implicit selection and the Select command are handled alike.
        if (command == List.SELECT_COMMAND || command == this.selectCommand) {
            String label = getString(getSelectedIndex());
            // The level comes from the label text, not the index: Easy 1, Medium 2, Hard 3, any
            // other label (here Pro) 4, so renaming an entry must be matched here.
            int level = label.equals("Easy") ? 1 : label.equals("Medium") ? 2 : label.equals("Hard") ? 3 : 4;
            this.app.getEngine().setLevel(level);
            LevelStore.instance.saveLevel(level);
            this.app.showGameScreen();
        } else if (command == this.backCommand) {
            this.app.showMainMenu();
        }
    }
}
