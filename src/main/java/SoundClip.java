/**
 * A sound resource: the handle of its bytes and MIME type.
 */
public final class SoundClip {
	public PlayerHandle handle;
}
