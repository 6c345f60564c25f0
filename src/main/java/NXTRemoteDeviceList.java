/*
 * Lists the friendly names of discovered NXT devices in a single-choice implicit list with Select,
 * Search and Back commands, whose events go to the discovery agent's shared instance. showui
 * rebuilds the rows in the order of NXTDiscoveryAgent.devices, and setMsg replaces them with one
 * status line.
 */
import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

class NXTRemoteDeviceList extends List {

    public NXTRemoteDeviceList() {
        super("NXT Devices", List.IMPLICIT);
        this.addCommand(new Command("Select", Command.SCREEN, 1));
        this.addCommand(new Command("Search", Command.SCREEN, 2));
        this.addCommand(NXTDiscoveryAgent.BACK);
        this.setCommandListener(NXTDiscoveryAgent.instance);
    }

    public void setMsg(String msg) {
        super.deleteAll();
        this.append(msg, null);
    }

    public void showui() {
        super.deleteAll();
        if (NXTDiscoveryAgent.devices.size() > 0) {
            for (int i = 0; i < NXTDiscoveryAgent.devices.size();
                    i++) {
                try {
                    RemoteDevice device =
                            (RemoteDevice) NXTDiscoveryAgent.devices.elementAt(i);
                    // false uses the cached name instead of querying the device. A device that
                    // throws is logged and skipped, so its later rows shift up by one.
                    String name = device.getFriendlyName(false);
                    this.append(name, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Placeholder row shown when no device is found.
            this.append("[No NXT found]", null);
        }
    }
}
