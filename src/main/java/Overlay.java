/**
 * The pooled effect sprites of the play scene (TODO gameplay).
 */
public final class Overlay {
	public int count;
	public Sprite[] sprites = new Sprite[0];
	public int active;
	public int used;
	public Sprite[] pool = new Sprite[10];
	public short[] buffer;

	public final void free(Sprite sprite) { }
}
