/*
 * Shows one reply as an HTML-rendered bubble, optionally with a remotely loaded image. The
 * constructor used decides the item type and whether imageUrl is set. createView then picks the
 * text or the image layout, and bindViews finds the widgets. bindData starts the image load,
 * attaches any click listener set beforehand and renders the message with tappable links.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevan.alicoid.AlicoidApplication;
import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;

public class BotMessageItem extends ChatItem {

    static final String TAG = BotMessageItem.class.getSimpleName();

    private RelativeLayout layout;
    private TextView messageView;
    public ImageView imageView;

    /**
     * Null means a text-only item; when set, it selects the image layout and starts a load in each
     * bindData.
     */
    public String imageUrl = null;
    public View.OnClickListener clickListener = null;
    /**
     * Filled in by ImageLoadCallback once the loader reports this URL as loaded.
     */
    public String loadedImageUrl = null;
    public String extraText;
    private UserMessageItem user;

    public BotMessageItem(String text, String extraText) {
        super(ItemType.BOT, text);
        this.extraText = extraText;
    }

    public BotMessageItem(String text, String extraText, String imageUrl) {
        super(ItemType.BOT_IMAGE, text);
        this.extraText = extraText;
        this.imageUrl = imageUrl;
        this.clickListener = null;
    }

    /**
     * Pairs the reply with the user message it answers; this class only stores it.
     */
    public final void setUser(UserMessageItem user) {
        this.user = user;
    }

    public final UserMessageItem getUser() {
        return user;
    }

    @Override
    public final View createView(Context context, ViewGroup rootView) {
        View result;
        if (imageUrl == null) {
            result = inflateItem(context, Layout.list_item_bot, rootView);
        } else {
            result = inflateItem(context, Layout.list_item_bot_image, rootView);
        }
        return result;
    }

    @Override
    public final void bindViews(View rootView) {
        layout = (RelativeLayout) rootView.findViewById(Id.layout);
        messageView = (TextView) rootView.findViewById(Id.message);
        if (imageUrl != null) {
            imageView = (ImageView) rootView.findViewById(Id.image);
        }
    }

    @Override
    public final void bindData() {
        if (imageUrl != null) {
            // The callback writes the loaded URL back onto this item.
            AlicoidApplication.getService().loadImage(imageView, imageUrl, new ImageLoadCallback(this));

            // clickListener must be assigned before the row is bound; a later assignment only
            // takes effect at the next bindData.
            if (clickListener != null) {
                imageView.setOnClickListener(clickListener);
            }
        }

        // Set before the text so that the links Html.fromHtml produces respond to taps.
        messageView.setMovementMethod(ClickableLinkMovement.getInstance());
        messageView.setText(Html.fromHtml(message));
    }
}
