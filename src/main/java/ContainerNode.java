/**
 * Holds an ordered chain of child widgets and shows them through a scrollable window that can
 * clip. Children are linked through head, tail and each child's next; appendChild, addChild and
 * removeChild keep both ends in step. offsetX and offsetY are the scroll position. paint shifts
 * the origin by position minus scroll before painting the children, and computeClip with
 * applyOffset use the same sums to scroll a descendant into view.
 */
public class ContainerNode extends Widget {

    public short offsetX;

    public short offsetY;

    /**
     * When set, children are drawn only where this node's area meets the current clip.
     */
    public boolean clipped;

    public byte layoutMode = -1;

    public Widget head;

    public Widget tail;


    /**
     * Fields are read in their serialized order after the base widget's. A count follows, then
     * that many child objects, each attached through setParent.
     */
    public void readFrom(ObjectReader r) {
        super.readFrom(r);
        offsetX = r.readCompactShort();
        offsetY = r.readCompactShort();
        clipped = r.stream.readByte() != 0;
        layoutMode = r.stream.readByte();
        for (int i = r.readCompactShort(); i > 0; i--)
            ((Widget) r.readObject((byte)-58, true, false)).setParent(this);

    }

    public final void setScroll(short x, short y)
    {
        offsetX = x;
        offsetY = y;
        super.refresh();
    }

    public final void shift(short ax, short ay)
    {
        offsetX += ax;
        offsetY += ay;
        super.refresh();
    }

    public final void applyOffset(Widget child, boolean flipped)
    {
        // computeClip writes the x and y deltas here, and shift adds them to the scroll.
        short scroll[] = new short[2];
        computeClip(scroll, child, flipped);
        shift(scroll[0], scroll[1]);
    }

    public final void setVisibleAll(boolean shown)
    {
        super.setVisibleAll(shown);
        for(Widget child = head; child != null; child = child.next)
            child.setVisibleAll(shown);

        // The event is sent after the whole subtree is updated, with 1 for shown and 0 for hidden.
        dispatch(this, -122, shown ? 1 : 0);
    }

    public final void paintChildren(Painter painter)
    {
        for(Widget child = head; child != null; child = child.next)
            if(child.visible)
                child.paint(painter);

    }

    public final void paint(Painter painter)
    {
        // The origin moves by position minus scroll, for example x 10 and offsetX 4 give +6. It
        // is restored at the end so siblings paint from the parent's origin.
        short dx = (short)(x - offsetX);
        short dy = (short)(y - offsetY);
        painter.originX += dx;
        painter.originY += dy;
        if(clipped)
        {
            // Converts the inherited clip into this node's content coordinates, so it can be
            // compared with the scroll window.
            short clipX = (short)(painter.clipX - painter.originX);
            short clipY = (short)(painter.clipY - painter.originY);
            short clipWidth = painter.clipWidth;
            short clipHeight = painter.clipHeight;
            short left = offsetX;
            short top = offsetY;
            int clipRight = clipX + clipWidth;
            int right = left + width;
            int clipBottom = clipY + clipHeight;
            int bottom = top + height;
            // Intersects the window offsetX..offsetX+width with the clip: window 0..50 and clip
            // 10..110 give left 10, right 50, width 40.
            if(clipX > left)
                left = clipX;
            if(clipY > top)
                top = clipY;
            if(clipRight < right)
                right = clipRight;
            if(clipBottom < bottom)
                bottom = clipBottom;
            short visibleWidth = (short)(right - left);
            short visibleHeight = (short)(bottom - top);
            // With no overlap nothing is painted. Otherwise the previous clip is restored after
            // the children.
            if(visibleWidth > 0 && visibleHeight > 0)
            {
                painter.setClip(left, top, visibleWidth, visibleHeight);
                paintChildren(painter);
                painter.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        } else
        {
            paintChildren(painter);
        }
        painter.originX -= dx;
        painter.originY -= dy;
    }

    // Scroll amount that brings the child into this node's visible area
    public final void computeClip(short out[], Widget child, boolean alignFar)
    {
        int dx = 0;
        int dy = 0;
        int sumX = 0;
        int sumY = 0;
        ContainerNode parent;
        // Sums position minus scroll of each container strictly between the child and this node.
        for(parent = child.parent; parent != null && parent != this; parent = parent.parent) {
            sumX += parent.x - parent.offsetX;
            sumY += parent.y - parent.offsetY;
        }

        // Null means this node is not an ancestor of the child, so no scroll is asked for.
        if(parent == null) {
            out[0] = 0;
            out[1] = 0;
            return;
        }
        // left and top measure past the window's near edges. right and bottom say how far the
        // child's far edges pass the window's far edges.
        int left = sumX + child.x - this.offsetX;
        int top = sumY + child.y - this.offsetY;
        int right = left + child.width - this.width;
        int bottom = top + child.height - this.height;
        // A child larger than the view aligns its far edge when alignFar is set, else its near edge. A
        // smaller child moves only as far as needed: width 100 with a child at left 90 and width
        // 20 gives dx 10.
        boolean wider = child.width > this.width;
        boolean taller = child.height > this.height;
        if(wider) {
            dx = alignFar ? right : left;
        } else {
            // For a child no larger than the view, a negative left makes right negative too, so at
            // most one of the two branches applies.
            if(left < 0)
                dx = left;
            if(right > 0)
                dx = right;
        }
        if(taller) {
            dy = alignFar ? bottom : top;
        } else {
            if(top < 0)
                dy = top;
            if(bottom > 0)
                dy = bottom;
        }

        out[0] = (short) dx;
        out[1] = (short) dy;
    }

	@Override
    public final void appendChild(Widget child)
    {
        Widget last = tail;

        child.next = null;
		if(last != null)
        	last.next = child;
        else
            head = child;

		tail = child;
        child.refresh();
    }

	@Override
    public final void addChild(Widget child)
    {
        // Moves the child to the front, where it paints first. With no children or one child, head
        // equals tail and nothing changes.
        if(tail != head)
        {
            removeChild(child);
            child.next = head;
            head = child;
        }
    }

	@Override
    public final void removeChild(Widget child)
    {
        Widget next = child.next;
        Widget prev = null;

        for(Widget current = head; current != null && child != current; current = current.next)
            prev = current;

        // A child with no next was the tail, so its predecessor, or null for a lone child, becomes
        // the tail.
        if(next == null)
            tail = prev;

        if(prev != null)
            prev.next = next;
        else
            head = next;

        child.next = null;
        child.refresh();
    }

    @Override
    public final Widget childAt(int index)
    {
        Widget child = head;
        for(int i=0;i<index;++i)
            child = child.next;
        return child;
    }

    @Override
    public final void handleEvent(int property, boolean apply, EventArgs args)
    {
        short bounds[];
        switch(property)
        {
        default:
            super.handleEvent(property, apply, args);
            break;

        // Property 13 carries the bounds. apply copies x, y, width and height from args; otherwise
        // the current ones are written into args.
        case 13:
            if(apply)
            {
                bounds = args.getBounds();
                short newX = bounds[0];
                short newY = bounds[1];
                short newWidth = bounds[2];
                short newHeight = bounds[3];
                short oldX = x;
                short oldY = y;
                setBounds(newX, newY, newWidth, newHeight);
                // Shifting the scroll by the same move keeps x minus offsetX unchanged, so the
                // content stays in place on screen.
                shift((short)(newX - oldX), (short)(newY - oldY));
            } else
            {
                args.setBounds(x, y, width, height);
            }
            break;
        }
    }

    public ContainerNode(){}

    public ContainerNode(ContainerNode parent)
    {
        super();
        setParent(parent);
    }
}
