/**
 * An image read from a resource: its size and, when kept, its bytes.
 */
public class Tiles {
	public short width;
	public short height;
	public byte[] data;
}
