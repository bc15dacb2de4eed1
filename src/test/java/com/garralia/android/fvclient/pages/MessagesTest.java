/*
 * Seeds eleven notices on the server, then opens the message center and checks paging and opening
 * a message. The first load fills one page of FragmentListener.PAGE_SIZE. A load-more for page 1
 * brings the list to twelve, with the newest notice first. The list is measured and laid out by
 * hand so that its first row exists to be clicked. The opened content page's web view must receive
 * the notice's HTML as Base64 data.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.MessageCenterFragment;
import com.garralia.android.fvclient.fragment.main.MessageContentFragment;
import com.garralia.android.fvclient.model.FVMessageCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import app.settings.AppSettings;
import unnamed.FragmentListener;

/** The message center lists the messages page by page, and a tapped message shows its content. */
public class MessagesTest extends PagesTest {
    @Test
    public void listsMessagesByPageAndOpensOne() {
        // The eleven notices plus the welcome message give twelve messages in all.
        for (int i = 1; i <= 11; i++) {
            server.addNotification("Notice " + i, "<p>Notice " + i + "</p>");
        }
        openMain();
        MessageCenterFragment center = (MessageCenterFragment) open(R.id.action_tabFragment_to_messageCenterFragment);
        // Opening the center clears the unread count.
        assertEquals(0, AppSettings.unBrowsedMessageNum);
        idleUntil(() -> center.messages.size() == FragmentListener.PAGE_SIZE);

        // The welcome message and the eleven notices: the second page holds the last two.
        new FragmentListener(center, 1).onLoadMore(center.refreshLayout);
        idleUntil(() -> center.messages.size() == 12);
        // The notice added last is at position 0.
        assertEquals("Notice 11", ((FVMessageCard) center.messages.get(0)).mNotificationTitle);

        // A RecyclerView binds no rows until it is measured and laid out, so without this the
        // holder for position 0 would be null.
        center.messageListView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        center.messageListView.layout(0, 0, 1080, 1920);
        center.messageListView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageContentFragment content = (MessageContentFragment) activity.getCurrentFragment();
        ShadowWebView web = shadowOf((WebView) content.getView().findViewById(R.id.fvWebView));
        // The content is loaded as data, not from a URL, so the wait is on the last loaded data.
        idleUntil(() -> web.getLastLoadData() != null);
        // The data is decoded as Base64 and then as UTF-8 before it is compared with the notice
        // body.
        assertEquals("<p>Notice 11</p>",
                new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }
}
