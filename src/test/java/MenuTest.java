/*
 * Reaches the main menu through the device list's Back without connecting, then checks each row in
 * turn. About changes the menu's painted colour and going back restores it; Functions scrolls its
 * picture in fixed steps bounded by the screen. The next three rows open the remote in motor mode,
 * the remote in program mode, and the data screen. Private state is read by reflection, and
 * painting goes into an offscreen image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

/** The main menu's rows and About, and the Functions screen's scrolling. */
public class MenuTest
{
  /** The colour at the screen's top left corner once the canvas has painted itself. */
  private static int colour(GameCanvas canvas)
  {
    // Paints into an offscreen image of the canvas size and reads the one pixel at 0,0; masking
    // with 0xFFFFFF drops the alpha byte.
    Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    canvas.paint(screen.getGraphics());
    int[] pixel = new int[1];
    screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
    return pixel[0] & 0xFFFFFF;
  }

  private static int picY(Object functions) throws Exception
  {
    // picY is private, so it is read by reflection with access checks turned off.
    Field field = FunctionCanvas.class.getDeclaredField("picY");
    field.setAccessible(true);
    return field.getInt(functions);
  }

  private static void back()
  {
    Phone.key(Phone.RIGHT_SOFT);
    Phone.shows(NXTMainMenu.class);
  }

  @Test
  public void rowsOpenTheirScreensAndFunctionsScrolls() throws Exception
  {
    Phone.start();
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitFor("the brick is found", 30000, () -> NXTDiscoveryAgent.devices.size() > 0);
    Phone.key(Phone.FIRE);
    Phone.shows(NXTRemoteDeviceList.class);
    Phone.command("Back");
    Phone.shows(NXTMainMenu.class);
    NXTMainMenu menu = (NXTMainMenu) Phone.current();

    Phone.command("About");
    assertEquals(0xA0A05A, colour(menu));
    back();
    // Back on the menu the corner colour changes from About's 0xA0A05A to the menu's 0x5A8C5A.
    assertEquals(0x5A8C5A, colour(menu));

    Phone.key(Phone.FIRE);
    Phone.shows(FunctionCanvas.class);
    FunctionCanvas functions = (FunctionCanvas) Phone.current();
    // The lowest allowed picY puts the picture's bottom edge at the screen's bottom edge.
    int bottom = functions.getHeight() - Image.createImage("/A2-1.png").getHeight();
    for (int i = 0; i < 8; i++)
      Phone.key(Phone.DOWN);
    // Eight DOWN presses end at that bound, so scrolling stops there.
    assertEquals(bottom, picY(functions));
    Phone.key(Phone.UP);
    // One UP moves the picture back by 32 pixels, the step per key.
    assertEquals(bottom + 32, picY(functions));
    for (int i = 0; i < 8; i++)
      Phone.key(Phone.UP);
    // Eight more UP presses bring picY back to 0, its upper limit.
    assertEquals(0, picY(functions));
    back();

    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(RemoteCanvas.class);
    assertFalse(NXTmobile.remoteUI.programMode);
    back();
    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(RemoteCanvas.class);
    // Rows two and three open the same RemoteCanvas, and programMode is what tells them apart.
    assertTrue(NXTmobile.remoteUI.programMode);
    back();
    Phone.key(Phone.DOWN);
    Phone.key(Phone.FIRE);
    Phone.shows(NXTDataCanvas.class);
    back();
  }
}
