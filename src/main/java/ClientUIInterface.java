/**
 * This interface is used to show the bluetooth information
 * thru commands from other threads.
 */
public interface ClientUIInterface
{
	/**
	 * Send main message or info string to be displayed in the UI. 
	 * @param device info string shown in the second line
	 * @param header_in header shown in the first line.
	 */
	public void SetInfoString(String device,String header_in);
}
