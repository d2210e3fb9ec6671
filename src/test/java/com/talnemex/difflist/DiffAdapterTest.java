/*
 * Checks that DiffAdapter.setItems reports changes item by item. Items are matched by getId, and
 * equals decides whether a matched item changed. An AdapterDataObserver is registered only after
 * the first list, so the initial fill is not counted, and it adds up the item counts of each kind
 * of change the adapter reports for the second list.
 */
package com.talnemex.difflist;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.talnemex.difflist.holders.CardViewHolder;
import java.util.Arrays;
import java.util.Objects;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiffAdapterTest {
    static final class Item implements WithId {
        final String id, name;
        Item(String id, String name) { this.id = id; this.name = name; }
        @Override public String getId() { return id; }
        @Override public boolean equals(Object o) {
            // Equality covers name as well as id, so an item that keeps its id but gets a new name
            // counts as changed, not as removed and inserted.
            return o instanceof Item && ((Item) o).id.equals(id) && ((Item) o).name.equals(name);
        }
        @Override public int hashCode() { return Objects.hash(id, name); }
    }

    /** Counts the changes the adapter reports. */
    static final class Changes extends RecyclerView.AdapterDataObserver {
        /**
         * Each field adds the count passed to every range callback, so it counts items rather than
         * callbacks.
         */
        int inserted, removed, changed, moved;
        @Override public void onItemRangeInserted(int start, int count) { inserted += count; }
        @Override public void onItemRangeRemoved(int start, int count) { removed += count; }
        @Override public void onItemRangeChanged(int start, int count, Object payload) { changed += count; }
        @Override public void onItemRangeMoved(int from, int to, int count) { moved += count; }
    }

    /**
     * The adapter registers Item with a stock Android list layout and a CardViewHolder. JUnit
     * makes a new test instance for each test, so each test gets a new adapter.
     */
    private final DiffAdapter adapter = new DiffAdapterFactory<Unit>(5, builder -> {
        builder.register(Item.class, android.R.layout.simple_list_item_1, 5, false,
                (context, view) -> new CardViewHolder<Item>(view, null), null);
        return Unit.INSTANCE;
    }).create(Unit.INSTANCE);

    @Test
    public void sameIdMovesAndChangesInPlace() {
        adapter.setItems(Arrays.asList(new Item("a", "A"), new Item("b", "B")));
        Changes changes = new Changes();
        // Registering after the first setItems leaves the initial insert of a and b out of the
        // counts.
        adapter.registerAdapterDataObserver(changes);

        adapter.setItems(Arrays.asList(new Item("b", "B2"), new Item("a", "A")));

        assertEquals(0, changes.inserted);
        assertEquals(0, changes.removed);
        // b moving ahead of a is one move, and b's new name B2 is one change.
        assertEquals(1, changes.moved);
        assertEquals(1, changes.changed);
        // getItems returns the new list in its new order.
        assertEquals(Arrays.asList(new Item("b", "B2"), new Item("a", "A")), adapter.getItems());
    }

    @Test
    public void newIdsAreInsertedAndMissingOnesRemoved() {
        adapter.setItems(Arrays.asList(new Item("a", "A"), new Item("b", "B")));
        Changes changes = new Changes();
        adapter.registerAdapterDataObserver(changes);

        // c has b's old name but a new id, so it counts as one insert plus one removal of b, and
        // changed stays at 0.
        adapter.setItems(Arrays.asList(new Item("a", "A"), new Item("c", "B")));

        assertEquals(1, changes.inserted);
        assertEquals(1, changes.removed);
        assertEquals(0, changes.changed);
        assertEquals(2, adapter.getItemCount());
    }
}
