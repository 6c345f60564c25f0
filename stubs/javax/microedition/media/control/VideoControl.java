package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135's VideoControl, which MicroEmulator lacks and no registry serves. It holds
 * only the members NXTmobile calls, so the camera path compiles; the emulator has no camera player
 * that hands one out.
 */
public interface VideoControl extends Control
{
  public Object initDisplayMode(int mode, Object arg);

  public void setDisplayLocation(int x, int y);

  public void setDisplaySize(int width, int height) throws MediaException;

  public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

  public byte[] getSnapshot(String imageType) throws MediaException;
}
