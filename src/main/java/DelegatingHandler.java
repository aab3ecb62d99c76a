public class DelegatingHandler extends ContainerNode
{
	public EventHandler handler;

	public DelegatingHandler()
	{
	}

	/**
	 * Both dispatch methods forward to handler, which must be assigned before the first call.
	 */
	public final boolean handleEvent(Widget source, int a, int b) {
		return this.handler.handleEvent(source, a, b);
	}

	public final void dispatchAction(int a, int b) {
		this.handler.handleAction(a, b);
	}
}
