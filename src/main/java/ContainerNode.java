/**
 * Children form a singly linked list from head to tail. offsetX and offsetY scroll the content
 * inside the node's own position.
 */
public class ContainerNode extends Widget {

    public short offsetX;

    public short offsetY;

    public boolean clipped;

    public byte layoutMode = -1;

    public Widget head;

    public Widget tail;


    /**
     * The read order must match the stream: base fields, two compact shorts, clip byte, layout
     * byte, child count, then each child, which attaches itself through setParent.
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

    public final void applyOffset(Widget e, boolean flipped)
    {
        short as[] = new short[2];
        computeClip(as, e, flipped);
        shift(as[0], as[1]);
    }

    public final void setVisibleAll(boolean flag)
    {
        super.setVisibleAll(flag);
        for(Widget child = head; child != null; child = child.next)
            child.setVisibleAll(flag);

        // Event -122 is sent after all children are updated, with 1 for visible and 0 for hidden.
        dispatch(this, -122, flag ? 1 : 0);
    }

    public final void paintChildren(Painter renderer)
    {
        for(Widget c = head; c != null; c = c.next)
            if(c.visible)
                c.paint(renderer);

    }

    public final void paint(Painter renderer)
    {
        // The origin moves by position minus scroll, for example x 10 and offsetX 4 give +6. It
        // is restored at the end so siblings paint from the parent's origin.
        short ax = (short)(x - offsetX);
        short ay = (short)(y - offsetY);
        renderer.originX += ax;
        renderer.originY += ay;
        // The current clip, in local coordinates, is intersected with the scrolled content box.
        // Children are skipped when the intersection is empty, and the earlier clip is restored
        // afterwards.
        if(clipped)
        {
            short ax1 = (short)(renderer.clipX - renderer.originX);
            short ay1 = (short)(renderer.clipY - renderer.originY);
            short aw = renderer.clipWidth;
            short ah = renderer.clipHeight;
            short ax2 = offsetX;
            short ay2 = offsetY;
            short aw2 = width;
            short ah2 = height;
            int x2 = ax1 + aw;
            int x3 = ax2 + aw2 /*this.width*/;
            int y2 = ay1 + ah;
            int y3 = ay2 + ah2 /*this.height*/;
            if(ax1 > ax2)
                ax2 = ax1;
            if(ay1 > ay2)
                ay2 = ay1;
            if(x2 < x3)
                x3 = x2;
            if(y2 < y3)
                y3 = y2;
            short aw1 = (short)(x3 - ax2);
            short ah1 = (short)(y3 - ay2);
            if(aw1 > 0 && ah1 > 0)
            {
                renderer.setClip(ax2, ay2, aw1, ah1);
                paintChildren(renderer);
                renderer.setClip(ax1, ay1, aw, ah);
            }
        } else
        {
            paintChildren(renderer);
        }
        renderer.originX = (short)(renderer.originX + (short)(-ax));
        renderer.originY = (short)(renderer.originY + (short)(-ay));
    }

    // Scroll amount that brings the child into this node's visible area
    public final void computeClip(short out[], Widget child, boolean sp)
    {
        int dx = 0;
        int dy = 0;
        int sumX = 0;
        int sumY = 0;
        ContainerNode parent;
        // Adds each ancestor's position minus scroll up to this node. If the chain never reaches
        // this node, the result is 0, 0.
        for(parent = child.parent; parent != null && parent != this; parent = parent.parent) {
            sumX += parent.x - parent.offsetX;
            sumY += parent.y - parent.offsetY;
        }

        if(parent == null) {
            out[0] = 0;
            out[1] = 0;
            return;
        }
        int left = sumX + child.x - this.offsetX;
        int top = sumY + child.y - this.offsetY;
        // right and bottom are positive when the child's far edge passes this node's far edge.
        int right = left + child.width - this.width;
        int bottom = top + child.height - this.height;
        // A child larger than the view aligns its far edge when sp is set, else its near edge. A
        // smaller child moves only as far as needed: width 100 with a child at left 90 and width
        // 20 gives dx 10.
        boolean flag1 = child.width > this.width;
        boolean flag2 = child.height > this.height;
        if(flag1) {
            dx = sp ? right : left;
        } else {
            if(left < 0)
                dx = left;
            if(right > 0)
                dx = right;
        }
        if(flag2) {
            dy = sp ? bottom : top;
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

        // The child is not unlinked from any other list here, so it must not already be in one.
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
        // Moves the child to the front, and does nothing when the list is empty or holds a single
        // element.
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

        // The tail moves back when the removed child was last.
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
        // index must be below the child count.
        Widget child = head;
        for(int i=0;i<index;++i)
            child = child.next;
        return child;
    }

    @Override
    public final void handleEvent(int n, boolean flag, EventArgs eventdata)
    {
        short p[];
        switch(n)
        {
        default:
            super.handleEvent(n, flag, eventdata);
            break;

        case 13:
            if(flag)
            {
                p = eventdata.getBounds();
                short p1 = p[0];
                short p2 = p[1];
                short p3 = p[2];
                short p4 = p[3];
                short p5 = x;
                short p6 = y;
                setBounds(p1, p2, p3, p4);
                // Shifting the scroll by the same move keeps x minus offsetX unchanged, so the
                // content stays in place on screen.
                shift((short)(p1 - p5), (short)(p2 - p6));
            } else
            {
                eventdata.setBounds(x, y, width, height);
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
