/*
 * Shows a splash screen that loops a short frame animation while a MIDI tune plays, then switches
 * to an information image. The constructor loads the images and starts a thread. That thread
 * creates and starts the player, then cycles the frames every 200 ms. The flags run and notExitAni
 * are shared by that thread, playerUpdate, keyPressed and paint: run goes false when the tune ends
 * or cannot play, and notExitAni goes false 1.5 s later, after which paint shows the info image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class NXTloadingCanvas extends GameCanvas
  implements Runnable, PlayerListener
{
  private Image intro;
  private Image current;
  private Image info = null;

  private Image[] aniobjects = new Image[4];
  public Player p = null;

  public boolean run = true;
  public boolean notExitAni = true;

  public NXTloadingCanvas(boolean in)
  {
    super(false);
    try
    {
      setFullScreenMode(true);
      this.intro = Image.createImage("/InfoLoad/ani1.png");
      this.info = Image.createImage("/A1-2.png");

      for (int t = -1; ++t < this.aniobjects.length; )
      {
        // Index t loads file number t + 2, so the four frames are ani2.png to ani5.png, while
        // ani1.png stays behind them as intro.
        this.aniobjects[t] = Image.createImage("/InfoLoad/ani" + (t + 2) + ".png");
      }

      this.current = this.aniobjects[0];

      Thread thr = new Thread(this);
      thr.start();
    }
    catch (Exception e)
    {
      // If any image fails to load, the thread is never started and run stays true, so the soft
      // keys stay inactive.
      System.out.println(e.toString());
    }
  }

  /**
   * The animation keeps looping until playerUpdate clears run at endOfMedia. If no player could be
   * created or started, there is no tune to wait for and run is cleared at once.
   */
  public void run()
  {
    setupFilePlayer();
    playfile();

    while (this.run == true)
    {
      try
      {
        for (int t = -1; ++t < this.aniobjects.length; )
        {
          this.current = this.aniobjects[t];
          Thread.sleep(200);
          repaint();
        }
        // After the four frames, one 200 ms step shows no frame, so a full cycle takes five steps
        // of 200 ms, one second.
        this.current = null;
        repaint();
        Thread.sleep(200);
      } catch (Exception e) {
      }
    }
    this.current = null;
    repaint(); try {
      // Only the background shows for these 1.5 s, until notExitAni clears and paint switches to
      // the info image.
      Thread.sleep(1500);
      this.notExitAni = false;
      repaint();
    } catch (Exception e) {
    }
  }

  public void keyPressed(int keyCode) {
    // Both soft keys are ignored while run is true: right goes to program state 1, left exits.
    if ((keyCode == NXTmobile.keyEventRight) && (this.run == false)) {
      NXTmobile.ChangeProgramState(1);
    }if ((keyCode == NXTmobile.keyEventLeft) && (this.run == false))
      NXTmobile.host.destroyApp(true);
    // The '0' key shows the platform info string.
    if (keyCode == KEY_NUM0)
      NXTmobile.infoBox(NXTmobile.platformInfo);
  }

  public void paint(Graphics g)
  {
    g.setColor(201, 200, 192);
    g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, getWidth(), getHeight());
    if ((this.run == false) && (this.notExitAni == false)) {
      if (this.info != null) {
        g.drawImage(this.info, NXTmobile.X_Pos, NXTmobile.Y_pos, 0);
      }
    }
    else
    {
      if (this.intro != null) {
        g.drawImage(this.intro, NXTmobile.X_Pos, NXTmobile.Y_pos, 0);
      }
      // The frame sits 7 px right and 50 px down from the origin, plus the screen-size factor set
      // in NXTmobile.
      if (this.current != null)
        g.drawImage(this.current, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 7, NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 50, 0);
    }
  }

  private void setupFilePlayer()
  {
    try
    {
      this.p = Manager.createPlayer(getClass().getResourceAsStream("/jb.mid"), "audio/midi");
      this.p.addPlayerListener(this);
    }
    catch (Exception pe)
    {
      this.run = false;
    }
  }

  public void playerUpdate(Player player, String event, Object eventData) {
    if ((event.equals(END_OF_MEDIA)) && (this.p != null))
      try {
        // The tune has ended, so the splash ends even where the host has already closed the
        // player and stop() throws.
        this.run = false;
        this.p.stop();
        this.p.deallocate();
        this.p = null;
        System.gc();
      }
      catch (Exception e) {
      }
  }

  public void playfile()
  {
    if (this.p == null)
      return;
    try
    {
      this.p.start();
    }
    catch (Exception pe)
    {
      this.run = false;
    }
  }
}
