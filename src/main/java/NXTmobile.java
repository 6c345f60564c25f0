/*
 * Starts the application and keeps its shared state in static fields, switching between its
 * screens. startApp builds the splash screen, the remote canvas, the client and the other screens
 * once. ChangeProgramState then maps a state number to one of them, updating currentDisplay, the
 * active UI interface and the drawing offsets used on the larger screen size. infoBox shows timed
 * alerts over currentDisplay, TakePhotoNow and FirePhotoNow grab one camera snapshot for the
 * remote canvas, and startBTThread runs the client's service start on its own thread. destroyApp
 * stops the client and shows an exit canvas only on its first run.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class NXTmobile extends MIDlet
{
  private int prgState = 0;

  public static NXTmobile host = null;
  public static Displayable currentDisplay = null;
  public static Player mPlayer = null;

  public static boolean VideoControlPlatform = false;
  public static boolean SoundPlayPlatform = true;
  /**
   * When this is 2, startApp and ChangeProgramState write screen-specific offsets into X_FactorPos
   * and Y_FactorPos; any other value leaves them 0.
   */
  public static int PlatformScreenSize = 1;

  public static VideoControl mVideoControl;
  public static boolean ShowImageInView = false;
  public static boolean isTakingPhoto = false;

  public static NXTClient nxtClient = null;
  public static RemoteCanvas remoteUI = null;
  public static ClientUIInterface UIinterface = null;

  public Image[] informationImages = null;

  public NXTDataCanvas dataCanvas = null;
  public NXTMainMenu mainMenu = null;
  public FunctionCanvas functionCanvas = null;
  public Font nativeFont = null;

  public static boolean ExitMode = false;

  /**
   * Soft key codes checked by the splash screen: -6 exits, -7 continues to Bluetooth discovery.
   */
  public static int keyEventLeft = -6;
  public static int keyEventRight = -7;

  public static int ActionKeyUp = -1;
  public static int ActionKeyRight = -4;
  public static int ActionKeyLeft = -3;
  public static int ActionKeyDown = -2;
  public static int ActionKeyFire = -5;

  public static int SonyBackKey = -11;

  /**
   * Canvases add these to their draw positions; the factor pair is rewritten on each state change
   * that sets it.
   */
  public static int X_Pos = 0; public static int Y_pos = 0;
  public static int X_FactorPos = 0; public static int Y_FactorPos = 0;

  public static String platformInfo = "SW: 1.00 Platform = Default";

  public void startApp()
  {
    // A resume runs startApp again: the running client and the screens stay as they are.
    if (host == this)
      return;
    this.nativeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    host = this;
    if (PlatformScreenSize == 2) {
      X_FactorPos = 31;
      Y_FactorPos = 46;
    }

    // The splash screen must become currentDisplay before anything can call infoBox, because an
    // alert is shown only when currentDisplay is set.
    NXTloadingCanvas x = new NXTloadingCanvas(true);
    currentDisplay = x;
    Display.getDisplay(this).setCurrent(x);

    remoteUI = new RemoteCanvas(true);

    UIinterface = remoteUI;

    // With VideoControlPlatform false as set above, the camera is not touched at start.
    if (VideoControlPlatform) {
      try {
        TakePhotoNow();
      }
      catch (Exception d) {
        NXTmobile.VideoControlPlatform = false;
        NXTmobile.isTakingPhoto = false;
        NXTmobile.infoBox("You have disabled picture taking");
      }
    }
    // From here on, every snapshot taken by FirePhotoNow is passed to remoteUI.
    NXTmobile.ShowImageInView = true;

    nxtClient = new NXTClient();
    // If LMS_04.png fails to load, the single slot stays null.
    this.informationImages = new Image[1];
    try {
      this.informationImages[0] = Image.createImage("/LMS_04.png");
    } catch (Exception e) {
    }
    this.dataCanvas = new NXTDataCanvas(true);
    this.mainMenu = new NXTMainMenu(true);
    this.functionCanvas = new FunctionCanvas(true);
  }

  public synchronized static void infoBox(String info)
  {
    // Once destroyApp has set ExitMode, no alert covers the exit canvas.
    if (ExitMode)
      return;
    Alert alert = new Alert("LEGO MINDSTORMS", info, null, AlertType.CONFIRMATION);

    // After 2000 ms the display returns to currentDisplay.
    alert.setTimeout(2000);
    if (currentDisplay != null)
      Display.getDisplay(host).setCurrent(alert, currentDisplay);
  }

  /**
   * Unlike infoBox, this ignores ExitMode, and nextui becomes the screen after the alert; a null
   * nextui shows nothing.
   */
  public synchronized static void infoBoxAndSetNextDisplayableUI(String info, Displayable nextui) {
    Alert alert = new Alert("LEGO MINDSTORMS", info, null, AlertType.CONFIRMATION);

    alert.setTimeout(2000);
    if (nextui != null)
      Display.getDisplay(host).setCurrent(alert, nextui);
  }

  public static void ChangeProgramState(int state)
  {
    // State 1 opens discovery, 2 the main menu, 3 the function canvas, 4 the remote control, 5 the
    // remote in program mode and 6 the data canvas; any other value only runs gc. State 3 keeps
    // whatever offsets were set before.
    switch (state)
    {
    case 2:
      if (PlatformScreenSize == 2) {
        X_FactorPos = 31;
        Y_FactorPos = 63;
      }
      currentDisplay = host.mainMenu;
      Display.getDisplay(host).setCurrent(host.mainMenu);
      break;
    case 6:
      if (PlatformScreenSize == 2) {
        X_FactorPos = 31;
        Y_FactorPos = 64;
      }
      currentDisplay = host.dataCanvas;
      Display.getDisplay(host).setCurrent(host.dataCanvas);
      break;
    case 4:
      if (PlatformScreenSize == 2) {
        X_FactorPos = 31;
        Y_FactorPos = 63;
      }
      remoteUI.programMode = false;
      currentDisplay = remoteUI;
      UIinterface = remoteUI;
      Display.getDisplay(host).setCurrent(remoteUI);
      break;
    case 5:
      if (PlatformScreenSize == 2) {
        X_FactorPos = 31;
        Y_FactorPos = 63;
      }
      remoteUI.programMode = true;
      currentDisplay = remoteUI;
      UIinterface = remoteUI;
      Display.getDisplay(host).setCurrent(remoteUI);
      break;
    case 3:
      currentDisplay = host.functionCanvas;
      Display.getDisplay(host).setCurrent(host.functionCanvas);
      break;
    case 1:
      try {
        // A running client is stopped and replaced, so a new discovery starts with an idle client;
        // a client not running is kept.
        if (nxtClient.run) {
          nxtClient.run = false;
          nxtClient = null;

          System.gc();
          nxtClient = new NXTClient();
        }
      }
      catch (Exception c) {
      }
      if (PlatformScreenSize == 2) {
        X_FactorPos = 31;
        Y_FactorPos = 46;
      }
      // A fresh discovery canvas is built each time and becomes UIinterface, so
      // showInfoStringOnCurrentUI writes to it.
      BTDiscoveryCanvas x = new BTDiscoveryCanvas(true);
      currentDisplay = x;
      UIinterface = x;
      Display.getDisplay(host).setCurrent(x);
    }

    System.gc();
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    try
    {
      // ExitMode makes repeat calls return at once; any exception after it is set is swallowed
      // with ExitMode still true.
      if (ExitMode) return;
      ExitMode = true;
      nxtClient.run = false;
      nxtClient = null;
      System.gc();
      Display.getDisplay(this).setCurrent(new NCOutCanvas(true));
    } catch (Exception ex) {
    }
  }

  public static void TakePhotoNow() {
    // While a capture is under way a second call returns at once; the flag clears at the end or on
    // failure.
    if (isTakingPhoto)
      return;
    try
    {
      isTakingPhoto = true;
      mPlayer = Manager.createPlayer("capture://video");
      mPlayer.realize();
      mVideoControl = ((VideoControl)mPlayer.getControl("VideoControl"));

      mPlayer.start();
    }
    catch (Exception ioe) {
      // On failure the player is closed and VideoControlPlatform is cleared, so startApp's camera
      // step is skipped from then on.
      if (mPlayer != null)
        mPlayer.close();
      infoBox("Error when loading camera driver");
      VideoControlPlatform = false;
      isTakingPhoto = false;
      return;
    }
    int width = currentDisplay.getWidth();
    int height = currentDisplay.getHeight();
    // USE_DIRECT_VIDEO draws the preview onto currentDisplay. The preview is
    // inset 2 px on each side, for example 176x208 becomes 172x204 at (2,2). If the size is
    // refused, full screen is used instead.
    mVideoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, currentDisplay);
    try
    {
      mVideoControl.setDisplayLocation(2, 2);
      mVideoControl.setDisplaySize(width - 4, height - 4);
    } catch (MediaException me) {
      try {
        mVideoControl.setDisplayFullScreen(true);
      } catch (MediaException me2) {
      }
    }
    // The snapshot is taken right after the preview is set up.
    FirePhotoNow();
    isTakingPhoto = false;
  }

  public static void FirePhotoNow() {
    try
    {
      // A null type asks for the default snapshot encoding; the bytes are then decoded into an
      // Image.
      byte[] raw = mVideoControl.getSnapshot(null);
      Image image = Image.createImage(raw, 0, raw.length);
      if (ShowImageInView)
      {
        remoteUI.isPhoto = true;
        remoteUI.setNewImage(image);
      }

      // The player is released after every snapshot, so each photo needs a new TakePhotoNow call.
      mPlayer.close();
      mPlayer = null;
      mVideoControl = null;
      Runtime.getRuntime().gc();
    }
    catch (MediaException me) {
      mPlayer.close();
      infoBox("Error when loading camera driver");
      VideoControlPlatform = false;
      isTakingPhoto = false;
    }
  }

  public static void showInfoStringOnCurrentUI(String body, String header)
  {
    // UIinterface is read once, so the null check and the call use the same object even if another
    // thread switches screens.
    ClientUIInterface ui = UIinterface;

    if (ui != null)
      ui.SetInfoString(body, header);
  }

  public void startBTThread(NXTDiscoveryAgent BTagent)
  {
    // startService runs on a new thread, so this method returns at once.
    Thread tmp = new Thread(new StartServiceThread(BTagent));
    tmp.start();
  }

  public class StartServiceThread
    implements Runnable
  {
    private NXTDiscoveryAgent BTagent = null;

    public StartServiceThread(NXTDiscoveryAgent in) {
      this.BTagent = in;
    }

    public void run() {
      // The run flag is set before startService, so that ChangeProgramState(1) and destroyApp see
      // a running client and can stop it.
      NXTClient client = NXTmobile.nxtClient;
      client.run = true;
      client.startService(this.BTagent.getFirstDiscoveredService());
    }
  }
}
