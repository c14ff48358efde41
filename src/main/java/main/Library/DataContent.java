/*
 * Holds rows as DataItem objects, each wrapping a list of field values whose first entry must be
 * an Integer ID. Items are kept in a list for order and in a map keyed by that ID. Deleting or
 * clearing empties the items' field lists too, so a list passed to addItem is emptied along with
 * its item.
 */
package main.Library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataContent {

    public List<DataItem> ITEMS = new ArrayList<>();
    public HashMap<Integer, DataItem> ITEM_MAP = new HashMap<>();

    public void addItem(List<Object> fldData, String State) {
        DataItem item = new DataItem(fldData, State);
        ITEMS.add(item);
        // Items with the same ID share one map key; the later put replaces the earlier entry,
        // while both stay in ITEMS.
        ITEM_MAP.put(item.ID, item);
    }

    public void delItem(DataItem Item) {
        ITEMS.remove(Item);
        // only the item's own entry: another item with the same ID keeps its place in the map
        ITEM_MAP.remove(Item.ID, Item);
        Item.fldData.clear();
    }

    public void clearAllIems() {
        for (DataItem Item : ITEMS) {
            Item.fldData.clear();
        }

        ITEMS.clear();
        ITEM_MAP.clear();
    }

    public static class DataItem {
        public Integer ID = -1;
        public List<Object> fldData = null;
        public String State = "Read";
        public Boolean isSelected = false;

        /**
         * A null list becomes an empty one; a non-null list is kept as is, not copied. With an
         * empty list ID stays -1, otherwise field 0 is cast to Integer.
         */
        public DataItem(List<Object> fldData, String State) {
            if (fldData == null) {
                this.fldData = new ArrayList<>();
            } else this.fldData = fldData;

            this.State = State;

            if (this.fldData.size() > 0) {
                this.ID = (Integer) this.fldData.get(0);
            }
        }

        @Override
        public String toString() {
            // Expects at least two fields; for fields [7, "Bolt"] it returns "7, Bolt".
            return ID + ", " + fldData.get(1).toString();
        }
    }

}
