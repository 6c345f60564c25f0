import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash ends with the tune, key 0 tells the platform, the left soft key exits. */
public class StartTest
{
  @Test
  public void splashEndsInInfoScreenAndLeftSoftKeyExits() throws Exception
  {
    Phone.start();
    NXTloadingCanvas splash = (NXTloadingCanvas) Phone.current();
    // notExitAni turns false once the info image shows.
    Phone.waitFor("the info image", 5000, () -> !splash.notExitAni);

    // Key code 48 is '0'.
    Phone.key(48);
    Phone.alertShown(NXTmobile.platformInfo);
    assertEquals(splash, Phone.current());

    // A resume keeps the screen and the client.
    NXTClient client = NXTmobile.nxtClient;
    // A pause followed by a start acts as a resume.
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    assertEquals(splash, Phone.current());
    assertEquals(client, NXTmobile.nxtClient);

    // A tune that cannot start ends the splash all the same.
    Player closed = Manager.createPlayer(NXTmobile.class.getResourceAsStream("/jb.mid"), "audio/midi");
    // A closed player cannot start. playfile must still clear run, or the splash would not end.
    closed.close();
    splash.p = closed;
    splash.run = true;
    splash.playfile();
    assertFalse(splash.run);

    Phone.key(Phone.LEFT_SOFT);
    Phone.shows(NCOutCanvas.class);
    long shown = System.currentTimeMillis();
    Phone.waitFor("the MIDlet ends", 6000, () -> MIDletBridge.getCurrentMIDlet() != NXTmobile.host);
    // The goodbye screen stays for more than 2 s before the MIDlet ends.
    assertTrue(System.currentTimeMillis() - shown > 2000);
  }
}
