/**
 * A sound resource: the handle of its bytes and MIME type. The packs hold every sound as a whole
 * MIDI file (SoundPacks.clip).
 */
public final class SoundClip {
	public PlayerHandle handle = new PlayerHandle();

	public SoundClip(byte[] data) {
		this.handle.data = data;
		this.handle.key = "audio/midi";
	}
}
