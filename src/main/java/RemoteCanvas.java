/*
 * Turns handset key presses into commands for a brick reached through NXTmobile.host.nxtClient,
 * and draws a remote-control picture that shows which key was pressed. In remote mode the joystick
 * keys drive the two motors picked by the motor setup, together or one at a time, and the number
 * keys start, stop and change the power of single motors. In program mode the same keys start
 * stored programs or send a one-byte message. The left soft key opens a List for either the motor
 * setup or the program list, and commandAction handles that List's commands before control returns
 * to this canvas. Key handlers record the key and set one-shot draw flags, and paint() then draws
 * the matching highlight once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas is also the CommandListener of every List it opens, so commandAction tells their
 * commands apart only by label.
 */
public class RemoteCanvas extends GameCanvas implements  ClientUIInterface,CommandListener
{	
	
	public Image current = null;
	public Image background = null;
	public Image remote = null;
	/**
	 * currentJoyStick points at one of joystickImages, chosen by the last joystick key; it stays
	 * null until the first one, and paint() skips it while null.
	 */
	public Image programControl,buttonAction,currentJoyStick;
	public Image remoteControl = null;
	/**
	 * programMode selects both the meaning of the keypad (programs and messages versus motors) and
	 * which background and overlay paint() draws.
	 */
	public boolean programMode = false;
	public boolean isPhoto = false;
	/**
	 * One-shot flags: paint() draws the key or joystick highlight only while its flag is set and
	 * then clears it, so a repaint without a new key press shows no highlight.
	 */
	public boolean drawButtonAction = true;
	public boolean drawJoyStickAction = true;
	/**
	 * Raw key code of the last key that reached the keypad handling; drawActionButton maps it to a
	 * button position on the picture.
	 */
	private int currentKeyCMD;
	private int currentJoyStickCMD = -1;
	/**
	 * Entries 0 to 2 hold the power of single motors 0, 1 and 2, entry 3 the forward drive power
	 * and entry 4 the reverse drive value. Reverse values run from 240 down to 140, which the byte
	 * cast turns into -16 down to -116.
	 */
	private int[] speed = {50,50,50,20,240};
	/**
	 * Per single motor, whether it was last started forward (keys 1 to 3) or in reverse (keys *,
	 * 0, #); this picks the direction the speed keys step in.
	 */
	private boolean[] MotorIsForward = {true,true,true};
	public Vector imageArray = null;
	/**
	 * Order matters: 0 up, 1 centre, 2 down, 3 left, 4 right, and the key handlers index it with
	 * these numbers.
	 */
	private Image[] joystickImages = new Image[5];
	private String infoString = "";
	private String header = "";
	private boolean drawInfo = false;
	/**
	 * Index of the program picked by Move Prg, or -1 while no move is pending; Place Prg does
	 * nothing while it is -1.
	 */
	private int moveIndex = -1;
	/**
	 * Two-letter motor pair shown on the remote overlay; this default is not passed to the client
	 * here, only when a setup is chosen from the list.
	 */
	private String motorBlock = "BC";
	/**
	 * True once Up or Down has reset both motor positions for synchronised driving; a turn or Fire
	 * clears it, so the next straight drive resets them again.
	 */
	private boolean isMOTOR_SYNC = false;
	private boolean GoingForward = true;
	/**
	 * Index 0 belongs to right turns and index 1 to left turns; a false entry means the last turn
	 * went that way, so a repeat turn the same way speeds up.
	 */
	private boolean[] firstTimeTurning = {true, true};
	/**
	 * Whether each single motor has been started from the number keys; the speed keys 4 to 9 act
	 * only on a motor whose entry is true.
	 */
	private boolean[] ToggleStartStopOnMotors = {false,false,false};
	public RemoteCanvas(boolean input)
	{
		// GameCanvas(false) leaves key events unsuppressed, so keyPressed still receives every key
		// press.
		super(false);
		try 
		{
			// Create the background image and remote images
		    this.setFullScreenMode(true);
			// All loads share one try, so a missing image skips every load after it as well.
			background = Image.createImage("/B2-1.png");	
			remoteControl = Image.createImage("/LMS_C2-2.png");
			buttonAction = Image.createImage("/Akt-bt_neu.png");
			remote = Image.createImage("/Overlay.png");
			programControl = Image.createImage("/Overlay_PC.png");
			joystickImages[0] = Image.createImage("/Akt-Joy_up.png");
			joystickImages[1] = Image.createImage("/Akt-Joy_Center.png");
			joystickImages[2] = Image.createImage("/Akt-Joy_down.png");
			joystickImages[3] = Image.createImage("/Akt-Joy_left.png");
			joystickImages[4] = Image.createImage("/Akt-Joy_right.png");
		} 
		catch (Exception e)
		{
			// A missing resource is only printed, so any of these images may stay null. paint()
			// checks only background and currentJoyStick for null. It swallows the exception from
			// the other images, which cuts the rest of that frame short.
			System.out.println(e.toString());
		}
	}
	/*
	 * Sets the actionstring and the header string, that is normally drawn onto the background
	 */
	public void SetInfoString(String Device, String header)
	{
		// drawInfo is one-shot: paint() draws the header once and then clears it.
		drawInfo = true;
		this.header = header;
		infoString = Device;
		repaint();
	}
	/*
	 * prarses the string with the motor setup and sets the motor blocks in the NXTClient
	 */
	private void parseMotorBlockSetup(String set)
	{
		// Motor letters map to client indices A=0, B=1, C=2; for example AC gives motorFirst 0 and
		// motorNext 2. Any other string leaves both unchanged.
		if(set.compareTo("BC") == 0)
		{
			NXTmobile.nxtClient.motorFirst = 1;
			NXTmobile.nxtClient.motorNext  = 2;
		}
		else if(set.compareTo("AC") == 0)
		{
			NXTmobile.nxtClient.motorFirst = 0;
			NXTmobile.nxtClient.motorNext  = 2;
		}
		else if(set.compareTo("AB") == 0)
		{
			NXTmobile.nxtClient.motorFirst = 0;
			NXTmobile.nxtClient.motorNext  = 1;
		}
		
	}
	/*
	 * commandActionEvent
	 * 
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */	
	public void commandAction(Command c, Displayable d) 
	{
		// Labels must match the Command labels created in EditMotorSetup, editPrgList and the
		// Move/Place swap exactly.
		if (c.getLabel().equals("Back")) 
        {
			Display.getDisplay(NXTmobile.host).setCurrent(this);
        }
		else if (c.getLabel().equals("Start Prg")) 
		{
			try
			{
				List caller = (List)d;
				// The list index equals the nxtFiles index because editPrgList and Place Prg build
				// the list in nxtFiles order.
				String name = (String)NXTmobile.host.nxtClient.nxtFiles.elementAt(caller.getSelectedIndex());
				if(name != null)
				{
				  // The running program is stopped before the chosen one is started.
				  NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
				  NXTmobile.host.nxtClient.StartThisPrg(name);
				}
			} 
			catch (Exception k) {}
		}
		else if (c.getLabel().equals("Move Prg")) 
		{
			try
			{
				// Marks the picked entry with angle brackets and swaps the Move Prg command for
				// Place Prg, so the next command on this list completes the move.
				moveIndex = ((List)d).getSelectedIndex();	
				String form = ((List)d).getString(moveIndex);
				String info = "<" + form + ">";
				((List)d).delete(moveIndex);
				((List)d).insert(moveIndex, info,null);
				d.removeCommand(c);
				d.addCommand(new Command("Place Prg", Command.SCREEN, 1));				
			}
			catch (Exception ed) {}
		}		
		else if (c.getLabel().equals("Place Prg")) 
		{
			if(moveIndex == -1)return;
					
			try
			{
				// The two removes and inserts swap the entries. With files [a,b,c], moveIndex 0
				// and nextIndex 2: the first pair gives [a,b,a] and the second gives [c,b,a].
				int nextIndex = ((List)d).getSelectedIndex();
				Object form =  NXTmobile.host.nxtClient.nxtFiles.elementAt(moveIndex);
				Object where = NXTmobile.host.nxtClient.nxtFiles.elementAt(nextIndex);
				
				NXTmobile.host.nxtClient.nxtFiles.removeElementAt(nextIndex);
				NXTmobile.host.nxtClient.nxtFiles.insertElementAt(form, nextIndex);
				
				NXTmobile.host.nxtClient.nxtFiles.removeElementAt(moveIndex);
				NXTmobile.host.nxtClient.nxtFiles.insertElementAt(where, moveIndex);
					
				((List)d).deleteAll();
				int t = -1;
				while (++t <NXTmobile.host.nxtClient.nxtFiles.size())
				{
					String tmp = (String)NXTmobile.host.nxtClient.nxtFiles.elementAt(t);
					char[] chars = tmp.toCharArray();
					String next = new String(chars, 0 , chars.length - 4);
					((List)d).append(parseToHotKey(t) + next, null);
				}
				// Restores Move Prg so a further move can begin on the same list.
				d.removeCommand(c);
				d.addCommand(new Command("Move Prg", Command.SCREEN, 1));
				// The message uses the full file names, and the info box is given the list as the
				// next screen to show.
				NXTmobile.infoBoxAndSetNextDisplayableUI("Moving " + parseToHotKey(moveIndex) + form + " To " + parseToHotKey(nextIndex) + where,d);		
				// reset the move indicator
				moveIndex = -1;
			}
			catch (Exception ed){System.out.println(ed);}
		}
		else if (c.getLabel().equals("Select")) 
		{
			try
			{
				// set a new motor setup
				List list = (List)d;
				// The chosen list text becomes the motor pair; parseMotorBlockSetup maps it onto
				// the client's motor indices.
				String newSetup = list.getString(list.getSelectedIndex());
				if(newSetup != null)
				{
					motorBlock = newSetup;
					parseMotorBlockSetup(motorBlock);
					NXTmobile.infoBoxAndSetNextDisplayableUI("MotorBlock on " + motorBlock ,list);	
				}
			} 
			catch (Exception kk) {}
		}
	}		
	/*
	 * The paint method paints the background, menu and options on the canvas,
	 * GameCanvas version
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g)
	{
		// The empty catch drops any drawing error, which cuts the rest of that frame short.
		try 
		{
			// clear on paint
			if (background != null)
			{
				g.setColor(201, 200, 192);
				// Fills the whole canvas first so highlights from the previous frame disappear
				// before the background is drawn.
				g.fillRect(NXTmobile.X_Pos, NXTmobile.Y_pos, this.getWidth(), this.getHeight());
				// paint the remote control 
				if(!this.programMode)
				  g.drawImage(background,NXTmobile.X_Pos,NXTmobile.Y_pos, 0);
				else	
				  g.drawImage(remoteControl,NXTmobile.X_Pos,NXTmobile.Y_pos, 0);
				if(drawInfo )
				{
					g.setColor(0,0,0);
					if(NXTmobile.host.nativeFont != null)
					   g.setFont(NXTmobile.host.nativeFont);
					// The header is placed 43 pixels above the bottom edge, at a fixed x of 7
					// pixels.
					g.drawString(header, 7, this.getHeight() - 43, 0);
					drawInfo = false;
				}
			}		
			if(drawButtonAction)
			{
				drawActionButton(g);
				drawButtonAction = false;
			}
			
			if(drawJoyStickAction && currentJoyStick != null)
			{
				g.drawImage(currentJoyStick,NXTmobile.X_Pos + NXTmobile.X_FactorPos + 77,NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 36, 0);
				drawJoyStickAction = false;
			}
			// The overlay is drawn last, above the button and joystick highlights.
			if(this.programMode)		
				g.drawImage(programControl,NXTmobile.X_Pos + NXTmobile.X_FactorPos + 31,NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 90, 0);
			else
			{
				g.drawImage(remote,NXTmobile.X_Pos + NXTmobile.X_FactorPos + 31,NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 90, 0);
				g.setColor(0,0,0);
				if(NXTmobile.host.nativeFont != null)
				  g.setFont(NXTmobile.host.nativeFont);
				// In remote mode the current motor pair is written onto the overlay.
				g.drawString(motorBlock, NXTmobile.X_Pos + NXTmobile.X_FactorPos + 125,NXTmobile.Y_pos + NXTmobile.Y_FactorPos + 24, 0);
			}
		}
		catch (Exception e) {}
	}
	
	private void drawJoyStickActionButton(int key)
	{
		// Keys other than the five joystick keys leave both the flag and the image unchanged.
		if(key == NXTmobile.ActionKeyRight)
		{
			drawJoyStickAction = true;
			currentJoyStick = joystickImages[4];
		}
		else if(key == NXTmobile.ActionKeyLeft)
		{
			drawJoyStickAction = true;
			currentJoyStick = joystickImages[3];
		}
		else if(key == NXTmobile.ActionKeyUp)
		{
			drawJoyStickAction = true;
			currentJoyStick = joystickImages[0];
		}
		else if(key == NXTmobile.ActionKeyDown)
		{
			drawJoyStickAction = true;
			currentJoyStick = joystickImages[2];
		}
		else if(key == NXTmobile.ActionKeyFire)
		{
			drawJoyStickAction = true;
			currentJoyStick = joystickImages[1];
		}	
	}
	/**
	 * Draw the keyCode that was sent from a key on to the screen, 
	 * the keycode is interpreted as a keycode and not as a NXTRemoteCommand
	 */
	private void  drawActionButton(Graphics g)
	{
		// Buttons form the phone keypad grid: columns at x offsets 30, 72 and 113, rows at y
		// offsets 87, 104, 123 and 140 for 1-2-3, 4-5-6, 7-8-9 and *-0-#. For example, key 5 is
		// drawn at (72, 104) plus the screen offsets.
		switch (this.currentKeyCMD) 
		{
			case Canvas.KEY_NUM1:
			{
				g.drawImage(buttonAction,30+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,87+NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM2:
			{
				g.drawImage(buttonAction,72+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,87+NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM3:
			{
				g.drawImage(buttonAction,113+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,87+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM4:
			{
				g.drawImage(buttonAction,30 + NXTmobile.X_Pos+ NXTmobile.X_FactorPos,104+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM5:
			{
				g.drawImage(buttonAction,72+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,104+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM6:
			{
				g.drawImage(buttonAction,113+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,104+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM7:
			{
				g.drawImage(buttonAction,30+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,123+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM8:
			{
				g.drawImage(buttonAction,72+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,123+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM9:
			{
				g.drawImage(buttonAction,113+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,123+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_STAR:
			{
				g.drawImage(buttonAction,30+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,140+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_NUM0 :
			{
				g.drawImage(buttonAction,72+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,140+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}
			case Canvas.KEY_POUND:
			{
				g.drawImage(buttonAction,113+ NXTmobile.X_Pos + NXTmobile.X_FactorPos,140+ NXTmobile.Y_pos +NXTmobile.Y_FactorPos, 0);
				break;
			}

			default:
				break;
		}
	}
	
	
	private void startPrgByNumberInlist(int index)
	{
		try 
		{
			// An index outside the list throws inside the try, and the empty catch drops it, so no
			// program starts and nothing is shown.
			if(NXTmobile.host.nxtClient.nxtFiles.size()  >= index)
			{
				String prgName = (String) NXTmobile.host.nxtClient.nxtFiles.elementAt(index);
				if(prgName != null)
				{
				   // The name is trimmed before it is handed to the client.
				   NXTmobile.host.nxtClient.StartThisPrg(prgName.trim());
				}
			} 
		} 
		catch (Exception c) {}
	}
	
	private void parseKeyToRemoteMSG(int key)
	{
		// Joystick keys stop the running program and start the one at the index that parseToHotKey
		// labels with that key: up 0, right 1, down 2, left 3. Fire only stops the program.
		if(key == NXTmobile.ActionKeyLeft)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(3);
		}
		else if(key == NXTmobile.ActionKeyRight)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(1);
		}
		else if(key == NXTmobile.ActionKeyUp)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(0);
		}
		else if(key == NXTmobile.ActionKeyDown)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(2);
		}
		else if(key == NXTmobile.ActionKeyFire)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
		}
		// Keys 1 to 9 each send their own digit as a one-byte message.
		if(key == Canvas.KEY_NUM1)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)1);
		} 
		else if(key == Canvas.KEY_NUM2)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)2);
		}
		else if(key == Canvas.KEY_NUM3)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)3);
		}
		if(key == Canvas.KEY_NUM4)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)4);
		} 
		else if(key == Canvas.KEY_NUM5)
		{
		    NXTmobile.host.nxtClient.sendMSG((byte)5);
		}
		else if(key == Canvas.KEY_NUM6)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)6);
		}
		if(key == Canvas.KEY_NUM7)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)7);
		} 
		else if(key == Canvas.KEY_NUM8)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)8);
		}
		else if(key == Canvas.KEY_NUM9)
		{
			NXTmobile.host.nxtClient.sendMSG((byte)9);
		}
		else if(key == Canvas.KEY_STAR)
		{
			// *, 0 and # stop the running program and start programs 4, 5 and 6, matching their
			// labels in the program list.
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(4);
		}
		else if(key == Canvas.KEY_NUM0)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(5);
		}	
		else if(key == Canvas.KEY_POUND)
		{
			NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopCurrentPrCmd);
			this.startPrgByNumberInlist(6);
		}	
	}
	
	public void ChangeStateToButtons()
	{
		// Only clears the photo flag; keyPressed clears it on every keypad key as well.
		this.isPhoto = false;
	}
	
	private void EditCurrentMode()
	{
		// Left soft key: program mode opens the program list, remote mode the motor setup list.
		System.gc();
		if(this.programMode)
		  editPrgList();
		else
		  this.EditMotorSetup();
	}
	
	private void EditMotorSetup()
	{
		// Clears any pending move so a later Place Prg cannot act on an old index.
		moveIndex = -1;
		List list = new List("Select motor setup", Choice.IMPLICIT);
		list.append("AB",null);
		list.append("AC",null);
		list.append("BC",null);
		list.addCommand(new Command("Back", Command.SCREEN, 1));
		// As the select command of an IMPLICIT list, Select fires when an entry is chosen and is
		// handled in commandAction.
		list.setSelectCommand(new Command("Select", Command.SCREEN, 1));
		// Set the Command Listener for this screen
		list.setCommandListener(this);            
		try
		{
			// The screen switch runs while holding this canvas's lock.
			synchronized (this) 
			{
				Display.getDisplay(NXTmobile.host).setCurrent(list);
			}
		} 
		catch (Exception de){}
	}
	
	private void  editPrgList()
	{
		// The title shows the number of programs; a file name shorter than four characters throws
		// here, and the catch in keyPressed drops the exception.
		moveIndex = -1;
		List list = new List(NXTmobile.host.nxtClient.nxtFiles.size() + " NXT programs", Choice.IMPLICIT);
		int t = -1;
		while (++t <NXTmobile.host.nxtClient.nxtFiles.size())
		{
			String tmp = (String)NXTmobile.host.nxtClient.nxtFiles.elementAt(t);
			char[] chars = tmp.toCharArray();
			String next = new String(chars, 0 , chars.length - 4);
			list.append(parseToHotKey(t) + next, null);
		}
		list.addCommand(new Command("Back", Command.SCREEN, 1));
		list.setSelectCommand(new Command("Start Prg", Command.SCREEN, 1));
		// Move Prg starts the two-step reorder handled in commandAction.
		list.addCommand(new Command("Move Prg", Command.SCREEN, 1));
		// Set the Command Listener for this screen
		list.setCommandListener(this);            
		try
		{
			synchronized (this) 
			{
				Display.getDisplay(NXTmobile.host).setCurrent(list);
			}
		} 
		catch (Exception de){}
	}
	
	private String parseToHotKey(int index)
	{
		// Index-to-key labels match the keys parseKeyToRemoteMSG uses to start programs; any index
		// above 6 gets an empty prefix.
		switch (index) 
		{
			case 0:
			{
				return "Up: ";
			}
			case 1:
			{
				return "Right: ";
			}
			case 2:
			{
				return "Down: ";
			}
			case 3:
			{
				return "Left: ";
			}
			case 4:
			{
				return "*: ";
			}
			case 5:
			{
				return "0: ";
			}
			case 6:
			{
				return "#: ";
			}	
		}
		return "";
	}
	/**
	 * Handles soft keys, program mode keys and direct motor control keys
	 */
	public void keyPressed(int key) 
	{
		try 
		{
			// The right soft key or the back key leaves this screen through
			// ChangeProgramState(2). It is blocked while a photo or sound is in progress.
			if (key == NXTmobile.keyEventRight || key == NXTmobile.SonyBackKey)
			{
				// Leaving the screen is blocked while a photo is being taken or a sound is
				// playing, and the key is consumed either way.
				if(!NXTmobile.isTakingPhoto && !NXTmobile.host.nxtClient.isPlaySound)
				{
				 if(this.isPhoto)
					repaint();
				 NXTmobile.ChangeProgramState(2);
				} 
				return; 
			} 
			else if (key == NXTmobile.keyEventLeft) 
			{		
				// The soft key returns before the key code is recorded, so it never draws a keypad
				// highlight.
				EditCurrentMode();
			    return;
			} 	
			// Recorded before the mode split so paint() highlights the pressed button in both
			// modes.
			isPhoto = false;
			this.drawButtonAction = true;
			this.currentKeyCMD = key;
			// In program mode keys never drive motors directly; they only start programs, send
			// messages and update the joystick picture.
			if(this.programMode)
			{
				parseKeyToRemoteMSG(key);
				drawJoyStickActionButton(key);
				repaint();
				return;//exit 
			}
			// Right turn: stops all motors, then runs only motorNext, at the forward power when
			// going forward and at the reverse value otherwise.
			if(key == NXTmobile.ActionKeyRight)
			{
				isMOTOR_SYNC = false;
				//send left foword and turn right
				NXTmobile.host.nxtClient.stopAllMotorsCmd[4] = -1;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopAllMotorsCmd);
				NXTmobile.host.nxtClient.startMotorsACmd[4] = NXTmobile.host.nxtClient.motorNext;
				// Trace after Up with power 20: the first Right clears firstTimeTurning[0] and
				// keeps 20, the second Right adds 10 to give 30. Power is capped at 100.
				if(this.GoingForward)
				{
					if(!this.firstTimeTurning[0])
					{
					  speed[3] = speed[3] + 10;
					  if(speed[3] > 100)
					    speed[3] =  100;	
					  
					  this.firstTimeTurning[1] = true;
					}
					else
					{
						this.firstTimeTurning[1] = true;
						this.firstTimeTurning[0] = false;
					}
					
					NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[3];
				}
				else
				{
					// In reverse the value steps down by 10 with a floor of 140, which after the
					// byte cast means a larger negative power.
					if(!this.firstTimeTurning[0])
					{
					   speed[4] = speed[4] - 10;
					   if(speed[4] < 140)
					     speed[4] =  140;		
					   this.firstTimeTurning[1] = true;
					}
					else
					{
						this.firstTimeTurning[1] = true;
						this.firstTimeTurning[0] = false;
					}
						   
					NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[4];
				}			
				// The start command carries whatever motor index and power were just written into
				// the shared array.
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
				this.drawJoyStickAction = true;
				currentJoyStick = joystickImages[4];
			}
			else if(key == NXTmobile.ActionKeyLeft)
			{
				// Left turn mirrors the right turn: it runs only motorFirst and uses
				// firstTimeTurning[1] to detect a repeated left turn.
				isMOTOR_SYNC = false;
				//send right foward and turn left 
				NXTmobile.host.nxtClient.stopAllMotorsCmd[4] = -1;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopAllMotorsCmd);		
				NXTmobile.host.nxtClient.startMotorsACmd[4] = NXTmobile.host.nxtClient.motorFirst;
				if(this.GoingForward)
				{
					if(!this.firstTimeTurning[1])
					{
					  speed[3] = speed[3] + 10;
					  if(speed[3] > 100)
				        speed[3] =  100;	
					  this.firstTimeTurning[0] = true;
					}
					else
					{
						this.firstTimeTurning[0] = true;
						this.firstTimeTurning[1] = false;
					}	
						
					NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[3];
				}
				else
				{
					if(!this.firstTimeTurning[1])
					{
					   speed[4] = speed[4] - 10;
					   if(speed[4] < 140)
						 speed[4] =  140;		
					   this.firstTimeTurning[0] = true;
					}
					else
					{
						this.firstTimeTurning[0] = true;
						this.firstTimeTurning[1] = false;
					}
						
					NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[4];
				}			
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
				this.drawJoyStickAction = true;
				currentJoyStick = joystickImages[3];
			}	
			else if(key == NXTmobile.ActionKeyUp)
			{
				// send both foward, sync both motors
				GoingForward = true;
				firstTimeTurning[1] = true;
				firstTimeTurning[0] = true;
				// Motor positions are reset only on the first straight drive after a turn or stop,
				// and isMOTOR_SYNC prevents a reset on each repeat press.
				if(!isMOTOR_SYNC)
				{
				   NXTmobile.host.nxtClient.ResetMotorPosition[4] = NXTmobile.host.nxtClient.motorFirst;
				   NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.ResetMotorPosition);
				   NXTmobile.host.nxtClient.ResetMotorPosition[4] = NXTmobile.host.nxtClient.motorNext;
				   NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.ResetMotorPosition);
				   isMOTOR_SYNC = true;
				}
				
				// Both as foward in motor speed
				speed[3] = speed[3] + 10;
			    if(speed[3] > 100)
			      speed[3] =  100;
		
				NXTmobile.host.nxtClient.startMotorsACmd[4] = NXTmobile.host.nxtClient.motorFirst;
				NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[3];
				// Byte 7 of the start command gets the client's synchronised regulation mode so
				// both motors run together.
				NXTmobile.host.nxtClient.startMotorsACmd[7] = NXTmobile.host.nxtClient.REGULATION_MODE_MOTOR_SYNC;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
			
				// Only the motor index changes for the second motor; power and regulation mode
				// stay from the first send.
				NXTmobile.host.nxtClient.startMotorsACmd[4] = NXTmobile.host.nxtClient.motorNext;
				NXTmobile.host.nxtClient.startMotorsACmd[7] = NXTmobile.host.nxtClient.REGULATION_MODE_MOTOR_SYNC;
			    NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
			    
			    this.drawJoyStickAction = true;
				currentJoyStick = joystickImages[0];
				
				// reset sync flag
				NXTmobile.host.nxtClient.startMotorsACmd[7] = 0;
			}
			else if(key == NXTmobile.ActionKeyDown)
			{
				// send both backward, sync both motors
				GoingForward = false;
				firstTimeTurning[1] = true;
				firstTimeTurning[0] = true;
				// Down mirrors Up with the reverse value, and sets GoingForward false so later
				// turns use the reverse value.
				if(!isMOTOR_SYNC)
				{
					NXTmobile.host.nxtClient.ResetMotorPosition[4] = NXTmobile.host.nxtClient.motorFirst;
					NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.ResetMotorPosition);
					NXTmobile.host.nxtClient.ResetMotorPosition[4] = NXTmobile.host.nxtClient.motorNext;
					NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.ResetMotorPosition);
					isMOTOR_SYNC = true;
				}
				// Both in reverse motor speed
				speed[4] = speed[4] - 10;
			    // Starting at 240 the presses give 230, 220 down to 140, which the byte cast sends
			    // as -26, -36 down to -116.
			    if(speed[4] < 140)
			      speed[4] =  140;
		
				NXTmobile.host.nxtClient.startMotorsACmd[4] = NXTmobile.host.nxtClient.motorFirst;
				NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[4];
				NXTmobile.host.nxtClient.startMotorsACmd[7] = NXTmobile.host.nxtClient.REGULATION_MODE_MOTOR_SYNC;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
			
				NXTmobile.host.nxtClient.startMotorsACmd[4] = NXTmobile.host.nxtClient.motorNext;
				NXTmobile.host.nxtClient.startMotorsACmd[7] = NXTmobile.host.nxtClient.REGULATION_MODE_MOTOR_SYNC;
			    NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
			 
			    this.drawJoyStickAction = true;
				currentJoyStick = joystickImages[2];
				
				// reset the motor sync flag
				NXTmobile.host.nxtClient.startMotorsACmd[7] = 0;
			}
			else if(key == NXTmobile.ActionKeyFire)
			{
				// stop all motors
				GoingForward = true;
				firstTimeTurning[1] = true;
				firstTimeTurning[0] = true;
				this.drawJoyStickAction = true;
				currentJoyStick = joystickImages[1];
				// Fire returns everything to its start: single-motor toggles cleared, drive values
				// back to 20 and 240, all motors stopped and both positions reset.
				int t = -1;
				while(++t <  this.ToggleStartStopOnMotors.length)
				{
					this.ToggleStartStopOnMotors[t] = false;
				}
				this.speed[3] = 20;
				this.speed[4] = 240;
				// The stop goes out before the position resets.
				NXTmobile.host.nxtClient.stopAllMotorsCmd[4] = -1;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopAllMotorsCmd);
				// reset the motor positions
				NXTmobile.host.nxtClient.ResetMotorPosition[4] = NXTmobile.host.nxtClient.motorFirst;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.ResetMotorPosition);
				NXTmobile.host.nxtClient.ResetMotorPosition[4] = NXTmobile.host.nxtClient.motorNext;
				NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.ResetMotorPosition);
				isMOTOR_SYNC = false;
			}
			else
				this.ParseRemoteCommands(key);
		} 
		catch (Exception c) {}
		// Runs after the try as well, so the screen is redrawn even when a handler threw.
		this.repaint();
	}	

	public void setNewImage(Image image)
	{
		// The vector is created on the first image and each image is appended in order.
		if(imageArray == null)
		   imageArray = new Vector();
		
		imageArray.addElement(image);
		this.repaint();
	}
	
	private void ParseRemoteCommands(int key) 
	{
		switch (key) 
		{
			
					case Canvas.KEY_NUM2:
					{
						// Keys 1 to 3 toggle a motor: the first press starts it forward at power
						// 20, the second stops only that motor. Either way its speed goes back to
						// 20.
						ToggleStartStopOnMotors[1] = !ToggleStartStopOnMotors[1];
						MotorIsForward[1] = true;
						if(ToggleStartStopOnMotors[1])
						{
							NXTmobile.host.nxtClient.startMotorsACmd[4]=1;
							NXTmobile.host.nxtClient.startMotorsACmd[5]=20;		
							NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
							this.speed[1] = 20;
						}
						else
						{
							NXTmobile.host.nxtClient.stopAllMotorsCmd[4] = 1; 
							this.speed[1] = 20;
							NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopAllMotorsCmd);	
						}
						break;
					}
					case Canvas.KEY_NUM1:
				    {
						ToggleStartStopOnMotors[0] = !ToggleStartStopOnMotors[0];
						MotorIsForward[0] = true;
						if(ToggleStartStopOnMotors[0])
						{
							NXTmobile.host.nxtClient.startMotorsACmd[4]=0;
							NXTmobile.host.nxtClient.startMotorsACmd[5]=20;
							NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
							this.speed[0] = 20;
						}
						else
						{
							NXTmobile.host.nxtClient.stopAllMotorsCmd[4] = 0; 	
							this.speed[0] = 20;
							NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopAllMotorsCmd);
						}
						break;
			        }
					case Canvas.KEY_NUM3:
				    {
						ToggleStartStopOnMotors[2] = !ToggleStartStopOnMotors[2];
						MotorIsForward[2] = true;
						if(ToggleStartStopOnMotors[2])
						{
							NXTmobile.host.nxtClient.startMotorsACmd[4]=2;
							NXTmobile.host.nxtClient.startMotorsACmd[5]=20;		
							NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
							this.speed[2] = 20;
						}
						else
						{
							NXTmobile.host.nxtClient.stopAllMotorsCmd[4] = 2; 
						    this.speed[2] = 20;
							NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.stopAllMotorsCmd);	
						}
						break;
						
			        }
					case Canvas.KEY_NUM5:
				    {
						// Keys 4 to 6 speed up a started motor: forward power rises by 10 up to
						// 100, and in reverse the value falls by 10 down to 140, a larger negative
						// power.
						if(!ToggleStartStopOnMotors[1])
							return;

						if(this.MotorIsForward[1])
						{
							speed[1] = speed[1] + 10;
							if(speed[1] > 100)
							   speed[1] =  100;	
						}
						else
						{
							speed[1] = speed[1] - 10;
							if(speed[1] < 140)
							   speed[1] =  140;		
							   
						}
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)speed[1];
						NXTmobile.host.nxtClient.startMotorsACmd[4] = 1;
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
					}
					case Canvas.KEY_NUM4:
			        {
						if(!ToggleStartStopOnMotors[0])
							return;
						if(this.MotorIsForward[0])
						{
							speed[0] = speed[0] + 10;
							if(speed[0] > 100)
								speed[0] =  100;	
						}
						else
						{
							speed[0] = speed[0] - 10;
							if(speed[0] < 140)
								speed[0] =  140;		
						}
						NXTmobile.host.nxtClient.startMotorsACmd[5] =   (byte)speed[0];
						NXTmobile.host.nxtClient.startMotorsACmd[4] = 0;
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
					}
					case Canvas.KEY_NUM6:
					{
						if(!ToggleStartStopOnMotors[2])
							return;
						if(this.MotorIsForward[2])
						{
							this.speed[2] = this.speed[2] + 10;
							if(speed[2] > 100)
								speed[2] =  100;	
						}
						else
						{
							speed[2] = speed[2] - 10;
							if(speed[2] < 140)
							   speed[2] =  140;		
						}
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[2];
						NXTmobile.host.nxtClient.startMotorsACmd[4] = 2;
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;					
					}
					case Canvas.KEY_NUM7:
					{
						if(!ToggleStartStopOnMotors[0])
							return;
						if(this.MotorIsForward[0])
						{
							// Keys 7 to 9 slow a started motor: forward power drops by 10, and a
							// result below 0 is replaced by 10. In reverse the value rises by 10,
							// capped at 240.
							this.speed[0] = this.speed[0] - 10;
							if(this.speed[0] < 0)
								this.speed[0] =  10;	
						}
						else
						{
							this.speed[0] = speed[0] + 10;
							if(this.speed[0] > 240)
								this.speed[0] =  240;	
						}
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[0];
						NXTmobile.host.nxtClient.startMotorsACmd[4] = 0;
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
					}
					case Canvas.KEY_NUM8:
			        {
						if(!ToggleStartStopOnMotors[1])
							return;
						if(this.MotorIsForward[1])
						{
							this.speed[1] = this.speed[1] - 10;
							if(this.speed[1] < 0)
								this.speed[1] =  10;
						}
						else
						{
							this.speed[1] = this.speed[1] + 10;
							if(this.speed[1] > 240)
								this.speed[1] =  240;	
						}				
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[1];
						NXTmobile.host.nxtClient.startMotorsACmd[4] = 1;
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
			        }
					case Canvas.KEY_NUM9:
					{
						if(!ToggleStartStopOnMotors[2])
							return;
						if(this.MotorIsForward[2])
						{
							this.speed[2] = this.speed[2] - 10;
							if(this.speed[2] < 0)
								this.speed[2] =  10;
						}
						else
						{
							this.speed[2] = this.speed[2] + 10;
							if(this.speed[2] > 240)
								this.speed[2] =  240;	
						}
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[2];
						NXTmobile.host.nxtClient.startMotorsACmd[4] = 2;
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
					}
					case Canvas.KEY_POUND:
			        {
						// Keys #, * and 0 start a motor in reverse at value 240, sent as -16, and
						// mark it started so the speed keys act on it.
						this.ToggleStartStopOnMotors[2] = true;
						MotorIsForward[2] = false;
						this.speed[2] = 240;
						NXTmobile.host.nxtClient.startMotorsACmd[4]=2;
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[2];
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
			        }
					case Canvas.KEY_STAR:
					{
						this.ToggleStartStopOnMotors[0] = true;
						MotorIsForward[0] = false;
						this.speed[0] = 240;
						NXTmobile.host.nxtClient.startMotorsACmd[4]=0;
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[0];
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
					}
					case Canvas.KEY_NUM0:
					{
						this.ToggleStartStopOnMotors[1] = true;
						MotorIsForward[1] = false;
						this.speed[1] = 240;
						NXTmobile.host.nxtClient.startMotorsACmd[4]=1;
						NXTmobile.host.nxtClient.startMotorsACmd[5] =  (byte)this.speed[1];
						NXTmobile.host.nxtClient.FireCommand(NXTmobile.host.nxtClient.startMotorsACmd);
						break;
					}
				}
		
	}
}
