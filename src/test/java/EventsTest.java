/*
 * Connects to the brick and feeds mailbox 10 through the brick's standard input: text is shown as
 * a message alert, byte 2 plays a tune, byte 1 asks for a photo the emulator cannot take. Between
 * messages it walks the main menu to the data screen and checks the collected text there. It ends
 * by killing the brick process during the exchange and checking that the client reports the error
 * and its service thread stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Mailbox 10's messages, the data screen, the end of the link. */
public class EventsTest
{
  @Test
  public void brickEventsAreShownPlayedAndCollected() throws Exception
  {
    Phone.start("Drive.rxe");
    Phone.connect();

    // Not a number, so the brick queues it as text.
    Phone.brickTyped("hello");
    Phone.alertShown("Msg: hello");

    // Done twice, so a second sound request must still work after the first tune has ended.
    for (int i = 0; i < 2; i++) {
      Phone.brickTyped("2");
      Phone.waitFor("the alert", 10000, () -> "Msg: Play Sound".equals(Phone.alertText()));
      Phone.waitFor("the tune starts", 10000, () -> NXTmobile.nxtClient.isPlaySound);
      Phone.waitFor("the tune ends", 10000, () -> !NXTmobile.nxtClient.isPlaySound);
    }

    Phone.brickTyped("1");
    Phone.alertShown("Msg: Taking photos is not supported on this phone!");
    Phone.pause(1500);
    // Once 1.5 seconds have passed, no alert is left on screen.
    assertNull(Phone.alertText());

    // The main menu still moves and opens its rows: row 4 is the data screen.
    Phone.shows(NXTMainMenu.class);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(NXTDataCanvas.class);
    Phone.key(Phone.FIRE);
    // FIRE on the data screen's first row, with no photos taken, gives this alert.
    Phone.alertShown("No images available");
    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(Form.class);
    Form data = (Form) Phone.current();
    assertEquals("Collected Data", data.getTitle());
    assertEquals(1, data.size());
    // The entry starts with an h:m:s time stamp and the first message; (?s) lets the trailing .*
    // cross line breaks.
    assertTrue(((StringItem) data.get(0)).getText().matches("(?s)\\d+:\\d+:\\d+ hello.*"));
    Phone.command("Back");
    Phone.shows(NXTDataCanvas.class);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.shows(NXTMainMenu.class);

    // The link drops while the client waits for the brick's event byte to clear.
    Phone.brickTyped("1");
    for (int i = 0; i < 30; i++)
      Phone.brickTyped("wait");
    Phone.alertShown("Msg: Taking photos is not supported on this phone!");
    Phone.brick.destroy();
    Phone.alertShown(NXTClient.BTerrorString);
    assertTrue(!NXTmobile.nxtClient.run);
    // Both checks are needed: run is cleared, and within five seconds no thread remains in
    // NXTClient.startService.
    Phone.waitFor("the client stops", 5000, () -> Phone.threadsIn("NXTClient", "startService") == 0);
  }
}
