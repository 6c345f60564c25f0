import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Jobs 2 to 4: the search finds the brick, the list shows it, Select connects. */
public class DiscoveryTest
{
  @Test
  public void searchListsTheBrickAndSelectConnects() throws Exception
  {
    Phone.start("Drive.rxe", "Sound.rxe", "Photo.rxe");
    Phone.connect();
    Phone.waitForBrick("stop program");
    assertTrue(Phone.brickPrinted("phone connected"));
    assertEquals(3, NXTmobile.nxtClient.nxtFiles.size());
    assertEquals("Drive.rxe", NXTmobile.nxtClient.nxtFiles.elementAt(0));
  }
}
