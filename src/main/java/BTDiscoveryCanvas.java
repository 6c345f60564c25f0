/*
 * Shows a Bluetooth search screen that starts an inquiry through NXTDiscoveryAgent and loops a
 * 13-frame animation on a background thread. The run flag stops the loop and hasExit reports that
 * the thread has left it. Command handlers and the search restart clear run, wait for hasExit,
 * then start a fresh thread. Other threads set the header and info text through SetInfoString, and
 * the canvas draws it under the animation.
 */
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class BTDiscoveryCanvas extends GameCanvas implements Runnable,CommandListener,ClientUIInterface
{


	private Image intro;
	private Image current;
	private Image info=null;

	private Image[] aniobjects=new Image[13];

	public boolean run,hasExit,doSearch;

	private String infoString,header;

	private NXTDiscoveryAgent BTagent=null;



	public BTDiscoveryCanvas(boolean in)
	{
		super(false);
		run=true;
		hasExit=false;
		doSearch=true;
		infoString="";
		header="";

		try
		{

			BTagent=new NXTDiscoveryAgent(NXTmobile.host,this,this);//creating NXTDiscoveryAgent

			BTagent.startApp();//start bluetooth agent

			setFullScreenMode(true);//set full screen state

			intro = Image.createImage("/scanain/LMS_loadscreen.png");

			info = Image.createImage("/A1-2.png");

			
					
			// Starting at -1 and pre-incrementing gives indices 0 to 12, which load files LMS_ani1
			// to LMS_ani13.
			for(int t=-1;++t<aniobjects.length;)
			{
				aniobjects[t]=Image.createImage("/scanain/LMS_ani"+(t+1)+".png");//creat object images
			}

			current=aniobjects[0];//set current to be the first of all objects

			Thread t=new Thread(this);
			t.start();

		}
		catch(Exception e)
		{
		}

	}


	public void keyPressed(int keyCode)
	{
		
		
		if(keyCode==NXTmobile.keyEventLeft)
		{
			try
			{
				NXTmobile.host.destroyApp(true);
				BTagent=null;
				System.gc();
				run=false;
			}
			catch(Exception e)
			{

			}
			return;
		}
		if(getGameAction(keyCode)==GameCanvas.FIRE)
		{
			// The device list opens only once the inquiry has found at least one device.
			if(NXTDiscoveryAgent.devices.size()>0)
			{
				run=false;
				
				BTagent.showListOfDevices();
				
			}

		}
	}

	public void commandAction(Command c, Displayable s)
	{		
		if(c.getLabel().equals("COMPLETED"))
		{
			run=false;
			Display.getDisplay(NXTmobile.host).setCurrent(this);
			// The animation restarts without a new inquiry before the connection thread is
			// started.
			reDoSearchAnimation();

			NXTmobile.host.startBTThread(BTagent);
		}

		if(c.getLabel().equals("Menu"))
		{
			run=false;
			NXTmobile.ChangeProgramState(2);
		}

		if(c.getLabel().equals("SELECTED"))
		{
			//nothing
		}

		if(c.getLabel().equals("Search"))
		{
			run=false;
			try
			{
				// The running animation thread leaves its loop before run is set again.
				while(!hasExit)
				{
					Thread.currentThread().sleep(100);
				}
			}
			catch(Exception e)
			{

			}
			// run is set again only after the old thread has exited, so two animation threads
			// never share the loop.
			Thread t= new Thread(this);
			run=true;
			t.start();
		}
		System.gc();
	}



	/**
	 * Stops the animation thread, waits until it exits, then starts a new one with doSearch
	 * cleared so that run animates without starting another inquiry.
	 */
	public void reDoSearchAnimation()
	{
		run=false;
		doSearch=false;
		try
		{
			while(!hasExit)
			{
				Thread.currentThread().sleep(100);
			}
		}
		catch(Exception e)
		{

		}

		Thread tt=new Thread(this);
		run=true;
		tt.start();
	}

	public void run()
	{
		try
		{
			if(doSearch)
			{
				BTagent.startInquiry(DiscoveryAgent.GIAC,new UUID[] { new UUID(0x1101) });
			}
		}
		catch(Exception e)
		{
		}
		hasExit=false;

		while(run)
		{
			// Each pass shows all 13 frames 200 ms apart, so run is checked only every 2.6 seconds
			// and a stop can take that long.
			for(int t=-1;++t<aniobjects.length;)
			{
				try
				{
					current=aniobjects[t];
					repaint();
					Thread.currentThread().sleep(200);
				}
				catch(Exception e)
				{

				}
			}
		}
		// Resets to the first frame, then sets hasExit so that waiting callers may start a new
		// thread.
		current=aniobjects[0];
		repaint();
		hasExit=true;

	}

	public void paint(Graphics g)
	{
		//clean
		g.setColor(201,200,192);
		g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, getWidth(), getHeight());	
		// While run is false, only the background fill is drawn.
		if(run)
		{
			//paint the background image
			if(intro!=null)
			{
				g.drawImage(intro,NXTmobile.X_Pos, NXTmobile.Y_pos,0);
			}			
			//paint the current animation frame
			if(current!=null)
			{
				g.drawImage(current,NXTmobile.X_Pos+NXTmobile.X_FactorPos+82, NXTmobile.Y_pos+NXTmobile.Y_FactorPos+89,0);//the offset is caluclated acording to X and Y displacemets to the center of the screen
			}
			
			g.setColor(0,0,0);

			if(NXTmobile.host.nativeFont!=null)
			{
				g.setFont(NXTmobile.host.nativeFont);
			}
			//paint strings
			g.drawString(header, 7,getHeight()-63 ,0);
			// The info line sits one font height below the header, and both are anchored 63 pixels
			// above the bottom edge.
			g.drawString(""+infoString, 7,getHeight()-63+g.getFont().getHeight() ,0);
		}
	}

	/**
	 * This does not repaint, so new text appears at the next animation frame.
	 */
	public void SetInfoString(String device,String header_in)
	{
		header=header_in;
		infoString=device;
	}




}
