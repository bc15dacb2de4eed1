/*
 * Builds the account tab: account name, device count, expiry text, membership badge, red dots and
 * entries to other pages. onCreateView finds the views, sends the entries' clicks to onClick, then
 * calls onPageHidden to fill the views from FVNetClient.mResponseApiLoginSync, the shared result
 * of the last login sync. onClick turns each entry into navigation on the hosting activity, either
 * to a fixed destination or to the base web fragment with a name and URL. The message-center dot
 * reads AppSettings.unBrowsedMessageNum, which MessageCenterFragment resets to 0.
 */
package com.garralia.android.fvclient.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.NavMainGraphDirections;
import com.garralia.android.fvcore.FVNetClient;
import com.gyf.immersionbar.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import app.config.AppConfig;
import app.items.LoginSync;
import app.settings.AppSettings;
import unnamed.BaseFragment;
import unnamed.ClickAction;
import app.util.CommonUtils;
import app.util.StringUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    // region fragment lifecycles
    public View settingsLayout;
    public View rootView;
    public View accountInfoLayout;
    public TextView accountNameText;
    public TextView expirationDateText;
    public TextView deviceCountText;

    public View membershipPurchaseLayout;
    public ImageView membershipVipImage;
    public TextView membershipStatusText;
    public TextView purchaseText;

    public ImageView bannerImage;
    public View connectionManagementLayout;
    public View orderRecordLayout;
    public View messageCenterLayout;
    public ImageView messageCenterDot;
    public View usingHelpLayout;
    public View contactSupportLayout;
    public ImageView contactSupportDot;
    public View aboutUsLayout;
    public ImageView aboutUsDot;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        accountInfoLayout = rootView.findViewById(R.id.layoutAccountInfo);
        accountNameText = rootView.findViewById(R.id.textAccountName);
        expirationDateText = rootView.findViewById(R.id.textExpirationDate);
        deviceCountText = rootView.findViewById(R.id.textDeviceCount);

        membershipPurchaseLayout = rootView.findViewById(R.id.layoutMembershipGoPurchase);
        membershipVipImage = rootView.findViewById(R.id.imageMembershipVip);
        membershipStatusText = rootView.findViewById(R.id.textMemberShipStatus);
        purchaseText = rootView.findViewById(R.id.textGoPurchase);

        bannerImage = rootView.findViewById(R.id.imageBanner);
        connectionManagementLayout = rootView.findViewById(R.id.layoutConnectionManagement);
        orderRecordLayout = rootView.findViewById(R.id.layoutOrderRecord);
        messageCenterLayout = rootView.findViewById(R.id.layoutMessageCenter);
        messageCenterDot = rootView.findViewById(R.id.imageMessageCenterDot);
        usingHelpLayout = rootView.findViewById(R.id.layoutUsingHelp);
        contactSupportLayout = rootView.findViewById(R.id.layoutContactSupport);
        contactSupportDot = rootView.findViewById(R.id.imageContactSupportDot);
        aboutUsLayout = rootView.findViewById(R.id.layoutAboutUs);
        aboutUsDot = rootView.findViewById(R.id.imageAboutUsDot);
        settingsLayout = rootView.findViewById(R.id.layoutSettings);

        rootView.findViewById(R.id.layoutDebug);

        accountInfoLayout.setOnClickListener(this);
        membershipPurchaseLayout.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
        orderRecordLayout.setOnClickListener(this);
        messageCenterLayout.setOnClickListener(this);
        usingHelpLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        connectionManagementLayout.setOnClickListener(this);
        contactSupportLayout.setOnClickListener(this);
        TextView serverUiToggle = rootView.findViewById(R.id.buttonToggleServerUi);
        // The label names the mode the button switches to: when "UseLegacyServerPages" is true
        // (default false) it offers the new server pages, otherwise the legacy ones.
        serverUiToggle.setText(AppSettings.getBoolean("UseLegacyServerPages", false) ? R.string.action_switch_to_new_server_ui : R.string.action_switch_to_legacy_server_ui);
        serverUiToggle.setOnClickListener(new ClickAction(this, serverUiToggle, 6));

        // onPageHidden does all the data binding, so calling it here fills the views from the
        // current login sync on first display.
        onPageHidden();
        // This dot is set only here, when the view is created, not in onPageHidden.
        messageCenterDot.setVisibility(AppSettings.unBrowsedMessageNum > 0 ? View.VISIBLE : View.INVISIBLE);
        return rootView;
    }

    @Override
    public final void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // false asks ImmersionBar for light status-bar icons and text.
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    @Override
    public final void onPageHidden() {
        // Every value shown comes from the last login sync, so calling this again redraws the
        // whole card from that object.
        LoginSync loginSync = FVNetClient.mResponseApiLoginSync;
        String phone = loginSync.phoneNumber;
        // a "+code-number" account is shown without its country code
        String[] phoneParts = Pattern.matches("^\\+\\d{1,4}-\\d+$", phone) ? phone.split("-") : new String[]{"", phone};
        // For "+44-12345" the split gives {"+44", "12345"}, so "12345" is shown; a value that does
        // not match, such as "12345" or "+44-12-34", is kept whole.
        String accountName = phoneParts[1];
        // A blank name from the phone number falls back to the email, then to
        // FVNetClient.mAccountName.
        if (StringUtils.isBlank(accountName)) {
            accountName = loginSync.email;
        }
        if (StringUtils.isBlank(accountName)) {
            accountName = FVNetClient.mAccountName;
        }
        accountNameText.setText(accountName);
        boolean isTrial = "Trial".equals(loginSync.membershipStatus) || loginSync.trialAccount;
        boolean isFree = "Free".equals(loginSync.membershipStatus);
        // A trial account always shows 1 device, whatever useCount holds.
        int deviceNum = isTrial ? 1 : loginSync.useCount;
        deviceCountText.setText(getString(R.string.text_number_of_devices_mine, deviceNum));
        long remainMilliseconds = loginSync.expireTimeMillis - System.currentTimeMillis();
        // Days are rounded up, and an expiry already passed counts as 1 day. For example, 36 hours
        // left gives 1.5 and so 2 days, and 0 ms or less gives 1. expiredSoon is true at 10 days
        // or fewer.
        int remainDays = remainMilliseconds <= 0 ? 1 : (int) Math.ceil((remainMilliseconds / (24 * 3600 * 1000d)));
        boolean expiredSoon = remainDays <= 10;
        // Trial takes precedence and shows the login sync's own expiry text. Free or soon-expiring
        // accounts get a countdown, and all others get the full expiry date.
        if (isTrial) {
            expirationDateText.setText(FVNetClient.mResponseApiLoginSync.getExpireTimeText());
        } else if (isFree || expiredSoon) {
            String expiredText;
            // With 2 or more days left the countdown is in days; on the last day, or once expired,
            // it switches to hours from getRemainingHours.
            if (remainDays > 1) {
                expiredText = getString(R.string.text_expiration_date_countdown_days, remainDays);
            } else {
                float remainHours = loginSync.getRemainingHours();
                String remainHoursString = String.valueOf(remainHours);
                // String.valueOf of a float always has a fractional part; for example, 5.0f gives
                // "5.0". Only strings ending in "0" lose their last two characters.
                if (remainHoursString.lastIndexOf("0") == remainHoursString.length() - 1) {
                    remainHoursString = remainHoursString.substring(0, remainHoursString.length() - 2);
                }
                // More than 1 hour uses the plural string; exactly 1.0 or less uses the singular
                // one.
                int textResId =
                        remainHours > 1
                                ? R.string.text_expiration_date_countdown_hours
                                : R.string.text_expiration_date_countdown_hour;
                expiredText = getString(textResId, remainHoursString);
            }
            expirationDateText.setText(expiredText);
        } else {
            Date dueTime = new Date(loginSync.expireTimeMillis);
            // The expiry date is formatted in the device's default locale and time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            String strTime = df.format(dueTime);
            expirationDateText.setText(getString(R.string.text_expiration_date_mine, strTime));
        }

        // Region membership Status
        if (isFree || isTrial) {
            membershipStatusText.setText(getString(R.string.text_membership_status, getString(R.string.app)));
            membershipVipImage.setImageResource(R.drawable.ic_membership_free);
            purchaseText.setText(R.string.action_purchase_now);
        } else {
            if (expiredSoon) {
                membershipStatusText.setText(R.string.text_membership_status_about_to_expire);
            } else {
                membershipStatusText.setText(getString(R.string.text_membership_status_paid, getString(R.string.app)));
            }
            membershipVipImage.setImageResource(R.drawable.ic_membership_vip);
            purchaseText.setText(R.string.action_renew_now);
        }
        // GONE removes the entry from the layout, and onClick checks messageCenterDisplay again
        // before navigating.
        messageCenterLayout.setVisibility(loginSync.messageCenterDisplay ? View.VISIBLE : View.GONE);
        contactSupportDot.setVisibility(loginSync.ticketUnreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
        // The about-us dot shows only when an update is needed and StringUtils.equals2 does not
        // match latestVersion with the "LastVersionHaveRead" preference, which defaults to "".
        boolean showUpdateDot = loginSync.needsUpdate() && !StringUtils.equals2(loginSync.latestVersion, AppConfig.getStringPref("LastVersionHaveRead", ""));
        aboutUsDot.setVisibility(showUpdateDot ? View.VISIBLE : View.INVISIBLE);
    }

    // endregion

    // region click handler

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutConnectionManagement) {
            // The client's unique id is appended as "_uid" to the usage-records URL, which is then
            // opened in the base web fragment under the name "UsageRecords".
            String url = CommonUtils.appendQuery(AppConfig.usageRecordsUrl, "_uid=" + FVNetClient.Instance().appClientUniqueId());
            NavMainGraphDirections.ActionGlobalBaseMainWebFragment pageInfo =
                    NavMainGraphDirections.actionGlobalBaseMainWebFragment("UsageRecords", url);
            pageInfo.setTitle(R.string.action_connection_management);
            activity.navigateWithArgs(pageInfo);
        } else if (id == R.id.layoutOrderRecord) {
            NavMainGraphDirections.ActionGlobalBaseMainWebFragment pageInfo =
                    NavMainGraphDirections.actionGlobalBaseMainWebFragment("MyOrders", AppConfig.myOrdersUrl);
            pageInfo.setTitle(R.string.action_order_records);
            activity.navigateWithArgs(pageInfo);
        } else if (id == R.id.layoutAccountInfo) {
            activity.navigateToDestination(R.id.action_tabFragment_to_accountSecurityFragment);
        } else if (id == R.id.layoutMembershipGoPurchase) {
            activity.goPurchase();
        } else if (id == R.id.imageBanner) {
            activity.navigateToDestination(R.id.action_tabFragment_to_invitationFragment);
        } else if (id == R.id.layoutMessageCenter) {
            // The flag is read again from the login sync, so the page opens only while the server
            // still allows the message center.
            if (FVNetClient.mResponseApiLoginSync.messageCenterDisplay)
                activity.navigateToDestination(R.id.action_tabFragment_to_messageCenterFragment);
        } else if (id == R.id.layoutUsingHelp) {
            activity.navigateToDestination(R.id.action_global_helpFragment);
        } else if (id == R.id.layoutContactSupport) {
            activity.navigateToDestination(R.id.action_tabFragment_to_supportFragment);
        } else if (id == R.id.layoutAboutUs) {
            activity.navigateToDestination(R.id.action_tabFragment_to_aboutUsFragment);
        } else if (id == R.id.layoutSettings) {
            // Clicks on views whose id is not listed here are ignored.
            activity.navigateToDestination(R.id.action_tabFragment_to_settingsFragment);
        }
    }

    // endregion
}
