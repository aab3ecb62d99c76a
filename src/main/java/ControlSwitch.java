public final class ControlSwitch
{
    public Item sprite;

    /**
     * Frame 0 hides and deactivates the sprite, and any other frame shows and activates it.
     */
    public final void setFrame(int frame)
    {
        sprite.setShown(frame != 0);
        sprite.setActive(frame != 0);
        sprite.frame = (byte)frame;
    }

    public final void addSprite(Blob sprite)
    {
        ((Frame)this.sprite.childAt(0)).add(sprite);
    }

    public final void setEnabled(boolean enabled)
    {
        // Has no effect on a missing or inactive sprite.
        if(sprite != null && sprite.active)
            sprite.setEnabled(enabled);
    }
}
