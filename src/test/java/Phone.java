import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, with the brick stand-in in its own JVM as
 * the peer. Keys and commands go through the host's own dispatch.
 */
public class Phone
{
  /**
   * These are MicroEmulator's codes for the device keys. Digit keys use their character code, so
   * 48 is '0'.
   */
  public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

  public static Process brick;
  public static String brickName;
  private static PrintStream brickIn;
  public static final Vector brickLines = new Vector();

  /** Starts the brick with these program names, then the MIDlet, and waits for the info screen. */
  public static void start(String... programs) throws Exception
  {
    // The brick starts first because it hosts the Bluetooth registry that the MIDlet joins.
    brick = spawn(brickLines, "NXTBrick", programs);
    brickIn = new PrintStream(brick.getOutputStream(), true);
    // (?s) lets the pattern span the joined output; brickName keeps only the name.
    brickName = brickLines.toString().replaceAll("(?s).*NXT brick ready: (\\w+).*", "$1");
    // With the system class loader, the MIDlet uses the test's own classes, so tests can read
    // NXTmobile's statics.
    Headless.main(new String[] { "--usesystemclassloader", "NXTmobile" });
    // The splash has ended once run is false.
    waitFor("the info screen", 20000, () -> current() instanceof NXTloadingCanvas && !((NXTloadingCanvas) current()).run);
  }

  /** Starts a class of the test classpath in its own JVM, its output in lines, and waits until it is ready. */
  public static Process spawn(final Vector lines, String mainClass, String... args) throws Exception
  {
    // The four extra slots hold java, -cp, the class path and the main class.
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = mainClass;
    System.arraycopy(args, 0, command, 4, args.length);
    // stderr is merged into the output, so errors also reach lines and only one pipe must be read.
    final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    Thread reader = new Thread() {
      public void run() {
        try {
          String line;
          while ((line = out.readLine()) != null)
            lines.addElement(line);
        } catch (Exception e) {
        }
      }
    };
    // A daemon reader does not keep the test JVM alive.
    reader.setDaemon(true);
    reader.start();
    // Without this hook, the child JVM, such as the brick's endless loop, would outlive the test
    // run.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        process.destroy();
      }
    });
    // Both NXTBrick and Silent print "ready".
    waitFor(mainClass + " starts", 30000, () -> lines.toString().contains("ready"));
    return process;
  }

  public static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static Displayable current()
  {
    // This is null until the MIDlet has started.
    return NXTmobile.host == null ? null : Display.getDisplay(NXTmobile.host).getCurrent();
  }

  public static void key(int keyCode)
  {
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    // The pause gives the MIDlet time to handle the key before the next step.
    pause(300);
  }

  /** Dispatches the current screen's command with this label, as the host does. */
  public static void command(String label) throws Exception
  {
    Displayable d = current();
    // getCommands is not public MIDP API, so it is reached by reflection.
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    Vector commands = (Vector) getCommands.invoke(d);
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        display().commandAction(c, d);
        pause(300);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + d);
  }

  /** Waits until the current screen is of this class. */
  public static void shows(Class screen)
  {
    waitFor(screen.getName(), 10000, () -> screen.isInstance(current()));
  }

  public static String alertText()
  {
    return current() instanceof Alert ? ((Alert) current()).getString() : null;
  }

  /** Waits until the alert with this text shows and has gone again. */
  public static void alertShown(String text)
  {
    waitFor("the alert " + text, 10000, () -> text.equals(alertText()));
    // The alert must close by itself within 10 s or this wait fails.
    waitFor("the alert " + text + " closes", 10000, () -> !(current() instanceof Alert));
  }

  public static void brickTyped(String line)
  {
    brickIn.println(line);
  }

  public static boolean brickPrinted(String text)
  {
    // The reader thread adds lines meanwhile. Holding the Vector's own lock keeps its size fixed
    // during the loop.
    synchronized (brickLines) {
      for (int i = 0; i < brickLines.size(); i++)
        if (((String) brickLines.elementAt(i)).contains(text))
          return true;
    }
    return false;
  }

  public static void waitForBrick(String text)
  {
    waitFor("the brick to print " + text, 10000, () -> brickPrinted(text));
  }

  /** Searches, lists the brick and connects through the first device in the list. */
  public static void connect() throws Exception
  {
    key(RIGHT_SOFT);
    waitFor("the brick is found", 30000, () -> NXTDiscoveryAgent.devices.size() > 0);
    key(FIRE);
    waitFor("the device list", 5000, () -> current() instanceof NXTRemoteDeviceList);
    command("Select");
    waitFor("the main menu", 30000, () -> current() instanceof NXTMainMenu);
  }

  /** How many threads run this method of this class now. */
  public static int threadsIn(String className, String method)
  {
    int count = 0;
    // Every matching frame counts, so a thread with the method twice on its stack counts twice.
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for (StackTraceElement frame : stack)
        if (frame.getClassName().equals(className) && frame.getMethodName().equals(method))
          count++;
    return count;
  }

  public static void waitFor(String what, long millis, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + millis;
    // The condition is checked before the deadline, so a condition that is already true passes at
    // once.
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what + " on " + current() + " " + brickLines, System.currentTimeMillis() < end);
      pause(50);
    }
  }

  public static void pause(long millis)
  {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }
}
