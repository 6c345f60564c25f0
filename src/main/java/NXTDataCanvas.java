/*
 * Shows a full-screen two-row menu for viewing either collected text data or captured photos.
 * paint clears the screen, draws the background and then the highlight bar at the row held in
 * thisMenuState. keyPressed moves that row with UP and DOWN. On FIRE it builds a Form from a
 * Vector held by NXTmobile, using debug strings for row 2 and images otherwise. The Form's Back
 * command is routed to commandAction, which puts this canvas back on the display. Exit, Main Menu
 * and the right or back keys leave the screen, and the last three do so through
 * NXTmobile.ChangeProgramState(2).
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class NXTDataCanvas  extends GameCanvas implements CommandListener {

    private Image background = null;
    private Image menubar = null;
    private Image infoImage = null;
    /**
     * Selected row, 1 or 2. keyPressed may push it out of range, and drawThisMenuState wraps it to
     * 1 on the next paint; for example, DOWN from 2 gives 3, which is painted as row 1.
     */
    private int thisMenuState = 1;

    //infoMode is used to show info data or icon images.  
    private boolean infoMode = false;
    /**
     * commandAction matches these by label text, so a renamed label must be changed there too.
     */
    private Command[] cmdarray =
            {
                new Command("Exit", Command.SCREEN, 1),
                new Command("Main Menu", Command.SCREEN, 1)
            };

    public NXTDataCanvas(boolean in) {
        // Passing false keeps game-key events flowing to keyPressed.
        super(false);
        // A failed image load is swallowed, and paint then skips the null background.
        try {
            setFullScreenMode(true);
            background = Image.createImage("/CA3.png");
            menubar = Image.createImage("/Selected.png");
        } catch (Exception c) {
        }
    }

    private void loadCommands() {
        // Starts at -1 and pre-increments, so it visits indexes 0 to length-1.
        for (int t = -1; ++t < cmdarray.length;) {
            this.addCommand(cmdarray[t]);
        }
        setCommandListener(this);
    }

    public void paint(Graphics g) {
        //paint all images here
        g.setColor(201, 200, 192);
        // Clears the whole screen first so a moved highlight bar leaves no trace.
        g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, getWidth(), getHeight());

        if (infoMode == false) {
            if (background != null) {
                g.drawImage(background, NXTmobile.X_Pos, NXTmobile.Y_pos, g.TOP | g.LEFT);
            }
            drawThisMenuState(g);
        } else {

            if (infoImage != null) {
                g.drawImage(infoImage, NXTmobile.X_Pos, NXTmobile.Y_pos, g.TOP | g.LEFT);
            }
        }
    }

    private void removeCommands() {
        for (int t = -1; ++t < cmdarray.length;) {
            this.removeCommand(cmdarray[t]);
        }
    }

    public void commandAction(Command c,
            Displayable d) {
        if (c.getLabel().equals("Exit")) {
            NXTmobile.host.destroyApp(true);
            return;
        } else if (c.getLabel().equals("Main Menu")) {
            // Main Menu is ignored while a photo or sound is in progress; Exit is not.
            if (NXTmobile.isTakingPhoto == true || NXTmobile.nxtClient.isPlaySound == true) {
                return;
            }
            NXTmobile.ChangeProgramState(2);
            return;
        } else if (c.getLabel().equals("Back") == true) {
            Display.getDisplay(NXTmobile.host).setCurrent(this);
        }
        this.repaint();
    }

    private void drawThisMenuState(Graphics g) {
        // UP from 1 gives 0 and DOWN from 2 gives 3, and both reset to row 1 rather than wrapping
        // to the other end.
        if (thisMenuState > 2 || thisMenuState < 1) {
            thisMenuState = 1;
        }

        switch (thisMenuState) {
            case 1:
                // The bar sits 44 pixels in, at y offset 72 for row 1 and 100 for row 2, measured
                // from the origin plus the factor offsets.
                g.drawImage(menubar, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 44, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 72, g.TOP | g.LEFT);
                break;
            case 2:
                g.drawImage(menubar, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 44, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 100, g.TOP | g.LEFT);
                break;
        }
    }

    public void keyPressed(int keyCode) {
        try {
            // In info mode the right key only leaves info mode and restores the commands; the
            // program state stays the same.
            if (keyCode == NXTmobile.keyEventRight && infoMode == true) {
                infoMode = false;
                loadCommands();
                this.repaint();
                return;
            }


            if (keyCode == NXTmobile.SonyBackKey || keyCode == NXTmobile.keyEventRight) {
                NXTmobile.ChangeProgramState(2);
                return;
            } else if (infoMode == true && keyCode != NXTmobile.keyEventRight) {
                return;
            }


            switch (getGameAction(keyCode)) {
                case GameCanvas.UP:
                    thisMenuState--;
                    break;

                case GameCanvas.DOWN:
                    thisMenuState++;
                    break;

                case GameCanvas.FIRE:
                    // Row 2 shows debugInfo strings; any other value shows the images.
                    if (thisMenuState == 2) {
                        if (NXTmobile.nxtClient.debugInfo == null) {
                            NXTmobile.infoBox("No data available");
                        } else {
                            createDataForms(NXTmobile.nxtClient.debugInfo, "Collected Data");
                        }
                    } else {
                        if (NXTmobile.remoteUI.imageArray == null) {
                            NXTmobile.infoBox("No images available");
                        } else {
                            // Three images give the title "3 Photo(s)".
                            createDataForms(NXTmobile.remoteUI.imageArray, NXTmobile.remoteUI.imageArray.size() + " Photo(s)");
                        }
                    }
                    break;
            }
            this.repaint();
        } catch (Exception c) {
        }
    }

    /**
     * Elements must be Strings when thisMenuState is 2 and Images otherwise, because the cast
     * follows the current row, not the data.
     */
    private void createDataForms(Vector data, String title) {
        Form x = new Form(title);
        for (int t = -1; ++t < data.size();) {
            if (thisMenuState == 2) {
                // Each string is followed by a newline and a NUL character.
                x.append((String) data.elementAt(t) + "\n\0");
            } else {
                x.append((Image) data.elementAt(t));
            }
        }
        // Each new Form gets its own Back command, handled by this canvas.
        x.addCommand(new Command("Back", Command.SCREEN, 1));
        x.setCommandListener(this);
        Display.getDisplay(NXTmobile.host).setCurrent(x);
    }
}
