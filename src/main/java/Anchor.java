/**
 * Pairs a Scene target with an integer offset; callers set both.
 */
public final class Anchor
{
	public Scene target;
	public int offset;

	public Anchor()
	{
	}
}
