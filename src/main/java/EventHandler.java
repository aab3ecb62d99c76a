/**
 * Default handler: it ignores actions and reports every event as unhandled.
 */
public class EventHandler
{
	public EventHandler()
	{
	}

	public boolean handleEvent(Widget source, int code, int value) {
		return false;
	}

	public void handleAction(int time, int delta) {
	}
}
