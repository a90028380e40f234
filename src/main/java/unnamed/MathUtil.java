/*
 * Shows a titled form with one block of text and a Back command that returns the display to a
 * given screen. Two static helpers sit beside it: one cuts a rectangle out of an image resource,
 * the other computes integer powers by repeated multiplication.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public class MathUtil extends Form implements CommandListener
{

    public Displayable returnTo;
    public Display display;
    public Command backCommand;

    public MathUtil(String title, String text, Displayable returnTo,
                    Display display) {
        super(title);
        this.returnTo = returnTo;
        this.display = display;
        append(new StringItem(null, text));

        this.setCommandListener(this);
        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);
    }

    /**
     * Every command on this form, not only Back, sets the display back to returnTo.
     */
    public final void commandAction(Command command, Displayable screen) {
        display.setCurrent(returnTo);
    }

    public static Image cropImage(int x, int y, int width, int height,
                           String filename) throws IOException {
        // return sub-section of image

        Image image = Image.createImage(filename);
        // The source is drawn into a blank mutable image of the wanted size at offset (-x, -y), so
        // source pixel (x, y) lands at the top-left and everything outside is clipped.
        Image region = Image.createImage(width, height);
        region.getGraphics().drawImage(image, -x, -y,
                Graphics.TOP | Graphics.LEFT);
        // The copy is an immutable image, so it can't be drawn on further.
        return Image.createImage(region);
    }

    public static int power(int x, int y) {
        // raises x to the y

        int product;

        // For power(3, 4), product starts at 3 and the loop multiplies three more times to give
        // 81; products past the int range wrap without warning.
        if (y == 0)
            product = 1;
        else {
            product = x;
            for (int count = 1; count < y; ++count)
                product *= x;
        }

        return product;
    }

}
