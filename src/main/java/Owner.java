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
      unit.nextUnit = null;
      if(this.head != null) {
         unit.nextInList = this.head;
         this.head.nextUnit = unit;
      } else {
         unit.nextInList = null;
      }

      this.head = unit;
   }

   public final void remove(Unit unit) {
      if(unit != null) {
         Unit previous = unit.nextUnit;
         Unit next = unit.nextInList;
         if(next != null) {
            next.nextUnit = previous;
         }

         if(previous != null) {
            previous.nextInList = next;
         } else {
            this.head = next;
         }
      }
   }
}
