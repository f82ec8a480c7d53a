/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. onMessageReceived reads string
 * fields from the data payload and dispatches on the numeric pushType. Depending on the type, it
 * broadcasts to open screens, updates the local database, starts or ends call screens, or posts a
 * system notification through generateNotification. Notifications use the sender's account number
 * as their id, so a newer push for the same account replaces the older one. onNewToken sends a new
 * token to the server only for a logged-in user, and stores it locally only when the server
 * replies with code 2052.
 */
package com.welrolor.securedcomm.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureApp;
import com.welrolor.securedcomm.activity.NotificationActivity;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.CallStatusModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.GetFilesApiCall;
import com.welrolor.securedcomm.network.apicall.UpdateTokenApiCall;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = "MyFirebaseMessaging";
    Handler handler = new Handler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Syso.print(">>>>> Push ");


        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Pushes without a data payload are only logged for their sender; nothing else happens.
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            final int pkAccount = Utils.getInt(remoteMessage.getData().get("pkAccount"));
            final String name = remoteMessage.getData().get("name");
            String imageURL = remoteMessage.getData().get("imageURL");
            final String message = remoteMessage.getData().get("message");
            String isGroup = remoteMessage.getData().get("isGroup");
            String pushType = remoteMessage.getData().get("pushType");
            String gOneWay = remoteMessage.getData().get("gOneWay");
            String isAgencyGroup = remoteMessage.getData().get("isAgencyGroup");
            final String badgeCount = remoteMessage.getData().get("badgeCount");
            // Defaults to "0", the one value generateNotification treats as allowing sound and
            // vibration, so pushes without the key are audible.
            String dndType = "0";
            if (remoteMessage.getData().containsKey("dndType")) {
                dndType = remoteMessage.getData().get("dndType");
            }

            // Stays 0 when the key is absent. Only the file-shared case passes it on.
            int fileId = 0;
            if (remoteMessage.getData().containsKey("fileId")) {
                fileId = Utils.getInt(remoteMessage.getData().get("fileId"));
            }


            // A pushType matching no case is dropped without a notification or broadcast.
            switch (Utils.getInt(pushType)) {

                case 0: // chat message

                    // FIELD_CHAT_PK_ACCOUNT holds the account whose chat is open. When it matches
                    // the sender, only the open message list is refreshed and no notification or
                    // badge update is made.
                    if (UserPreference.getInstance(getApplicationContext()).getIntField(UserPreference.FIELD_CHAT_PK_ACCOUNT) == pkAccount) {
                        sendBroadcast(new Intent("ACTION_REFRESH_MESSAGE_LIST"));
                    } else if (UserPreference.getInstance(this).getPkAccount() > 0) {
                        generateNotification(TextUtils.isEmpty(message) ? "New Secure message from " + name : message,
                                pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, -1, dndType);

                        UserPreference.getInstance(this).setBooleanField(UserPreference.FIELD_IS_LOAD_MESSAGE, true);
                        sendBroadcast(new Intent("ACTION_REFRESH_RECENT_LIST"));

                        // The badge becomes the local unread count plus the payload's count.
                        updateBadgeCount(Utils.getInt(badgeCount));
                    }
                    break;
                case 1: // logged in on another device

                    // Cancels any existing notification with this id before the new one is posted
                    // under the same id.
                    clearNotification(pkAccount);

                    generateNotification(message,
                            pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, -1, dndType);


                    if (UserPreference.getInstance(getApplicationContext()).getIntField(UserPreference.FIELD_CHAT_PK_ACCOUNT) == pkAccount) {

                        Syso.print(" message screen is opened");

                        sendBroadcast(new Intent("ACTION_REFRESH_MESSAGE_LIST"));

                    } else {

                        Syso.print(" message screen is not opened");
                        sendBroadcast(new Intent("ACTION_REFRESH_RECENT_LIST"));
                    }


                    break;
                case 2: // group deleted

                    clearNotification(pkAccount);

                    generateNotification(message,
                            pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, -1, dndType);


                    try {

                        // Removes the group's stored messages. A failure is only printed, so the
                        // group list broadcast below is still sent.
                        DbController.getInstance().deleteMessages(getApplicationContext(), null, pkAccount, 1, true, true, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sendBroadcast(new Intent("ACTION_REFRESH_GROUP_LIST"));

                    // The groupDeleted extra goes only to an open chat of this same group.
                    if (UserPreference.getInstance(getApplicationContext()).getIntField(UserPreference.FIELD_CHAT_PK_ACCOUNT) == pkAccount) {

                        Intent intent = new Intent("ACTION_REFRESH_MESSAGE_LIST");
                        intent.putExtra("groupDeleted", true);
                        sendBroadcast(intent);

                    }


                    break;

                case 3: // notification received

                    // Sent before the notification is built, so the count broadcast goes out
                    // regardless of what happens while posting.
                    sendBroadcast(new Intent("ACTION_NOTIFICATION_COUNT"));
                    generateNotification(message,
                            pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, -1, dndType);

                    break;

                case 4://for refresh contact

                    sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                    generateNotification(message, pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, -1, dndType);

                    break;
                case 5: // file shared

                    // The shares are fetched and saved before the notification, so that the Shared
                    // With Me page it opens holds the file.
                    final int sharedFileId = fileId;
                    // fileId and dndType are reassigned above, so they are not effectively final
                    // and the listener cannot capture them; these copies can.
                    final String sharedDndType = dndType;
                    // Asks the server for shared files newer than the last stored file timestamp.
                    final GetFilesApiCall filesApiCall = new GetFilesApiCall(UserPreference.getInstance(this).getPkAccountString(), DbController.getInstance().getLastTimeStampFiles(this));
                    HttpRequestHandler.getInstance(this).executeRequest(filesApiCall, new ApiCall.OnApiCallCompleteListener() {
                        @Override
                        public void onComplete(Exception e) {
                            ServerResponse response = (ServerResponse) filesApiCall.getResult();
                            // Files are saved only with no exception, code 2072 and non-null data.
                            // The notification below is posted in every outcome, including errors.
                            if (e == null && response.getCode() == 2072 && response.getData() != null) {
                                DbController.getInstance().saveFilesShared(getApplicationContext(), (ArrayList<FileModel>) response.getData());
                            }
                            generateNotification(message, pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, sharedFileId, sharedDndType);
                        }
                    }, false);

                    break;
                case 6: // incoming call

                    // Show Incoming Call UI///////////////////////////////////////////////////////////////////////////////
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                    // With the screen off, two wake locks are taken for 10000 ms each and released
                    // automatically when that time ends. The full wake lock with
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on; the partial one keeps the CPU
                    // running.
                    if (!pm.isScreenOn()) {
                        // turn on screen
                        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                        wl.acquire(10000L);
                        PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                        wl_cpu.acquire(10000L);
                    }

                    CallStatusModel callStatusModel = ((SecureApp) getApplicationContext()).callStatusModel;
                    // An incoming call push is ignored while a call is in progress or this device
                    // is placing one, and no notification is shown for it.
                    if (callStatusModel.isOnGoingCall() || callStatusModel.isCaller()) {
                        Log.e(TAG, "=====Call Already Running =====");
                        Log.e(TAG, "=====Ignoring Incoming Call =====");
                    } else {

                        String sessionId = remoteMessage.getData().get("sessionId");
                        String apiKey = remoteMessage.getData().get("callApiKey");
                        String isGroup1 = remoteMessage.getData().get("isGroup");

                        // The caller is built from the payload as a one-entry contact list for the
                        // receiving call screen.
                        Contact contact = new Contact();
                        contact.setName(remoteMessage.getData().get("name"));
                        contact.setPkAccount(pkAccount);
                        contact.setImageURL(remoteMessage.getData().get("imageURL"));

                        ArrayList<Contact> contacts = new ArrayList<>();
                        contacts.add(contact);
                        Intent receiverActivity = com.welrolor.securedcomm.activity.ReceiverActivity.getStartIntent(this, sessionId, apiKey, contacts, isGroup1, String.valueOf(pkAccount));
                        startActivity(receiverActivity);

                    }

                    //////////////////////////////////////////////////////////////////////////////////////////////////////////

                    break;

                case 7: // call disconnected
                    String isCaller = remoteMessage.getData().get("isCaller");
                    // A local broadcast reaches only receivers registered with
                    // LocalBroadcastManager in this process, unlike the sendBroadcast calls in the
                    // other cases. This one carries callPushType "2" and forwards the payload's
                    // isCaller.
                    Intent intent = new Intent("com.callrejectdisconnect");
                    intent.putExtra("callPushType", "2");
                    intent.putExtra("isCaller", isCaller);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;

                case 8:
                    // Uses the same action as the disconnect case but with callPushType "0" and no
                    // isCaller extra.
                    Intent callIntent = new Intent("com.callrejectdisconnect");
                    callIntent.putExtra("callPushType", "0");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(callIntent);
                    break;

                case 99: // private groups disabled or enabled

                    int disablePrivateGroup = Utils.getInt(remoteMessage.getData().get("disablePrivateGroup"));

                    Syso.print(">>>>> Push Disable Private Group " + disablePrivateGroup);

                    // Raises the Constants change flag only when the stored value actually
                    // differs. The broadcast below is sent either way.
                    UserPreference.getInstance(this).saveDisablePrivateGroup(disablePrivateGroup);

                    Intent intent1 = new Intent("ACTION_REFRESH_MESSAGE_LIST");
                    intent1.putExtra("disablePrivateGroupPush", true);
                    sendBroadcast(intent1);

                    break;


                case 9:

                    // Toast needs a thread with a Looper, and onMessageReceived does not run on
                    // the main thread, so the toast is posted to the main looper. In the
                    // background, a notification opening the meetings page is shown instead.
                    if (Utils.isAppOnForeground(this)) {

                        new Handler(this.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(MyFirebaseMessagingService.this, message + "", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {

                        generateNotification(TextUtils.isEmpty(message) ? "New Secure message from " + name : message,
                                pkAccount, name, imageURL, pkAccount, isGroup, Utils.getInt(pushType), gOneWay, isAgencyGroup, -1, dndType);
                    }


                    break;
            }


        }


    }


    /**
     * Posts a notification whose tap target depends on pushType: 0 opens MessageActivity with the
     * sender as a Contact parcel, 1 opens home with FLAG_ACTIVITY_CLEAR_TOP, 3 opens
     * NotificationActivity, 4, 5 and 9 open home on the contacts, files or meetings page with
     * their extras, and any other value, such as 2, opens plain home. Every caller passes
     * pkAccount as notificationId.
     */
    private void generateNotification(String message, int pkAccount, String name, String imageURL,
                                      int notificationId, String isGroup, int pushType, String gOneWay, String isAgencyGroup, int fileId, String dndType) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Secured Comm")
                .setContentText(message);


        // The contact is built for every push type but reaches the intent only for pushType 0.
        Contact contact = new Contact();
        contact.setPkAccount(pkAccount);
        contact.setName(name);
        contact.setImageURL(imageURL);
        contact.setIsGroup(Utils.getInt(isGroup));
        contact.setOneWay(gOneWay);
        contact.setIsAgencyGroup(isAgencyGroup);


        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_USER_DATA", contact);

        Intent resultIntent;

        if (pushType == 0) {
            resultIntent = com.welrolor.securedcomm.activity.MessageActivity.getStartIntent(this, bundle);
        } else if (pushType == 1) {
            resultIntent = com.welrolor.securedcomm.activity.HomeActivity.getStartIntent(this, null);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (pushType == 3) {
            resultIntent = NotificationActivity.getStartIntent(this);
        } else if (pushType == 4) {
            resultIntent = com.welrolor.securedcomm.activity.HomeActivity.getStartIntent(this, null);
            resultIntent.putExtra("page", "contacts");
        } else if (pushType == 5) {
            resultIntent = com.welrolor.securedcomm.activity.HomeActivity.getStartIntent(this, null);
            resultIntent.putExtra("page", "files");
            resultIntent.putExtra("pkAccount", pkAccount);
            resultIntent.putExtra("fileId", fileId);

        } else if (pushType == 9) {
            resultIntent = com.welrolor.securedcomm.activity.HomeActivity.getStartIntent(this, null);
            resultIntent.putExtra("page", "meetings");
            resultIntent.putExtra("pkAccount", pkAccount);
        } else {
            resultIntent = com.welrolor.securedcomm.activity.HomeActivity.getStartIntent(this, null);
        }


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Every PendingIntent uses request code 0, and Intent.filterEquals ignores extras but
        // compares data. Setting the data to the notification id keeps each account's
        // PendingIntent separate, instead of FLAG_UPDATE_CURRENT overwriting a single shared one
        // with the latest extras.
        resultIntent.setData(Uri.parse(String.valueOf(notificationId)));
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // Tapping the notification removes it.
        notificationBuilder.setAutoCancel(true);

        Uri soundUri = Uri.parse("android.resource://com.welrolor.securedcomm/raw/pickup_gem_2");


        // Only dndType "0" adds sound and vibration; null, empty or any other value leaves the
        // notification silent. The pattern {500, 500} waits 500 ms, then vibrates for 500 ms.
        if (!TextUtils.isEmpty(dndType) && dndType.equals("0")) {

            notificationBuilder.setSound(soundUri);
            notificationBuilder.setVibrate(new long[]{500, 500});
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel id. Creating a channel that already exists
        // does not change its importance, so this runs on every call without resetting user
        // choices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "SC", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("WelroLor");
            notificationManager.createNotificationChannel(channel);

            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        // Posting with an id already shown replaces that notification, so each account keeps at
        // most one.
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Any failure while cancelling is only printed.
     */
    private void clearNotification(int notificationId) {

        try {

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the payload's count to the local unread total. For example, 3 unread in the database
     * and a badgeCount of 2 set the icon badge to 5. Errors are printed and the badge is left as
     * it was.
     */
    public void updateBadgeCount(int badgeCount) {

        try {
            Syso.print("Db count is " + DbController.getInstance().getAllRecentUnreadCount(this));
            Syso.print("Db count is new count " + badgeCount);
            int count = (DbController.getInstance().getAllRecentUnreadCount(this) + badgeCount);

            ShortcutBadger.applyCount(getApplicationContext(), count);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        String refreshedToken = s;
        Log.d(TAG, "Refreshed token received");

        // With no stored login, the new token is neither sent nor stored.
        if (UserPreference.getInstance(getApplicationContext()).getPkAccount() > 0) {
            // Send the new token to the app server for the logged-in account.
            sendRegistrationToServer(refreshedToken);
        }

    }

    private void sendRegistrationToServer(final String refreshedToken) {
        UpdateTokenApiCall updateTokenApiCall = new UpdateTokenApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), refreshedToken);

        HttpRequestHandler.getInstance(getApplicationContext()).executeRequest(updateTokenApiCall,

                new ApiCall.OnApiCallCompleteListener() {
                    @Override
                    public void onComplete(Exception e) {
                        // An exception is ignored. Code 2052 stores the token in preferences, 3014
                        // is only logged, and any other code does nothing.
                        if (e == null) {
                            switch (((BaseModel) updateTokenApiCall.getResult()).getCode()) {

                                case 2052:

                                    UserPreference.getInstance(getApplicationContext()).setStringField(UserPreference.FIELD_TOKEN, refreshedToken);

                                    Syso.print("DEVICE_TOKEN_UPDATE_SUCCESS ");


                                    break;


                                case 3014:
                                    Syso.print("DEVICE_TOKEN_UPDATE_FAIL ");
                                    break;

                            }
                        }
                    }
                }, false);
    }
}
