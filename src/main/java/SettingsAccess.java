/**
 * Static and instance shortcuts to the sound and language settings in Game.host.controller.model;
 * only setSelected checks its value.
 */
public final class SettingsAccess
{
	public static boolean isEnabled()
	{
		InputHandler handler = Game.host.controller;
		return handler.model.sound.soundOn;
	}

	public final void setSelected(short code)
	{
		ValueSet settings = Game.host.controller.model.languages;
		// Codes outside ValueSet.allowed fall back to 3.
		if (settings.indexOf(code) != -1)
		{
			settings.selected = code;
		}
		else
		{
			settings.selected = 3;
		}
	}

	public static short getSelected()
	{
		return Game.host.controller.model.languages.selected;
	}

	public static void setMode(short code)
	{
		InputHandler handler = Game.host.controller;
		// mode is stored unchecked, and CommandDispatcher lists kind-7 menu screens only when it
		// is 2.
		handler.model.languages.mode = code;
	}
}
