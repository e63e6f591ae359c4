/*
 * Base row type that gives every contact-list item an id-based identity. equals and hashCode use
 * only the id, so the adapter treats two items with the same id as the same row.
 */
package com.lanbelio.client.contacts.adapters.items;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A row of the contact lists, known by its id.
 */
public abstract class AbstractItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {

    protected String id;

    public AbstractItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // An item with a null id never equals anything, not even itself.
        return o instanceof AbstractItem && id != null && id.equals(((AbstractItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "id=" + id;
    }
}
