/**
 * Default handler: ignores actions and reports every event as unhandled.
 */
public class EventHandler
{
	public EventHandler()
	{
	}

	public boolean handleEvent(Widget source, int a, int b) {
		return false;
	}

	public void handleAction(int a, int b) {
	}
}
