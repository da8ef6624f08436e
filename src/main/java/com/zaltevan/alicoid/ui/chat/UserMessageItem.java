/*
 * Shows what the user typed and can point at the item it replies to, which this class only stores.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;

public class UserMessageItem extends ChatItem {

    private static final String TAG = UserMessageItem.class.getSimpleName();

    private TextView textView;

    private ChatItem replyTo = null;

    public UserMessageItem(String message) {
        super(ItemType.USER, message);
    }

    public final void setReplyTo(ChatItem replyTo) {
        this.replyTo = replyTo;
    }

    public final ChatItem getReplyTo() {
        return replyTo;
    }

    @Override
    public final View createView(Context context, ViewGroup rootView) {
        return inflateItem(context, Layout.list_item_user, rootView);
    }

    @Override
    public final void bindViews(View rootView) {
        textView = (TextView) rootView.findViewById(Id.message);
    }

    @Override
    public final void bindData() {
        // Set as a plain string without Html.fromHtml, so any markup in the message appears
        // literally.
        textView.setText(message);
    }

}
