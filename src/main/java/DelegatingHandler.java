/**
 * Container node that forwards events and timed actions to handler, which must be set before
 * either call.
 */
public class DelegatingHandler extends ContainerNode
{
	public EventHandler handler;

	public DelegatingHandler()
	{
	}

	public final boolean handleEvent(Widget source, int code, int value) {
		return this.handler.handleEvent(source, code, value);
	}

	public final void dispatchAction(int time, int delta) {
		this.handler.handleAction(time, delta);
	}
}
