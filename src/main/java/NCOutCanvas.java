import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * This is a diag screen showed when user go out of the MIDlet and it will disapear 3 sec later
 */
public class NCOutCanvas extends GameCanvas implements Runnable
{
	private Image logoImage = null;//image to be draw on the scren
	
	/**
	 * NCOutCanvas constructor
	 * Intiates the canvas and starts the timer thread.
	 */
	public NCOutCanvas(boolean in)
	{
		super(false);

		try
		{
			setFullScreenMode(true);//set full scren 

			// If the image fails to load, the exception skips the thread start, so the MIDlet is
			// never ended from here.
			logoImage = Image.createImage("/LMS_out.png");//create the image

			//create thread to exit gui
			Thread x = new Thread(this);
			x.start();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Start of the timer thread.
	 * Sleeps for 3 sec and then calls notifyDestroyed on the MIDlet.
	 */
	public void run()
	{
		try
		{
			// The sleep and notifyDestroyed share one catch, so an interrupted sleep also skips
			// ending the MIDlet.
			Thread.currentThread().sleep(3000);//3 sec of monitor
			NXTmobile.host.notifyDestroyed();
		}
		catch (Exception ee)
		{
		}
	}
	
	/**
	 * Paint the image on the screan. If image is null nothing is call
	 */
	public void paint(Graphics g)
	{
		g.setColor(255,255,255);
		g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, getWidth(), getHeight());		
		if(logoImage!=null)g.drawImage(logoImage,NXTmobile.X_Pos,NXTmobile.Y_pos,0);
	}
}//NCOutCanvas
