import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The customized Canvas for the Functions screen. This class will show a Image that will sroll up
 * and down depending on the keyes pressed
 *
 */
public class FunctionCanvas extends GameCanvas
{

	private Image remote;

	private Image back=null;

	private int state;

	private static final int STEP_SMALL = 32;
	private static final int STEP_BIG = 96;

	private int picX;
	private int picY;
	private boolean scrollable;
	private int maxScrollX;
	private int maxScrollY;

	public FunctionCanvas(boolean in)
	{
		super(false);
		state=1;

		try
		{
			setFullScreenMode(true);

			remote = Image.createImage("/A2-1.png");
			
			back=Image.createImage("/BACKtxt.png");
		}
		catch(Exception e)
		{

		}

		// These values are negative when the image is smaller than the screen in that direction.
		maxScrollX=remote.getWidth()-getWidth();
		maxScrollY=remote.getHeight()-getHeight();

		scrollable = maxScrollX > 0 && maxScrollY > 0;
	}

	public void paint(Graphics g)
	{
		//clean
		g.setColor(201,200,192);
		g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, getWidth(), getHeight());	
		//paint the functions image
		if(remote!=null)
		{
			g.drawImage(remote,picX, picY,Graphics.TOP|Graphics.LEFT);
		}
		//paint the back label
		if(back!=null)
		{
			g.drawImage(back,getWidth()-back.getWidth(), getHeight()-back.getHeight(),0);
		}
	}

	
	public void keyPressed(int keyCode)
	{
		try
		{
			if(keyCode==NXTmobile.keyEventRight)
			{
				NXTmobile.ChangeProgramState(2);
			}
			else
			{
				switch (getGameAction(keyCode))
				{
					case DOWN:
					{
						// The 8 key is ignored here even when it maps to DOWN.
						if(keyCode==KEY_NUM8)
							break;
						// Each step moves 32 px, clamped at -maxScrollY so the image bottom meets
						// the screen bottom. For example, a 400 px image on a 320 px screen stops
						// at -80.
						picY-=STEP_SMALL;
						if(picY<-maxScrollY)
						{
							picY=-maxScrollY;
						}
						break;
					}
	
					case UP:
					{
						// The 2 key is ignored here even when it maps to UP.
						if(keyCode==KEY_NUM2)
							break;
						picY+=STEP_SMALL;
						// Keeps picY at or below 0, so the image top never moves below the screen
						// top.
						if(-picY<0)
						{
							picY=0;
						}
						break;
					}
				}
				repaint();
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
}
