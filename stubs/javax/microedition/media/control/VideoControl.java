package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135's VideoControl, which MicroEmulator lacks and no registry serves. It holds
 * only the members NXTmobile uses, so the camera path compiles; the emulator has no camera player
 * that hands one out.
 */
public interface VideoControl extends Control
{
  public static final int USE_DIRECT_VIDEO = 1;

  public Object initDisplayMode(int mode, Object arg);

  public void setDisplayLocation(int x, int y);

  public void setDisplaySize(int width, int height) throws MediaException;

  public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

  public byte[] getSnapshot(String imageType) throws MediaException;
}
