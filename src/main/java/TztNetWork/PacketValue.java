/*
 * Holds one field's name next to its raw bytes, which Packet fills with UTF-8 text.
 */
package TztNetWork;

/** One field of a Packet: its name and its bytes. */
public class PacketValue {
	public String name;
	public byte[] data;

	public PacketValue(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
