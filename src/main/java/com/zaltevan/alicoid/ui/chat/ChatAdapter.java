/*
 * Backs a ListView with an ordered list of chat items, each of which inflates, binds and fills its
 * own row. getView gives an item the adapter's context the first time it is shown and inflates
 * only when no recycled row is offered. It then always calls bindViews followed by bindData, so
 * items rebind on every display. View types come from each item's ItemType ordinal, which keeps
 * recycled rows matched to the layout that created them. A per-class count is kept alongside the
 * list, and add, remove and clear update both together.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private static final String TAG = ChatAdapter.class.getSimpleName();
	
	private List<ChatItem> items;
    public Context context;
    /**
     * Number of live items per concrete class; a class's entry is dropped when its count returns
     * to zero.
     */
    private HashMap<Class<? extends ChatItem>, ItemTypeCount> typeCounts;

	public ChatAdapter(Context context) {
		this.context = context;
		items = new ArrayList<ChatItem>();
        typeCounts = new HashMap<Class<? extends ChatItem>, ItemTypeCount>();
	}

    public final void addItem(ChatItem chatItem) {
		items.add(chatItem);
        ItemTypeCount itemTypeCount = typeCounts.get(chatItem.getClass());
        if (itemTypeCount == null) {
            itemTypeCount = new ItemTypeCount();
            itemTypeCount.count = 1;
            typeCounts.put(chatItem.getClass(), itemTypeCount);
        } else {
            itemTypeCount.count++;
        }
        // Every change notifies the list so that visible rows are rebuilt.
        notifyDataSetChanged();
	}

	public final ChatItem getItemAt(int position) {
		return items.get(position);
	}

    public final ChatItem findById(String itemId) {
        for (ChatItem item : items) {
            if (item.id.equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public final ChatItem findByMessage(String message) {
        for (ChatItem item : items) {
            if (item.message.equals(message)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first item whose relatedId is this item's id, that is, one linked to it through
     * setRelatedItem; returns null for a null item or when nothing matches.
     */
    public final ChatItem findRelated(ChatItem item) {
        if (item != null) {
            for (ChatItem otherItem : items) {
                if (item.id.equals(otherItem.relatedId)) {
                    return otherItem;
                }
            }
        }
        return null;
    }

    public final void removeItem(ChatItem chatItem) {
        // ChatItem does not override equals, so this removes by identity and changes nothing if
        // that exact instance is absent.
        if (items.remove(chatItem)) {
            ItemTypeCount itemTypeCount = typeCounts.get(chatItem.getClass());
            if (itemTypeCount != null) {
                itemTypeCount.count--;
                if (itemTypeCount.count == 0) {
                    typeCounts.remove(chatItem.getClass());
                }
            }
            notifyDataSetChanged();
        }
    }

    public final void clear() {
        items.clear();
        typeCounts.clear();
        notifyDataSetChanged();
    }

    @Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ChatItem item = getItemAt(position);
        // Items need a context before bindViews and bindData, which use it to inflate child rows,
        // register receivers or read resources.
        if (item.context == null) {
            item.context = context;
        }
		if (convertView == null) {
			convertView = item.createView(context, parent);
		}
		item.bindViews(convertView);
		item.bindData();
        return convertView;
	}

	@Override
	public int getItemViewType(int position) {
        ChatItem item = getItemAt(position);
        return item != null ? item.itemType.ordinal() : -1;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per ItemType constant (nine), matching the ordinals returned by
		// getItemViewType.
		return ItemType.values().length;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows of disabled items cannot be clicked or selected.
		return getItemAt(position).enabled;
	}
}
