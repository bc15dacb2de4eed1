/*
 * Renders message cards with a formatted time, a title, HTML content and an optional network
 * image. When a listener is set before binding, each link in the content becomes a clickable span
 * that reports its URL, while a tap anywhere else on the card reports a null URL. Without a
 * listener at bind time, all spans are stripped and the content shows as plain text.
 */
package com.garralia.android.fvclient.adapter;

import app.util.BitmapLoader;
import app.util.CommonUtils;
import app.util.StringUtils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.model.FVMessageCard;

import java.util.List;

public class MessageListAdapter
        extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    /**
     * Kept as given, not copied; the item count follows this list's size and each element is cast
     * to FVMessageCard.
     */
    private List cards;
    private MessageItemClickListener itemClickListener;

    public MessageListAdapter(List cards) {
        this.cards = cards;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_card, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        FVMessageCard card = (FVMessageCard) cards.get(position);
        // The timestamp is multiplied by 1000, so it is taken as seconds and converted to
        // milliseconds; 90 becomes 90000.
        holder.timeView.setText(CommonUtils.formatDateOrTime(card.mCreateTimestamp * 1000));
        holder.titleView.setText(card.mNotificationTitle);

        Spanned spannedContent = StringUtils.fromHtml(card.mNotificationContent);
        SpannableStringBuilder content = makeClickableSpans(spannedContent);
        // A null result (no links, or no listener yet) leaves the text with no spans at all, so
        // HTML styling such as bold is dropped too.
        if (content == null) {
            content = new SpannableStringBuilder(spannedContent);
            content.clearSpans();
        } else
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        holder.contentView.setText(content);

        // Only http and https URLs load an image; anything else, including null, clears the
        // drawable so a recycled holder does not show a previous card's picture.
        if (URLUtil.isNetworkUrl(card.mNotificationImage)) {
            Resources res = FVApp.appContext.getResources();
            Configuration config = res.getConfiguration();
            int width;
            // Landscape uses a fixed dimension and portrait the full screen width, minus a margin
            // dimension; with a 1080-pixel width and a 58-pixel margin, width is 1022 and height
            // is 1022 / 325 * 162 ≈ 509.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                width = res.getDimensionPixelSize(R.dimen.px700);
            else
                width = res.getDisplayMetrics().widthPixels;
            width -= res.getDimensionPixelSize(R.dimen.px58);
            // Dividing as float before multiplying keeps the 325:162 ratio exact until the final
            // cast truncates.
            int height = (int) ((float) width / 325 * 162);

            // Setting the height before loading makes the view reserve the image's space while the
            // bitmap arrives.
            holder.imageView.getLayoutParams().height = height;
            BitmapLoader.getInstance().load(holder.imageView, card.mNotificationImage, width, height);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setImageDrawable(null);
            holder.imageView.setVisibility(View.GONE);
        }

        // A tap on the card itself, not on a link, comes with no url.
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets card taps,
            // unlike link taps.
            if (itemClickListener != null) {
                itemClickListener.onMessageClick(v, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void setItemClickListener(MessageItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Returns null when there are no URLSpans or no listener; otherwise copies the text, removes
     * every span, and puts a ClickableSpan over each former link's exact range before trimming
     * trailing whitespace.
     */
    private SpannableStringBuilder makeClickableSpans(Spanned spannedContent) {
        URLSpan[] spans = spannedContent.getSpans(0, spannedContent.length(), URLSpan.class);
        if (spans.length == 0 || itemClickListener == null)
            return null;

        SpannableStringBuilder content = new SpannableStringBuilder(spannedContent);
        content.clearSpans();

        for (URLSpan span : spans) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    itemClickListener.onMessageClick(widget, span.getURL());
                }
            };
            // Offsets come from the original text, which is valid because the copy holds identical
            // characters.
            content.setSpan(clickableSpan, spannedContent.getSpanStart(span), spannedContent.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // SpannableStringBuilder.subSequence returns a SpannableStringBuilder, so this cast holds.
        return (SpannableStringBuilder) trimTrailingWhitespace(content);
    }

    private CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null)
            return "";

        int i = source.length();
        // Scans back from the end: for "ab␠␠", i stops at 1 and the result is "ab"; all-whitespace
        // text drives i to -1 and yields an empty sequence.
        while (--i >= 0 && Character.isWhitespace(source.charAt(i)))
            ;

        return source.subSequence(0, i + 1);
    }

    public interface MessageItemClickListener {
        void onMessageClick(View v, String url);
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView timeView;
        final TextView titleView;
        final ImageView imageView;
        final TextView contentView;

        MessageViewHolder(View v) {
            super(v);
            timeView = v.findViewById(R.id.textTime);
            titleView = v.findViewById(R.id.textTitle);
            imageView = v.findViewById(R.id.imageThumbnail);
            contentView = v.findViewById(R.id.textMessageContent);
        }
    }
}
