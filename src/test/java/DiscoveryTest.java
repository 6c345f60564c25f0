/*
 * Drives discovery end to end with two emulated peers: the brick started by Phone.start, which
 * offers the serial port service, and Silent, which is only discoverable. The test runs the
 * inquiry, leaves and re-enters the device list through Back and the main menu, restarts the
 * inquiry with Search, then selects each device in turn. It ends by showing that a second connect
 * ends the first link on the brick's side. Every wait polls the static NXTDiscoveryAgent.devices
 * vector.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** The search, the device list's Back, Search and Select, and a device with no service. */
public class DiscoveryTest
{
  /** A second device in range that offers no serial port service. */
  public static class Silent
  {
    public static void main(String[] args) throws Exception
    {
      // Selects BlueCove's emulator stack, so this JVM joins the brick's emulated range as a
      // second device.
      System.setProperty("bluecove.stack", "emulator");
      LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
      // Phone.spawn returns only once this line has been read.
      System.out.println("ready");
      // Keeps the device in range for ten minutes; spawn's shutdown hook destroys the process when
      // the test JVM exits.
      Thread.sleep(600000);
    }
  }

  private static void listBothDevices() throws Exception
  {
    // A count of two means both the brick and Silent were found; FIRE then opens the list.
    Phone.waitFor("both devices are found", 30000, () -> NXTDiscoveryAgent.devices.size() == 2);
    Phone.key(Phone.FIRE);
    Phone.waitFor("the device list", 5000, () -> Phone.current() instanceof NXTRemoteDeviceList);
    assertEquals(2, ((List) Phone.current()).size());
  }

  private static void select(boolean brick) throws Exception
  {
    List list = (List) Phone.current();
    // Picks the brick's row when brick is true and the other row when it is false, so the list
    // rows must follow the order of devices, which commandAction indexes by getSelectedIndex.
    for (int i = 0; i < NXTDiscoveryAgent.devices.size(); i++) {
      String name = ((RemoteDevice) NXTDiscoveryAgent.devices.elementAt(i)).getFriendlyName(false);
      if (name.equals(Phone.brickName) == brick)
        list.setSelectedIndex(i, true);
    }
    Phone.command("Select");
  }

  @Test
  public void searchListsTheDevicesAndSelectConnectsToTheBrick() throws Exception
  {
    Phone.start("Drive.rxe", "Sound.rxe", "Photo.rxe");
    Phone.spawn(new Vector(), Silent.class.getName());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.shows(BTDiscoveryCanvas.class);
    listBothDevices();

    Phone.command("Back");
    Phone.shows(NXTMainMenu.class);
    Phone.command("Connect to NXT");
    Phone.shows(BTDiscoveryCanvas.class);
    listBothDevices();

    Phone.command("Search");
    Phone.shows(BTDiscoveryCanvas.class);
    // Search runs startInquiry, which empties devices, so a count below two shows the new inquiry
    // has begun.
    Phone.waitFor("a new inquiry", 5000, () -> NXTDiscoveryAgent.devices.size() < 2);
    Phone.pause(3000);
    assertEquals("one animation runs", 1, Phone.threadsIn("BTDiscoveryCanvas", "run"));
    listBothDevices();

    select(false);
    // Silent has no serial port service, so serviceSearchCompleted finds no records, shows this
    // alert and returns to the list.
    Phone.alertShown("No NXT service found on this device");
    Phone.shows(NXTRemoteDeviceList.class);

    select(true);
    Phone.waitFor("the main menu", 30000, () -> Phone.current() instanceof NXTMainMenu);
    assertTrue(Phone.brickPrinted("stop program"));
    assertTrue(Phone.brickPrinted("find first *.rxe"));
    // The file names arrive in the order passed to Phone.start, one per find first or find next
    // reply.
    assertEquals("[Drive.rxe, Sound.rxe, Photo.rxe]", NXTmobile.nxtClient.nxtFiles.toString());

    // A new search drops the link, and the brick takes the next one.
    Phone.command("Connect to NXT");
    Phone.waitForBrick("phone disconnected");
    // Clearing here lets the next wait match only the second connection's output.
    Phone.brickLines.clear();
    listBothDevices();
    select(true);
    Phone.waitForBrick("phone connected");
    Phone.waitFor("the main menu", 30000, () -> Phone.current() instanceof NXTMainMenu);
  }
}
