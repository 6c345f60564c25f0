import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Stand-in for the NXT brick, a device: it hosts BlueCove's emulated Bluetooth on localhost, offers
 * the serial port service and answers the frames NXTClient sends. Each command it gets is printed
 * as one line. Each line typed on its standard input waits in mailbox 10 for the phone: a line that
 * is one number is sent as that byte (1 asks for a photo, 2 for a sound), any other as its text.
 * Arguments: the program names that find first and find next list, e.g. Drive.rxe Sound.rxe.
 */
public class NXTBrick
{
	private static String[] programs;
	private static Vector mailbox=new Vector();//byte arrays queued for mailbox 10

	public static void main(String[] args) throws Exception
	{
		programs=args;
		System.setProperty("bluecove.stack","emulator");
		System.setProperty("bluecove.emu.rmiRegistry","true");//the brick hosts the registry the phone joins
		LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
		StreamConnectionNotifier notifier=(StreamConnectionNotifier)Connector.open("btspp://localhost:"+new UUID(0x1101)+";name=NXT");

		Thread typed=new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
					String line;
					while((line=reader.readLine())!=null)
					{
						try
						{
							mailbox.addElement(new byte[] {(byte)Integer.parseInt(line.trim())});
						}
						catch(NumberFormatException e)
						{
							mailbox.addElement(line.getBytes());
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		};
		typed.setDaemon(true);
		typed.start();

		System.out.println("NXT brick ready: "+LocalDevice.getLocalDevice().getFriendlyName());
		while(true)
		{
			StreamConnection con=notifier.acceptAndOpen();
			System.out.println("phone connected");
			try
			{
				serve(con.openDataInputStream(),con.openDataOutputStream());
			}
			catch(Exception e)
			{
			}
			con.close();
			System.out.println("phone disconnected");
		}
	}

	private static void serve(DataInputStream in,DataOutputStream out) throws Exception
	{
		while(true)
		{
			int length=in.readUnsignedByte()|(in.readUnsignedByte()<<8);
			byte[] body=new byte[length];
			in.readFully(body);
			byte[] reply=answer(body);
			if(reply!=null&&(body[0]&0x80)==0)
			{
				byte[] frame=new byte[reply.length+2];//one write, so the phone reads the frame at once
				frame[0]=(byte)reply.length;
				System.arraycopy(reply,0,frame,2,reply.length);
				out.write(frame);
				out.flush();
			}
		}
	}

	/**
	 * Prints what the command does and returns its reply body, or null where it has none.
	 */
	private static byte[] answer(byte[] body)
	{
		// Any inbox or remove flag gets the next typed line, since this stub has one queue. The
		// NXT keeps a queue per inbox.
		switch(body[1])
		{
		case 0x00:
			System.out.println("start program "+text(body,2,body.length-2));
			return null;
		case 0x01:
			System.out.println("stop program");
			return null;
		case 0x04:
			System.out.println("motor port "+body[2]+" power "+body[3]+" mode "+body[4]+" regulation "+body[5]);
			return null;
		case 0x0A:
			System.out.println("reset motor position port "+body[2]);
			return null;
		case 0x09:
			StringBuffer bytes=new StringBuffer();
			for(int t=-1;++t<body[3];)
			{
				bytes.append(" ").append(body[4+t]);
			}
			System.out.println("message inbox "+body[2]+" bytes"+bytes);
			return null;
		case 0x13:
			byte[] reply=new byte[64];
			reply[0]=0x02;
			reply[1]=0x13;
			if(mailbox.isEmpty())
			{
				reply[2]=0x40;//the mailbox is empty
			}
			else
			{
				byte[] msg=(byte[])mailbox.elementAt(0);
				mailbox.removeElementAt(0);
				System.out.println("message read from inbox 10: "+msg.length+" bytes");
				reply[4]=(byte)Math.min(msg.length,59);
				System.arraycopy(msg,0,reply,5,reply[4]);
			}
			return reply;
		case (byte)0x86:
			// The pattern is printed but not matched, so every program is listed. The NXT returns
			// only files that match it.
			System.out.println("find first "+text(body,2,body.length-2));
			return file((byte)0x86,0);
		case (byte)0x87:
			System.out.println("find next, handle "+body[2]);
			return file((byte)0x87,body[2]+1);
		case (byte)0x84:
			System.out.println("close handle "+body[2]);
			return new byte[] {0x02,(byte)0x84,0x00,body[2]};
		}
		System.out.println("unknown command "+body[1]);
		return null;
	}

	/**
	 * The reply to find first or find next: the program at index, whose index is its handle.
	 */
	private static byte[] file(byte opcode,int index)
	{
		byte[] reply=new byte[28];
		reply[0]=0x02;
		reply[1]=opcode;
		reply[3]=(byte)index;
		if(index>=programs.length)
		{
			reply[2]=(byte)0x83;//no more files
			return reply;
		}
		byte[] name=programs[index].getBytes();
		System.arraycopy(name,0,reply,4,Math.min(name.length,19));
		return reply;
	}

	private static String text(byte[] data,int from,int length)
	{
		int end=from;
		while(end<from+length&&data[end]!=0)
		{
			end++;
		}
		return new String(data,from,end-from);
	}
}
