public final class SettingsAccess
{
	public static boolean isEnabled()
	{
		InputHandler handler = (InputHandler)GameScreen.host.controller;
		// Returns the stage's muted flag as is, so true means muted.
		return handler.model.stage.muted;
	}

	public final void setSelected(short code)
	{
		ValueSet settings = ((InputHandler)GameScreen.host.controller).model.stats;
		// Codes outside ValueSet.allowed fall back to 6.
		if (settings.indexOf(code) != -1)
		{
			settings.selected = code;
		}
		else
		{
			settings.selected = 6;
		}
	}

	public static short getSelected()
	{
		return ((InputHandler)GameScreen.host.controller).model.stats.selected;
	}

	public static void setMode(short code)
	{
		InputHandler handler = (InputHandler)GameScreen.host.controller;
		// Stored without the allowed-value check that setSelected applies.
		handler.model.stats.mode = code;
	}
}
