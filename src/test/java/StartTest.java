import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 and 11: the splash ends with the tune, key 0 tells the platform, the left soft key exits. */
public class StartTest
{
  @Test
  public void splashEndsInInfoScreenAndLeftSoftKeyExits() throws Exception
  {
    Phone.start();
    NXTloadingCanvas splash = (NXTloadingCanvas) Phone.current();
    Phone.waitFor("the info image", 5000, () -> !splash.notExitAni);

    Phone.key(48);
    Phone.alertShown(NXTmobile.platformInfo);
    assertEquals(splash, Phone.current());

    Phone.key(Phone.LEFT_SOFT);
    Phone.shows(NCOutCanvas.class);
    long shown = System.currentTimeMillis();
    Phone.waitFor("the MIDlet ends", 6000, () -> MIDletBridge.getCurrentMIDlet() != NXTmobile.host);
    assertTrue(System.currentTimeMillis() - shown > 2000);
  }
}
