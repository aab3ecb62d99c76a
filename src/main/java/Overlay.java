/**
 * The pooled effect sprites of the play scene. The plain build plays no sprite effects, so the
 * pool stays empty; free takes a sprite off the screen.
 */
public final class Overlay {
	public int count;
	public Sprite[] sprites = new Sprite[0];
	public int active;
	public int used;
	public Sprite[] pool = new Sprite[10];
	public short[] buffer;

	public final void free(Sprite sprite) {
		sprite.setParent((ContainerNode) null);
	}
}
