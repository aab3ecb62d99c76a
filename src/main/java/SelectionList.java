/**
 * Keeps one selected item among Button children, optionally skipping unchecked buttons and
 * wrapping at the ends. select moves the selected state between buttons, scrolls the chosen one
 * into view, refreshes the arrow buttons through updateSelection and can move input focus there;
 * pointer events (-124), selectByKey and moveSelection with apply all end in select.
 * pendingSelected records the index after each select, while moveSelection with apply false only
 * stores a new index. getCurrent passes focus down to the selected item.
 */
public final class SelectionList extends TextBox {
   public boolean wrapAround;
   public int selected;
   public boolean skipDisabled;
   public int pendingSelected;

   public SelectionList() {
      this.selected = -1;
      this.pendingSelected = -1;
      this.skipDisabled = true;
      this.scrollable = false;
   }

   public final boolean handleEvent(Widget source, int code, int value) {
      // Event -124 from a descendant selects the item containing it and posts -111; setting index
      // to count ends the loop after the first match, and the event still reaches the superclass.
      if (-124 == code) {
         for(int index = 0; index < this.count; ++index) {
            if (this.itemAt(index).contains(source)) {
               this.select(index, true, false, true);
               this.dispatch(this, -111, value);
               index = this.count;
            }
         }
      }

      return super.handleEvent(source, code, value);
   }

   public final void updateSelection() {
      if (this.nextArrow != null) {
         if (this.wrapAround) {
            this.nextArrow.setEnabled(true);
            this.prevArrow.setEnabled(true);
         } else {
            int current = this.selected;
            int last = this.count - 1;
            int lastEnabled = -1;
            int firstEnabled = -1;

            // Scans from both ends at once. Since -1 has every bit set, the OR stays -1 until both
            // ends are found, so the loop stops only then.
            for(int offset = 0; offset < this.count; ++offset) {
               if (firstEnabled == -1 && ((Button)this.items[offset]).checked) {
                  firstEnabled = offset;
               }

               if (lastEnabled == -1 && ((Button)this.items[last - offset]).checked) {
                  lastEnabled = last - offset;
               }

               if ((firstEnabled | lastEnabled) != -1) {
                  break;
               }
            }

            Button arrow = this.nextArrow;
            boolean canMove = false;
            // For example, with five items, checked items 1 to 3 and selection 3, next is disabled
            // (3 < 3 fails) and prev is enabled (3 > 1).
            if (current < lastEnabled) {
               canMove = true;
            }

            arrow.setEnabled(canMove);
            arrow = this.prevArrow;
            canMove = false;
            if (current > firstEnabled) {
               canMove = true;
            }

            arrow.setEnabled(canMove);
         }

      }
   }

   public final void moveSelection(int delta, boolean apply) {
      int start = this.selected;
      int index = start;
      int size = this.count;
      boolean wrap = this.wrapAround;
      boolean skip = this.skipDisabled;

      do {
         index += delta;
         int unclamped = index;
         if (index < 0) {
            index = size - 1;
         }

         if (index >= size) {
            index = 0;
         }

         // With wraparound, reaching the start again ends the search, so a list with no other
         // checked item cannot loop forever.
         if (wrap) {
            if (index == start) {
               break;
            }
         } else if (index != unclamped) {
            // Without wraparound, stepping past an end falls back to the last index in range. If
            // that item is disabled, or nothing was selected, the selection stays where it was.
            index = unclamped - delta;
            if (index >= 0 && skip && !((Button)this.items[index]).checked) {
               index = this.selected;
            }

            if (index < 0) {
               return;
            }
            break;
         }
      } while(skip && !((Button)this.items[index]).checked);

      // apply first restores selected from pendingSelected, so select deselects the button that
      // actually shows as selected.
      if (apply) {
         if (this.pendingSelected != this.selected) {
            this.selected = this.pendingSelected;
         }

         this.select(index, true, true, false);
         return;
      }

      this.selected = index;
   }

   public final boolean selectByKey(int code, int key) {
      for(int index = 0; index < this.count; ++index) {
         Button item = (Button)this.items[index];
         // The first item whose keyCode matches wins; unchecked items are passed over only while
         // skipDisabled is set.
         if (!item.checked && this.skipDisabled || key != item.keyCode) {
            continue;
         }

         this.select(index, true, true, true);
         boolean pressed;
         // Release code -121 shows the button unpressed; any other code shows it pressed.
         pressed = code != -121;

         item.setPressed(pressed);
         return true;
      }

      return false;
   }

   public final void moveBy(int delta) {
      this.moveSelection(delta, true);
   }

   public final Button itemAt(int index) {
      return (Button)super.childAt(index);
   }

   public final void select(int index, boolean focus, boolean animate, boolean announce) {
      int previous = this.selected;
      this.selected = index;
      if (previous >= 0 && previous != index) {
         ((Button)this.items[previous]).setState(false, false, true);
      }

      Button item = (Button)this.items[index];
      this.scroller.applyOffset(item, false);
      item.setState(true, animate, announce);
      this.updateSelection();
      if (focus) {
         Game.host.controller.moveToNode(item);
      }

      this.pendingSelected = this.selected;
   }

   public final void loadState(ObjectReader reader) {
      super.loadState(reader);
      // Reads after the superclass: initial index as a short, then skipDisabled and wrapAround as
      // bytes; a negative index leaves nothing selected.
      int initial = reader.stream.readShort();
      this.skipDisabled = reader.stream.readByte() != 0;
      this.wrapAround = reader.stream.readByte() != 0;
      if (initial >= 0) {
         this.select(initial, false, false, true);
      }

   }

   public final Widget getCurrent() {
      // With nothing selected the list itself takes focus.
      return this.selected == -1 ? this : this.childAt(this.selected).getCurrent();
   }
}
