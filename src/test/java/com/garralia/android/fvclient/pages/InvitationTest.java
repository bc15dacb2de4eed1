/*
 * Checks that the invitation page loads the invite link from the login sync reply. On this test
 * device, the page's share command ends in the share-failed toast.
 */
package com.garralia.android.fvclient.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.InvitationFragment;
import com.garralia.android.fvcore.FVNetClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

/** The invitation page shows the invite link; sharing it ends in the answer of a phone without WeChat. */
public class InvitationTest extends PagesTest {
    @Test
    public void sharingTheInviteEndsInShareSdksAnswer() {
        openMain();
        InvitationFragment invite = (InvitationFragment) open(R.id.action_tabFragment_to_invitationFragment);
        // The link comes from the login sync reply and must point at the test server's invite
        // path.
        String link = FVNetClient.mResponseApiLoginSync.inviterShareUrl;
        assertTrue(link, link.startsWith(server.baseUrl() + "/Page/Invite"));
        // The page URL only has to start with the link, so anything added after it still passes.
        assertTrue(invite.pageUrl, invite.pageUrl.startsWith(link));

        // An empty parameter map is enough for the share command. True means the page handled it.
        assertTrue(invite.handleCommand("cmd", "/shareInvitationPage", new LinkedHashMap<>()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.prompt_share_failed), ShadowToast.getTextOfLatestToast());
    }
}
