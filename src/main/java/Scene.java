/**
 * Animation data: the property the animation drives and its key values.
 */
public final class Scene {
	public int property;
	public short[] keys;

	/**
	 * Stream: the property as a compact short, then the key values.
	 */
	public final void readFrom(ObjectReader r) {
		this.property = r.readCompactShort();
		this.keys = (short[]) r.readObject((byte) 19, false, false);
	}
}
