/*
 * Draws the full-screen main menu: four rows with a highlight bar, plus Exit, About and Connect to
 * NXT commands. UP and DOWN move thisMenuState. FIRE passes thisMenuState + 2, a value from 3 to
 * 6, to NXTmobile.ChangeProgramState, while Connect to NXT selects state 1. About switches to info
 * mode, which shows the first information image, hides the bar and removes the commands; the right
 * or back key restores them. Keys and commands are both ignored while a photo is being taken or a
 * sound is playing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class NXTMainMenu extends GameCanvas implements CommandListener {

    private Image background = null;
    private Image menubar = null;
    private Image infoImage = null;
    /**
     * Selected row, 1 to 4. After UP or DOWN it can go out of range until paint or FIRE resets it
     * to 1.
     */
    private int thisMenuState = 1;

    //infoMode is used to show info data or icon images.  
    private boolean infoMode = false;
    /**
     * commandAction matches these by their label text.
     */
    private Command[] cmdarray =
            {
                new Command("Exit", Command.SCREEN, 1),
                new Command("About", Command.SCREEN, 1),
                new Command("Connect to NXT", Command.SCREEN, 1)
            };

    public NXTMainMenu(boolean in) {
        // Passing false keeps key events delivered to keyPressed.
        super(false);
        try {
            this.setFullScreenMode(true);
            //here we load the png images and following by load commands to the canvas
            background = Image.createImage("/A1-4.png");
            menubar = Image.createImage("/Selected.png");
            // Commands are attached only after both images have loaded.
            loadCommands();
        } catch (Exception c) {
        }
    }

    private void loadCommands() {
        try {
            for (int t = -1; ++t < cmdarray.length;) {
                this.addCommand(cmdarray[t]);
            }
            setCommandListener(this);
        } catch (Exception d) {
            NXTmobile.infoBox(d.toString());
        }
    }

    public void paint(Graphics g) {
        //paint all images here
        try {
            g.setColor(201, 200, 192);
            // Clears the screen before each redraw so the previous bar position is erased.
            g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, getWidth(), getHeight());
            if (infoMode == false) {
                if (background != null) // if not null draw background
                {
                    g.drawImage(background, NXTmobile.X_Pos, NXTmobile.Y_pos, g.TOP | g.LEFT);
                }
                //draw menu options
                drawThisMenuState(g);
            } else {
                // Info mode draws only the info image, with no highlight bar.
                if (infoImage != null) {
                    g.drawImage(infoImage, NXTmobile.X_Pos, NXTmobile.Y_pos, g.TOP | g.LEFT);
                }
            }
        } catch (Exception d) {
            NXTmobile.infoBox(d.toString());
        }
    }

    private void removeCommands() {
        try {
            for (int t = -1; ++t < cmdarray.length;) {
                this.removeCommand(cmdarray[t]);
            }
        } catch (Exception d) {
            NXTmobile.infoBox(d.toString());
        }
    }

    public void commandAction(Command c,
            Displayable d) {
        // While a photo or sound is in progress every command is ignored, Exit included.
        if (NXTmobile.isTakingPhoto == true || NXTmobile.nxtClient.isPlaySound) {
            return;
        }
        if (c.getLabel().equals("Exit")) {
            NXTmobile.host.destroyApp(true);
            return;
        } else if (c.getLabel().equals("About")) {
            try {
                //display info data here

                infoMode = true;
                // Uses the host's first information image; an empty array throws, and the error is
                // shown in an info box.
                infoImage = NXTmobile.host.informationImages[0];
                // Commands are hidden while the info image is shown; keyPressed adds them back
                // through loadCommands.
                removeCommands();
            } catch (Exception e) {
                NXTmobile.infoBox(e.toString());
            }
        } else if (c.getLabel().equals("Connect to NXT")) {
            NXTmobile.ChangeProgramState(1);
            return;
        } else if (c.getLabel().equals("Back")) {
            infoMode = false;
        }
        this.repaint();
    }

    private void drawThisMenuState(Graphics g) {
        // Wraps 0 or 5 back to row 1, so the selection never wraps to the opposite end.
        if (thisMenuState > 4 || thisMenuState < 1) {
            thisMenuState = 1;
        }

        switch (thisMenuState) {
            case 1:
                // Rows sit at y offsets 72, 100, 129 and 156, all 44 pixels in.
                g.drawImage(menubar, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 44, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 72, g.TOP | g.LEFT);
                break;
            case 2:
                g.drawImage(menubar, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 44, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 100, g.TOP | g.LEFT);
                break;
            case 3:
                g.drawImage(menubar, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 44, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 129, g.TOP | g.LEFT);
                break;
            case 4:
                g.drawImage(menubar, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 44, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 156, g.TOP | g.LEFT);
                break;
        }
    }

    public void keyPressed(int keyCode) {
        try {
            if (NXTmobile.isTakingPhoto == true || NXTmobile.nxtClient.isPlaySound) {
                return;
            }
            // && binds tighter than ||, so either key counts only when infoMode is true.
            if (keyCode == NXTmobile.keyEventRight && infoMode
                    || keyCode == NXTmobile.SonyBackKey && infoMode) {
                infoMode = false;
                loadCommands();
                this.repaint();
                return;
            }

            // Both exit keys have already returned above in info mode, so every remaining key is
            // ignored here.
            if (keyCode != NXTmobile.keyEventRight && infoMode) {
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
                    // FIRE may arrive before a paint has wrapped the value, so it is wrapped here too.
                    if (thisMenuState > 4 || thisMenuState < 1) {
                        thisMenuState = 1;
                    }
                    // Rows map to states by adding 2, so row 2 leads to state 4.
                    NXTmobile.ChangeProgramState(thisMenuState + 2);
                    break;
            }
            this.repaint();
        } catch (Exception c) {
            // Shows the exception text and then returns the display to this menu.
            NXTmobile.infoBoxAndSetNextDisplayableUI(c.toString(), this);
        }
    }
}
