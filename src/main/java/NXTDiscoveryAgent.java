import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Finds the devices in range and the serial port service on the chosen one. Its news reaches the
 * discovery screen as commands labelled COMPLETED, SELECTED, Search and Menu, and as info strings.
 */
public class NXTDiscoveryAgent implements DiscoveryListener,CommandListener
{
	/**
	 * Shared by the whole application, and cleared when a new inquiry starts.
	 */
	public static Vector devices=new Vector();//the devices found by the current inquiry

	public static NXTDiscoveryAgent instance=null;//the agent that handles the device list commands

	public static Command BACK=new Command("Back",Command.BACK,1);

	private NXTmobile host;
	private CommandListener listener;
	private ClientUIInterface ui;

	private DiscoveryAgent agent=null;
	private NXTRemoteDeviceList deviceList=null;
	private UUID[] uuids=null;//the service searched for on the chosen device
	private Vector services=new Vector();//the service records found on the chosen device

	public NXTDiscoveryAgent(NXTmobile host_in,CommandListener listener_in,ClientUIInterface ui_in)
	{
		host=host_in;
		listener=listener_in;
		ui=ui_in;
	}

	public void startApp()
	{
		instance=this;
		try
		{
			agent=LocalDevice.getLocalDevice().getDiscoveryAgent();
		}
		catch(BluetoothStateException e)
		{
			// The agent then stays null.
			ui.SetInfoString(e.getMessage(),"Bluetooth is not available");
		}
		deviceList=new NXTRemoteDeviceList();
	}

	/**
	 * Starts the inquiry without waiting for its end; the devices arrive through deviceDiscovered.
	 */
	public void startInquiry(int accessCode,UUID[] uuids_in) throws Exception
	{
		uuids=uuids_in;
		// Cancel and wait under the lock that inquiryCompleted also takes, so its notifyAll cannot
		// come before wait begins.
		synchronized(this)
		{
			// A search from the list may find the last inquiry still running: it must have ended
			// before the next one starts.
			if(agent.cancelInquiry(this))
			{
				wait();
			}
		}
		// This runs only after the old inquiry has ended, so its late results cannot fill the new
		// list.
		devices.removeAllElements();
		ui.SetInfoString("","Searching for NXT...");
		agent.startInquiry(accessCode,this);
	}

	public void showListOfDevices()
	{
		deviceList.showui();
		Display.getDisplay(host).setCurrent(deviceList);
	}

	public ServiceRecord getFirstDiscoveredService()
	{
		// This throws when no record was found; COMPLETED is sent only when at least one was.
		return (ServiceRecord)services.elementAt(0);
	}

	public void commandAction(Command c,Displayable d)
	{
		// SELECT_COMMAND comes from Fire on the list, and the label comes from the Select command.
		if(c==List.SELECT_COMMAND||c.getLabel().equals("Select"))
		{
			try
			{
				// The chosen row's index is used as an index into devices, so the list must keep
				// the order of this vector.
				RemoteDevice device=(RemoteDevice)devices.elementAt(deviceList.getSelectedIndex());
				agent.cancelInquiry(this);
				// Records from a previously chosen device must not count in
				// serviceSearchCompleted.
				services.removeAllElements();
				agent.searchServices(null,uuids,device,this);
				// This is sent as soon as the search starts. The result arrives later as COMPLETED
				// or as an info box.
				listener.commandAction(new Command("SELECTED",Command.SCREEN,1),d);
			}
			catch(Exception e)
			{
				NXTmobile.infoBoxAndSetNextDisplayableUI("Service search failed",deviceList);
			}
		}
		else if(c.getLabel().equals("Search"))
		{
			// The listener is also the discovery screen, so it is shown before it handles the
			// Search command.
			Display.getDisplay(host).setCurrent((Displayable)listener);
			listener.commandAction(c,d);
		}
		else if(c==BACK)
		{
			agent.cancelInquiry(this);//a new search screen starts its own inquiry
			listener.commandAction(new Command("Menu",Command.SCREEN,1),d);
		}
	}

	public void deviceDiscovered(RemoteDevice btDevice,DeviceClass cod)
	{
		// An inquiry may report one device twice; it is listed once.
		if(!devices.contains(btDevice))
		{
			devices.addElement(btDevice);
		}
		String name=btDevice.getBluetoothAddress();
		try
		{
			name=btDevice.getFriendlyName(false);
		}
		catch(Exception e)
		{
		}
		ui.SetInfoString(name,"Found: "+devices.size());
	}

	public synchronized void inquiryCompleted(int discType)
	{
		ui.SetInfoString(devices.size()+" found","Search completed");
		notifyAll();
	}

	public void servicesDiscovered(int transID,ServiceRecord[] servRecord)
	{
		// This counts t from 0 to length-1. Records may arrive in several calls, and each call
		// appends its records.
		for(int t=-1;++t<servRecord.length;)
		{
			services.addElement(servRecord[t]);
		}
	}

	public void serviceSearchCompleted(int transID,int respCode)
	{
		// Only the records found decide the result; respCode is not read.
		if(services.size()>0)
		{
			listener.commandAction(new Command("COMPLETED",Command.SCREEN,1),deviceList);
		}
		else
		{
			NXTmobile.infoBoxAndSetNextDisplayableUI("No NXT service found on this device",deviceList);
		}
	}
}
