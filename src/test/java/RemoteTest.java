/*
 * Connects, opens the remote from the second menu row, and checks each key against the command
 * lines the brick prints, first in motor mode and then in program mode. In motor mode it picks a
 * setup from the left soft key's list. In program mode it starts, stops and moves programs through
 * the program list, whose rows the brick's three program names fill.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The remote's motor mode and program mode, and their lists. */
public class RemoteTest
{
  /** Presses the key and waits until the brick has printed each line. */
  private static void press(int key, String... lines)
  {
    // Clearing first stops lines from an earlier key from meeting the wait; each given line must
    // appear, in any order, since waitForBrick searches all lines.
    Phone.brickLines.clear();
    Phone.key(key);
    for (int i = 0; i < lines.length; i++)
      Phone.waitForBrick(lines[i]);
  }

  private static void pick(int row)
  {
    // Waits for a List to be current, selects the row and activates it with FIRE.
    Phone.shows(List.class);
    ((List) Phone.current()).setSelectedIndex(row, true);
    Phone.key(Phone.FIRE);
  }

  @Test
  public void motorAndProgramModesDriveTheBrick() throws Exception
  {
    Phone.start("Drive.rxe", "Sound.rxe", "Photo.rxe");
    Phone.connect();
    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(RemoteCanvas.class);

    // The first UP resets both positions and runs ports 1 and 2 at power 30 in regulation 2; the
    // second raises the power by 10 to 40.
    press(Phone.UP, "reset motor position port 1", "reset motor position port 2",
        "motor port 1 power 30 mode 7 regulation 2", "motor port 2 power 30 mode 7 regulation 2");
    press(Phone.UP, "motor port 1 power 40 mode 7 regulation 2", "motor port 2 power 40 mode 7 regulation 2");
    // LEFT first sends a frame for port -1 at power 0, then runs port 1 alone at the current power
    // 40 with regulation 0; the next LEFT adds another 10.
    press(Phone.LEFT, "motor port -1 power 0 mode 1", "motor port 1 power 40 mode 7 regulation 0");
    press(Phone.LEFT, "motor port 1 power 50 mode 7 regulation 0");
    press(Phone.FIRE, "motor port -1 power 0 mode 1", "reset motor position port 1", "reset motor position port 2");
    // Digit keys drive port 0 alone: 1 gives power 20, 4 gives 30, 7 gives 20 again, * gives -16,
    // and the next 1 sends power 0 in mode 1.
    press('1', "motor port 0 power 20 mode 7");
    press('4', "motor port 0 power 30 mode 7");
    press('7', "motor port 0 power 20 mode 7");
    press('*', "motor port 0 power -16 mode 7");
    press('1', "motor port 0 power 0 mode 1");
    // With no lines given, press only clears and presses; the empty output half a second later
    // shows that 4 sent no frame.
    press('4');
    Phone.pause(500);
    assertEquals("a stopped motor keeps its speed", "[]", Phone.brickLines.toString());

    Phone.key(Phone.LEFT_SOFT);
    pick(1);
    // After this setup, DOWN drives ports 0 and 2 instead of 1 and 2, backwards at power -26.
    Phone.alertShown("MotorBlock on AC");
    Phone.command("Back");
    Phone.shows(RemoteCanvas.class);
    press(Phone.DOWN, "reset motor position port 0", "reset motor position port 2",
        "motor port 0 power -26 mode 7 regulation 2", "motor port 2 power -26 mode 7 regulation 2");

    Phone.key(Phone.RIGHT_SOFT);
    Phone.shows(NXTMainMenu.class);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(RemoteCanvas.class);
    // In program mode RIGHT stops any program and then starts the one assigned to it, here
    // Sound.rxe.
    press(Phone.RIGHT, "stop program", "start program Sound.rxe");
    // 5 sends five bytes, 5 0 0 0 0, to inbox 1 instead of starting a program.
    press('5', "message inbox 1 bytes 5 0 0 0 0");
    press(Phone.FIRE, "stop program");
    press('#', "stop program");
    Phone.pause(1500);
    // Only the stop line remains after 1.5 seconds, so # starts nothing.
    assertEquals("slot 6 is empty", "[stop program]", Phone.brickLines.toString());

    Phone.key(Phone.LEFT_SOFT);
    Phone.shows(List.class);
    List programs = (List) Phone.current();
    // A row shows the direction and the program name without .rxe.
    assertEquals("Up: Drive", programs.getString(0));
    Phone.brickLines.clear();
    pick(2);
    // Picking row 2 starts its program, Photo.rxe, at once.
    Phone.waitForBrick("start program Photo.rxe");
    programs.setSelectedIndex(0, true);
    Phone.command("Move Prg");
    // Move Prg marks the selected row with angle brackets until a target row is chosen.
    assertEquals("<Up: Drive>", programs.getString(0));
    programs.setSelectedIndex(2, true);
    Phone.command("Place Prg");
    Phone.alertShown("Moving Up: Drive.rxe To Down: Photo.rxe");
    assertEquals("Up: Photo", programs.getString(0));
    // Place Prg swaps the programs of the two rows, so UP now starts Photo.rxe, as the last press
    // checks.
    assertEquals("Down: Drive", programs.getString(2));
    Phone.command("Back");
    Phone.shows(RemoteCanvas.class);
    press(Phone.UP, "start program Photo.rxe");
  }
}
