/**
 * Pairs a target widget with an object slot; no behaviour.
 */
public final class ItemRef {
    public Widget target;

    public ObjectSlot item;
}
