/**
 * Holds units in a doubly linked list through their prev and next links. add pushes new units at
 * the head, and clear detaches and unlinks the head until the list is empty.
 */
public final class Owner {
   public Unit head;

   public final void clear() {
      while(this.head != null) {
         Unit unit;
         if((unit = this.head) != null) {
            unit.detach();
            this.remove(unit);
         }
      }

   }

   public final void add(Unit unit) {
      unit.prev = null;
      if(this.head != null) {
         unit.next = this.head;
         this.head.prev = unit;
      } else {
         unit.next = null;
      }

      this.head = unit;
   }

   /**
    * Assumes the unit belongs to this list, since a null prev is taken to mean it is the head.
    */
   public final void remove(Unit unit) {
      if(unit != null) {
         Unit previous = unit.prev;
         Unit next = unit.next;
         if(next != null) {
            next.prev = previous;
         }

         if(previous != null) {
            previous.next = next;
         } else {
            this.head = next;
         }
      }
   }
}
