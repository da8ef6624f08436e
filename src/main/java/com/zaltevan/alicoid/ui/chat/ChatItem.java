/*
 * Base for every chat row. It holds the shared message data and leaves three steps to subclasses,
 * which the adapter calls in order: createView once to inflate a row, then bindViews and bindData
 * on each display. Items link to each other by id through setRelatedItem.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.UUID;

public abstract class ChatItem {

    public Context context;

    public ItemType itemType = ItemType.UNDEFINED;
    public ActionType actionType = ActionType.UNDEFINED;

    /**
     * Random per instance, so findById and findRelated can tell items apart.
     */
    public String id = UUID.randomUUID().toString();
    public String message;
    public ArrayList<String> tags;
    public boolean enabled = true;
    public String label = null;
    public String subtitle = null;

    String relatedId = null;
    private ItemType relatedType = ItemType.UNDEFINED;

    public ChatItem(ItemType itemType, String message) {
        this.itemType = itemType;
        this.message = message;
    }

    protected static View inflateItem(Context context, int layoutId, ViewGroup rootView) {
        // With attachToRoot false the parent's layout params apply, but adding the row to the
        // parent is left to the list.
        return LayoutInflater.from(context).inflate(layoutId, rootView, false);
    }

    public abstract View createView(Context context, ViewGroup rootView);
    public abstract void bindViews(View rootView);
    public abstract void bindData();

    public final void setRelatedItem(ChatItem item) {
        // A null item leaves any earlier link unchanged.
        if (item != null) {
            relatedId = item.id;
            relatedType = item.itemType;
        }
    }

    @Override
    public String toString() {
        return String.format("Item type:%s id:%s relatedID:%s relatedType:%s  message:%s",
                itemType, id, relatedId, relatedType, message);
    }
}
