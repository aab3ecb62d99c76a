/**
 * Wraps a button: setFrame 0 hides and disables it, and any other frame shows it, enables it and
 * stores the frame as its command.
 */
public final class ControlSwitch
{
    public Button sprite;

    public final void setFrame(int frame)
    {
        sprite.setVisible(frame != 0);
        sprite.setEnabled(frame != 0);
        sprite.command = (byte)frame;
    }

    public final void addSprite(Text sprite)
    {
        ((Label)this.sprite.childAt(0)).setText(sprite);
    }

    public final void setEnabled(boolean enabled)
    {
        if(sprite != null && sprite.checked)
            sprite.setPressed(enabled);
    }
}
