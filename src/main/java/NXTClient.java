import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Handles the bluetooth connection with the NXT brick: retrieves the program names,
 * polls the brick for events and sends commands.
 * NOTE: this class implements the interface PlayerListener
 * to be able to play sound events
 */
public class NXTClient implements PlayerListener
{
	/*
	 * private vars
	 */
	private DataOutputStream out = null;//output stream used in general to write commands and data to the NXT
	private DataInputStream in = null;//input stream used in general to get the command executions and results from the NXT

	public boolean run = true;//flag used to control the main loop 'while(run)' on the start service method
	private boolean hasshowInfo = false;


	public  boolean isPlaySound=false;//flag set true while the midi is playing

	private boolean upLoadPrg=true;//flag that triggers the initial retrieve of the files tha resides into the NXT brick

	private boolean isTakingPhoto = false;//flag set true while a photo is being taken

	/*
	 * The following constants are used to compose the raw message to be sent to the NXT and reseted
	*/
	private Player p=null;//the midi player used to play the sound requested by the NXT

	public static byte startPr1Cmd[] = {0x16,0x00,(byte)0x80,0x00,0x64,0x2E,0x72,0x78,0x65,0x00,0x00,0x00,0x00,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};//Raw message to start a program on the brick
	public static byte stopCurrentPrCmd[]={0x02,0x00,(byte)0x80,0x01};//Raw message to stop the currently running program
	public static byte startMotorsACmd[] = {0x0C,0x00,(byte)0x80,0x04,0x00,0x64,0x07,0x00,0x00,0x20,0x00,0x00,0x00,0x00};//Raw message to start motor A
	public static byte stopAllMotorsCmd[] = {0x0C,0x00,(byte)0x80,0x04,(byte)0xFF,0x00,0x01,0x00,0x00,0x20,0x00,0x00,0x00,0x00};//Raw message to stop in all available motors
	public static byte ResetMotorPosition[] = {0x04,0x00,(byte)0x80,0x0A,0x00,0x01};//Raw message to reset the motor tachometer position 
	public static byte getPinStatus[] = {0x05,0x00,0x00,0x13,0x0A,0x00,0x01};//Raw message to read the status message from the NXT
	public static byte closeHandle[] = {0x03,0x00,0x02,(byte)0x84,0x00};//Raw message to close a file handle on the NXT
	private byte getFirstPrgname[] = {0x16,0x00,0x01,(byte)0x86,0x2a,0x2e,0x72,0x78,0x65,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};//Raw message to find the first *.rxe program in the NXT storage
	public static int DATASIZE = 28;//the body of a find first or find next reply, read whole so no byte of it is left for the next read
	public static byte HeaderBYTE = 28;//when a return value and the message route that well have to show the data, we look for this byte 
	/*
	 * The next bytes and varibles are the parameters used to execute certain commands form the above list	
	 */
	public static byte motorFirst=1;//port MA= byte, this is used as a parameter indicating that the all following parmeter will be the 1st motor output
	public static byte motorNext=2;//port MB= byte, this is used as a parameter indicating that the all following parmeter will be the 2nd motor output
	public static byte REGULATION_MODE_MOTOR_SYNC = 2;//Regulation REGULATION_MODE_MOTOR_SYNC byte constant.
	public static byte PPMsgNoReply[] = {0x09,0x00,(byte)0x80,0x09,0x01,0x05,0x01,0x00,0x00,0x00,0x00};//Raw message to send a message code to the NXT without reply

	

	public Vector nxtFiles=null;//vetor that will contain the list of program names on the NXT

	public Vector debugInfo=null;

	public static String		BTerrorString	=	"Lost connection with NXT. Please re-connect.";
	public static String		GetProNamesString	=	"Retrieving program names…";
	/**
	 * Creates the client and sets up the midi player.
	 */
	public NXTClient()
	{
		setupFilePlayer();//start the PLayer detection.
	}

	/**
	 * Start Service is called imidiatelly after the connection to the bluetooth server is made. This method defines a 
	 * loop where upload programs on order to obtain the programs in ROM and also excutes the continuious pulls to obtain 
	 * the events list that intructs the NXT to play a sampless or take a photo.
	 * @param r ServiceRecord.- defines the connection from a server. Pelase look J2ME API for more reference. 
	 */
	public void startService(ServiceRecord r)
	{
		StreamConnection con = null;

		try
		{
			// get connection URL from ServiceRecord
			String url;
			// Asks for a URL without authentication or encryption. The false argument means this
			// side does not need to be master.
			url = r.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);//opening connecton options
			con = (StreamConnection) Connector.open(url);

			//create in and output streams
			this.in = con.openDataInputStream();
			this.out = con.openDataOutputStream();

			//this call will try to get the brick name form the NXT connection

			String deviceName = r.getHostDevice().getFriendlyName(true);//attempt to get the friendly name of the NXT
			// A null friendly name is shown as an empty string.
			String nxtName = deviceName == null ? "" : deviceName;

			this.FireCommand(stopCurrentPrCmd);//fire stop command and check ff anything was running stopCurrentPrCmd

			NXTmobile.showInfoStringOnCurrentUI(nxtName,"Connected to NXT:");
			Thread.currentThread().sleep(1500);
			
			NXTmobile.showInfoStringOnCurrentUI("",GetProNamesString);
			Thread.currentThread().sleep(1500);

			nxtFiles = new Vector();

			/*
			 * This is the main loop upon calling a intial up load of the name of the programs in tha NXT
			 * this loop will loop and upload this list of program names  after loop a show call to 
			 * the midlet UI to lunch the Funtion screen.
			 * Additionally inside this loop jumps between upLoadPrg/pullUseData() calls where uploadPrg call is fired once on one iteration 
			 * and pullUseData() is called continuously till RUN is false */
			this.upLoadPrg=true;

			// The loop ends only when run is false. Any exception below, or a write failure in
			// FireCommand, sets it.
			while (run)
			{
				try
				{
					// upLoadPrg is true only on the first pass, so program names are read once per
					// connection before switching to screen state 2.
					if(upLoadPrg)//check bolean flag, if true then up-load program name that are in memory to the mobile
					{
						//*******This are the methoids that retrieve the name list*****
						findFirstAndNextProgramFunction();//call findFirstAndNext

						//set flag to false for the main loop to recall  the pullUseData() events
						upLoadPrg=false;
						//**************************************************************	
						
						//after names up-load call function screen
						NXTmobile.ChangeProgramState(2);						
					}
				}
				catch(Exception e)
				{
					NXTmobile.infoBox(BTerrorString);
					this.run=false;
				}

				//*******this section is used to pull the get status manes for continus look up for the phone***
				try
				{
					// Polls about every 300 ms, plus any time pullUseData spends sleeping or
					// waiting in whilePress.
					pullUseData();//fire one pull for this state of state
					Thread.currentThread().sleep(300);//sleep after pull
				}
				catch(Exception e)
				{
					NXTmobile.infoBox(BTerrorString);
					this.run=false;
				}
				//********************************************************************************************
			}//while RUN

			// clean up
			out.close();
			in.close();
			con.close();
			con = null;
			out = null;
			in = null;
			System.gc();//Call the Garbage Collector
		}
		catch (Exception e)
		{
			// Any failure while opening the connection returns to state 2 and shows the error.
			try
			{
				con.close();//each stream is opened after the one before, so a null one ends the closing
				in.close();
				out.close();
			}
			catch (Exception ce)
			{
			}
			NXTmobile.ChangeProgramState(2);
			this.run=false;
			NXTmobile.infoBox(BTerrorString);
		}
	}

	/**
	 * Call the query on status call to the NXT brick
	 * This in order to pull for events from the NXT
	 */
	private void pullUseData() throws IOException
	{
		try
		{
			this.FireCommand(getPinStatus);
			byte[] data = new byte[66];
			// readFully waits for all 66 bytes, so no byte of this reply is left for the next poll.
			this.in.readFully(data,0,data.length);	
			if(data.length!=66)return;

			System.gc();
			// Status byte 7 selects the event: 1 takes a photo, 2 plays sound, and any other
			// positive value is shown as text. isTakingPhoto blocks a second photo until
			// whilePress clears it.
			if (data[7] == 1 && !this.isTakingPhoto)
			{
				if(NXTmobile.VideoControlPlatform)
				{
					NXTmobile.infoBox("Msg: Take Photo!");
					Thread.currentThread().sleep(1000);
					this.isTakingPhoto=true;
					NXTmobile.TakePhotoNow();
				}
				else
				{
					this.isTakingPhoto=false;
					NXTmobile.infoBox("Msg: Taking photos is not supported on this phone!");
					Thread.currentThread().sleep(1000);
				}

				// Blocks until byte 7 returns to 0, so an event left set on the brick fires only
				// once.
				whilePress((byte)0);

				return;
			}

			if (data[7] == 2)
			{
				if(NXTmobile.SoundPlayPlatform)
				{
					NXTmobile.infoBox("Msg: Play Sound");	
					Thread.currentThread().sleep(1000);
					playfile();
				}
				else
				{
					NXTmobile.infoBox("Msg: Playing sound is not supported on this phone!");
					Thread.currentThread().sleep(1000);
				}

				whilePress((byte)0);									
				return;
			}
			if (data[7] > 0)
			{
				try
				{
					// The text runs from index 7 to the buffer end, 59 bytes. Zero padding is
					// removed by trim before display and logging.
					String msg = new String(data, 7, data.length-7);
					if(msg.compareTo("")!=0)
					{
						NXTmobile.infoBox("Msg: "+msg.trim());
						Thread.currentThread().sleep(1000);
						logData(msg);
					}
				}
				catch (Exception ex)
				{
				}
				return;
			}

			return;
		}
		catch (IOException e)
		{
			throw e;//a failed read ends the main loop
		}
		catch (Exception e)
		{
		}
	}
	private void logData(String msg)
	{
		if(this.debugInfo==null)this.debugInfo = new Vector();

		try
		{
			Calendar rightNow = Calendar.getInstance();
			// HOUR is the 12-hour field with no AM/PM, and fields are not zero padded, e.g.
			// "3:5:9".
			String timedate = ""+rightNow.get(Calendar.HOUR)+":"+ rightNow.get(Calendar.MINUTE)+":"+rightNow.get(Calendar.SECOND);
			this.debugInfo.addElement(timedate +" "+msg.trim());
		}
		catch(Exception ee)
		{
		}
	}

	/**
	 * Keeps polling the status of the NXT until its status byte equals cmd.
	 */
	public void whilePress(byte cmd)
	{
		// Returns when byte 7 equals cmd or run is cleared. Read failures are swallowed and retried
		// every 300 ms.
		boolean wait=true;
		while(wait&&run)
		{
			try
			{
				this.FireCommand(getPinStatus);

				byte[] data = new byte[66];				
				this.in.readFully(data);

				//check if the data array is == to 66
				if(data.length==66)
				{
					if (data[7] == cmd)
					{
						wait=false;
						// Clearing isTakingPhoto re-enables the photo event in pullUseData.
						this.isTakingPhoto=false;
					}
				}

				Thread.currentThread().sleep(300);//set 300 ms delay before pulling status again

			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Sends a message code to the NXT without reply.
	 */
	public void sendMSG(byte code)
	{
		try
		{
			// PPMsgNoReply is a shared static array, so this code byte stays in place for every
			// later send of it.
			PPMsgNoReply[6]=code;	
			this.FireCommand(PPMsgNoReply);
			NXTmobile.showInfoStringOnCurrentUI("","Sending MSG: "+code);
		}
		catch(Exception ee)
		{

		}
	}

	/**
	 * Event called automatically by the player once is conigure. Once is fired
	 * the flag isPlaySound is set to false, sinse the sound as finished playing
	 */
	public void playerUpdate(Player player, java.lang.String event, java.lang.Object eventData)
	{
		try 
		{
			synchronized(this)
			{
				// isPlaySound is cleared only here. Until END_OF_MEDIA arrives, playfile refuses
				// to restart.
				if (event.equals(PlayerListener.END_OF_MEDIA)) 
				{
					isPlaySound=false;
					if(p!=null)
						p.stop();
				}
			}
		}
		catch(Exception ee)
		{

		}
	}

	/**
	 * Loads the midi file into the player.
	 */
	private void setupFilePlayer()
	{
		try 
		{
			//load the midi file
			p = Manager.createPlayer(getClass().getResourceAsStream("/jb.mid"), "audio/midi");
			p.addPlayerListener(this);// add listener
		}
		catch (Exception ee) 
		{
			//ine case of exception set the SoundPlayPlatform flag as false to inform NXTmibile class
			NXTmobile.SoundPlayPlatform=false;
		}
	}

	/**
	 * If the midi is not currently playing a call to start the player is fired.
	 */
	synchronized public void playfile()
	{
		try 
		{
			// Synchronized with playerUpdate, so the check-and-start cannot interleave with the
			// end-of-media reset.
			if(isPlaySound)
			{
				return;
			}			
			if(p!=null)
			{
				if(p.getState()==Player.STARTED)
				{
					return;
				}
				if(p.getState()==Player.CLOSED)setupFilePlayer();//a host may close the player at the end of the tune
				isPlaySound=true;
				p.start();
			}
		}
		catch (Exception e)
		{
			NXTmobile.infoBox(e.toString());
		}
	}//playfile()

	/**
	 * Synced FireCommand method will synchronize all messages to be sent thru the bluetooth OutputStream
	 * The method stops the main loop if there is a problem with the I/O
	 */
	synchronized public void FireCommand(byte[] cmd)
	{
		// Before connecting or after cleanup, out is null and the command is dropped without
		// notice.
		if (this.out != null)
		{
			try
			{
				// Synchronized writes keep frames from the polling loop and UI threads from
				// interleaving. Any write failure stops the main loop.
				this.out.write(cmd, 0, cmd.length);
				this.out.flush();
			}
			catch (Exception e)
			{
				NXTmobile.infoBox(BTerrorString);
				this.run=false;
			}
		}
	}//FireCommand


	/**
	 * Finds the first program on the NXT and adds its name to the list
	 * @return handle used to find the next program
	 */
	private byte findFirst()
	{
		byte[] returnData = new byte[DATASIZE];

		try
		{
			// Writes directly, not through FireCommand. A write error here is shown, but run is
			// left unchanged.
			this.out.write(getFirstPrgname, 0, getFirstPrgname.length);
			this.out.flush();

			// The reply is aligned by skipping to header byte 28 and dropping the byte after it.
			// Then the 28-byte body is read into returnData.
			while (this.in.readByte() != HeaderBYTE) {}//skip until the header byte 28
			this.in.read();//read off the second byte

			this.in.readFully(returnData, 0, returnData.length);//append the other letters after 28 and 29

			try
			{
				// The name is bytes 4 to 21 of the block, 18 bytes, trimmed of padding.
				String filename = new String(returnData, 4, 18).trim();

				if(filename.compareTo("")!=0)
				{
					nxtFiles.addElement(filename);
					
					NXTmobile.showInfoStringOnCurrentUI(filename,GetProNamesString);
				}

			}
			catch(Exception e)
			{
				NXTmobile.infoBox(BTerrorString);
			}



			// The handle in byte 3 is closed right away and also returned, so the find-next loop
			// can continue from it. closeHandle is shared static, so index 4 keeps this value.
			closeHandle[4] = returnData[3];//final handle
			this.out.write(closeHandle, 0, closeHandle.length);
			this.out.flush();

			byte[] feedback= new byte[4];
			this.in.readFully(feedback, 0, feedback.length);
		}
		catch(Exception ee)
		{
			NXTmobile.infoBox(BTerrorString);
		}

		// If the reply was never read, this returns 0 from the fresh array.
		return returnData[3];
	}//findFirst

	/**
	 * findFirstAndNextProgramFunction method used to get the program names
	 * <BR> this method calls findFirst and then keeps finding the next program until all files are read
	 */
	private void findFirstAndNextProgramFunction() throws Exception
	{
		boolean morefilesToRead=true;
		try
		{
			//get the return first
			byte handleToNext = findFirst();

			byte[] findNext = new byte[5];
			findNext[0]   = 3;
			findNext[1]   = 0;
			findNext[2]   = 1;
			findNext[3]   = (byte)0x87;
			findNext[4]   = handleToNext;

			while(morefilesToRead)
			{
				this.out.write(findNext, 0, findNext.length);
				this.out.flush();



				while (this.in.readByte()!= HeaderBYTE) {}//skip until the header byte 28
				this.in.read();//read off the second byte

				byte[] returnData= new byte[DATASIZE];
				this.in.readFully(returnData, 0, returnData.length);//append the other letters after 28 and 29

				try
				{
					String FileName = new String(returnData, 4, 18).trim();
					NXTmobile.showInfoStringOnCurrentUI(FileName,GetProNamesString);

					if(FileName.compareTo("")!=0)
					{
						nxtFiles.addElement(FileName);
					}
				}
				catch(Exception e)
				{
					NXTmobile.infoBox(BTerrorString);
				}
				

				// A nonzero status in byte 2 ends the listing. The handle from that last reply is
				// not closed here.
				if(returnData[2]!=0)
				{
					morefilesToRead=false;

					NXTmobile.showInfoStringOnCurrentUI("Completed",GetProNamesString);
					Thread.currentThread().sleep(1500);
				}
				else
				{
					// Each find-next request carries the handle from the previous reply.
					findNext[4]   = returnData[3];

					closeHandle[4] = returnData[3];//final handle
					this.out.write(closeHandle, 0, closeHandle.length);
					this.out.flush();

					byte[] feedback= new byte[4];
					this.in.readFully(feedback, 0, feedback.length);

				}

				Thread.currentThread().sleep(300);
			}//while
		}	
		catch(Exception ee)
		{
			morefilesToRead=false;
			throw ee;//the caller shows the lost connection
		}
	}//next


	public void StartThisPrg(String prgName)
	{
		try
		{	
			NXTmobile.showInfoStringOnCurrentUI("","Run: "+prgName);
			Thread.currentThread().sleep(1000);
			// The frame is 24 bytes: a 2-byte length of 0x16 (22) plus a 22-byte body.
			byte startprg[] = new byte[24];
			startprg[0] = 0x16;//message length
			startprg[1] = 0x00;
			startprg[2] = (byte)0x80;//direct command, no reply
			startprg[3] = 0x00;

			char fileNameByte[] = prgName.toCharArray();
			int t = -1;
			// The name is copied from index 4. Each char is cast to one byte, so chars above 0xFF
			// are truncated. A name long enough to pass index 23 throws and is reported as a bad
			// name.
			while (++t < fileNameByte.length)//fill the file Name
			{
				startprg[t + 4] = (byte)fileNameByte[t];
			}
			startprg[++t] = 0x72;//r
			startprg[++t] = 0x78;//x
			startprg[++t] = 0x65;//e

			// Zero-fills every byte after the suffix up to index 23.
			while (++t < startprg.length)//all trayling 0x00
			{
				startprg[t] = 0x00;
			}

			FireCommand(startprg);

			startprg=null;
			System.gc();
		}
		catch(Exception ee)
		{
			NXTmobile.infoBox("Bad program name! Rename program name!");
		}
	}


}//NXTClient
