/*
 * Runs the chat screen for one contact or group. It loads the conversation from the local database
 * page by page, decrypts the stored text and shows it in a RecyclerView. New text and uploaded
 * media go to the server through API calls. The base class hooks inItUi, setListener and setData
 * build the screen, and onNewIntent calls setData again to switch chats. Server results are saved
 * on background threads through DbController, which calls back refreshList so page 0 is reloaded.
 * The shared state is messageArray (which backs the adapter), the paging fields currentPage,
 * isLoading and isLoadMore, and contact, which nearly every method reads. onStart registers a
 * refresh receiver and onStop removes it. onCreate starts two self-repeating handlers (profile
 * refresh and burn cleanup), and onDestroy removes them.
 */
package com.welrolor.securedcomm.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MessageAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.DataCallBack;
import com.welrolor.securedcomm.interfacemodel.ForwardMessage;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.interfacemodel.OnLeaveGroup;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.media.AudioUtils;
import com.welrolor.securedcomm.media.VideoUtils;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.ImagePath;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.BlockUnblockUserApiCall;
import com.welrolor.securedcomm.network.apicall.BurnMessageApiCall;
import com.welrolor.securedcomm.network.apicall.GetProfileApiCall;
import com.welrolor.securedcomm.network.apicall.GetRecentMessageApiCall;
import com.welrolor.securedcomm.network.apicall.LeaveGroupApiCall;
import com.welrolor.securedcomm.network.apicall.SendMessageApiCall;
import com.welrolor.securedcomm.network.apicall.UploadProfileImage;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.AttachmentDialog;
import com.welrolor.securedcomm.utility.CallDialog;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.DialogRecordAudio;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.ImageUtils;
import com.welrolor.securedcomm.utility.MyEditText;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Also acts as the callback target for DbController (IRefreshList.refreshList), for the adapter's
 * message selection (ForwardMessage.onMessageSelected) and for group screens
 * (OnLeaveGroup.closeGroupScreen), and as the click listener for views in its own dialogs.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, IRefreshList, OnLeaveGroup, ForwardMessage {
    /**
     * The adapter receives this same list object, so every change is made in place (clear, addAll,
     * add at index 0) and followed by notifyDataSetChanged. Order is oldest at index 0 and newest
     * at the end, which is why "scroll to bottom" means position size - 1.
     */
    private List<Message> messageArray = new ArrayList<>();
    private MessageAdapter mMessageAdapter;
    private RecyclerView mRvMessageList;
    /**
     * Last visible adapter position, refreshed on every scroll state change and set to size - 1
     * after a page 0 load. The layout change listener compares it with the list size to decide
     * whether to stay pinned to the newest message. Starts at -1 before anything is shown.
     */
    int lastVisiblePosition = -1;
    /**
     * Page index passed to getChatMessageInPage. Page 0 replaces the whole list with the newest
     * messages, and higher pages are prepended as older history. refreshList, the burn action and
     * the scroll listener are the only writers.
     */
    int currentPage = 0;
    /**
     * Set before a scroll-triggered page load and cleared at the end of
     * GetMessageFromDb.onPostExecute, so repeated scroll events while the first item is visible
     * start only one database query.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once an older page (currentPage > 0) comes back empty. After that the scroll
     * listener no longer asks for more pages.
     */
    private boolean isLoadMore = true;
    /**
     * The intent whose extras setData reads. onCreate sets it from getIntent(), and onNewIntent
     * replaces it before calling setData again.
     */
    private Intent intent1;
    private LinearLayoutManager layoutManager;
    private MyEditText editMessage;
    private View toolbarMidView;
    private MyTextView toolbarTitle;
    private MyTextView toolbarLastSeenTime;
    private TextView tvAlertText;
    private ImageView imgButtonSend, toolbarProfileIcon;
    private ImageView ivMenu;
    private Toolbar toolbar;
    private ImageView attachment;
    private ImageView forward;
    private CardView messageLayout;
    /**
     * Extra key for the Contact parcelable that setData requires; without it, contact stays null
     * and setData's try block ends early.
     */
    public static final String EXTRA_USER_DATA = "EXTRA_USER_DATA";
    /**
     * Extra key for an optional serializable list of messages to show as outgoing messages
     * appended after the database page.
     */
    public static final String EXTRA_MESSAGE_DATA = "EXTRA_MESSAGE_DATA";
    /**
     * Whichever dialog (attachment, audio recording or call chooser) is currently open. onClick
     * dismisses it before handling any click, so a choice made inside the dialog also closes it.
     */
    private Dialog mDialog;
    private Contact contact;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Selection handed to MessageForwardActivity. onMessageSelected keeps at most one message
     * here, with its id at the same index in message_ids.
     */
    private ArrayList<Message> messageToForward = new ArrayList<Message>();
    /**
     * Holds the forwarded messages read from EXTRA_MESSAGE_DATA. sendMessageToServer later reuses
     * it as a one-element holder for each new outgoing message before appending it to
     * messageArray.
     */
    private ArrayList<Message> message = new ArrayList<Message>();
    private ArrayList<String> message_ids = new ArrayList<String>();
    private HorizontalScrollView horizontal_scroll;
    private View view2;
    private ImageView img_smile;
    private Runnable runnable;
    private Handler timeHandler;
    MenuItem menuBlock;
    /**
     * Taken from the contact in setData. A value of 0 hides both the audio and the video call
     * items in the popup menu, whatever the other rules decide.
     */
    private int callingRole = 1;
    private Contact contact_data;
    private int autoBurn = 0;
    private Handler burnHandler;
    private Runnable burnRunnable;
    /**
     * Remembers, across the asynchronous permission request 2002, whether the file picker should
     * open once storage access is granted. The silent request made at startup passes false, so
     * granting it there opens nothing.
     */
    private boolean pendingFileOpen = false;

    /**
     * The bundle is copied into the intent as is, so callers must put the Contact under
     * EXTRA_USER_DATA and may add EXTRA_MESSAGE_DATA.
     */
    public static Intent getStartIntent(Context context, Bundle data) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtras(data);
        return intent;
    }
    /**
     * Set by showGroupUserNew and emptied in onNewIntent, so the member avatars of a previous
     * group do not pile up when the activity switches chats.
     */
    LinearLayout linearImageContainer;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The launching intent is stored before the layout is set because setData, not onCreate,
        // reads its extras.
        intent1 = getIntent();
        setContentView(R.layout.activity_personal_chat);
        // Runs the database burn cleanup once right away. startBurnHandler then repeats it every
        // 65 seconds while the activity lives.
        deleteBurnGroupMessages();
        startHandler();
        startBurnHandler();
    }

    /**
     * Delegates entirely to DbController. Which messages count as burnable is decided there, not
     * here.
     */
    private void deleteBurnGroupMessages() {
        DbController.getInstance().deleteBurnGroupMessages(MessageActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MessageActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stores the open chat's account key in preferences while the screen is visible. onStop
        // writes 0 back, so the value is non-zero only between onStart and onStop.
        UserPreference.getInstance(MessageActivity.this).setIntField("pkChatAccount", contact.getPkAccount());
        // Registered here and unregistered in onStop, so refresh broadcasts are handled only while
        // the screen is visible.
        registerReceiver();
        Log.d("MessageActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserPreference.getInstance(MessageActivity.this).setIntField("pkChatAccount", 0);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // currently registered. The catch keeps onStop from crashing in that case.
            if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d("MessageActivity", "onStop");
    }

    @Override
    void inItUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle("");
        }
        if (toolbar != null) {
            toolbarProfileIcon = toolbar.findViewById(R.id.toolbar_profile_image);
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarLastSeenTime = toolbar.findViewById(R.id.toolbar_subtitle);
            toolbarMidView = toolbar.findViewById(R.id.toolbar_mid_view);
            ivMenu = toolbar.findViewById(R.id.iv_menu);
            ivMenu.setOnClickListener(this);
        }
        imgButtonSend = (ImageView) findViewById(R.id.imgbtn_send);
        tvAlertText = (TextView) findViewById(R.id.tvAlertText);
        messageLayout = (CardView) findViewById(R.id.messageLayout);
        editMessage = (MyEditText) findViewById(R.id.edit_message);
        mRvMessageList = (RecyclerView) findViewById(R.id.rv_message_list);
        attachment = (ImageView) findViewById(R.id.attachment_image);
        forward = (ImageView) findViewById(R.id.forward);
        img_smile = (ImageView) findViewById(R.id.img_smile);
        horizontal_scroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        view2 = (View) findViewById(R.id.view2);
        // Asks for storage write access at startup without opening any picker (false). The later
        // file-attachment path asks again with true.
        checkExternalStoragePermission(false);
    }

    /**
     * Requests storage write access and optionally opens the file picker. On API 23 and up, if
     * access is missing, it stores b in pendingFileOpen and requests with code 2002, so
     * onRequestPermissionsResult can open the picker later. If access is already granted, or on
     * older versions, the picker opens immediately when b is true.
     */
    private void checkExternalStoragePermission(boolean b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pendingFileOpen = b;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2002);
            } else {
                if (b) {
                    DialogUtils.startFileActivity(this);
                }
            }
        } else {
            if (b) {
                DialogUtils.startFileActivity(this);
            }
        }
    }

    @Override
    void setListener() {
        toolbarMidView.setOnClickListener(this);
        imgButtonSend.setOnClickListener(this);
        attachment.setOnClickListener(this);
        forward.setOnClickListener(this);
        img_smile.setOnClickListener(this);
        // Keeps the send button's icon in step with the text: any non-blank text shows the send
        // icon, blank or whitespace-only text shows the audio icon. onClick uses
        // isEmpty(editMessage) on the same button to choose between sending text and recording
        // audio.
        editMessage.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    imgButtonSend.setImageResource(R.drawable.ic_send);
                } else {
                    imgButtonSend.setImageResource(R.drawable.chat121_ic_audio);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // When the list's bottom edge moves up (for example when the soft keyboard opens), it
        // re-pins the list to the newest message, but only if the user was already at the bottom
        // or nothing is laid out yet. Example: with 30 messages and lastVisiblePosition 29, 29 + 1
        // == 30, so it scrolls to position 29. With lastVisiblePosition 10 the scroll position is
        // left alone.
        mRvMessageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    // Deferred by 20 ms so the check and scroll run after the resized layout
                    // instead of during the layout callback.
                    mRvMessageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean scrollList = false;
                            if (lastVisiblePosition + 1 == messageArray.size() || layoutManager.findLastVisibleItemPosition() == -1) {
                                scrollList = true;
                            }
                            Syso.print("$$$$$$$$$ last item  2 : :mine" + lastVisiblePosition + ", last item now" + layoutManager.findLastVisibleItemPosition() + ", message size : " + messageArray.size() + ", scrollList:" + scrollList);
                            if (scrollList) {
                                mRvMessageList.scrollToPosition(messageArray.size() - 1);
                            }
                        }
                    }, 20);
                }
            }
        });
        // Loads older history when the user reaches the top. Every scroll state change records the
        // last visible position. When the first item (position 0) is visible, no load is running
        // and more pages may exist, it advances currentPage and starts a GetMessageFromDb with an
        // empty list, so no pending messages are appended.
        mRvMessageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                Syso.print("AAAAAAAAAAAAAAAAAAAA  first item : " + layoutManager.findFirstVisibleItemPosition());
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (!isLoading) {
                        if (isLoadMore) {
                            currentPage++;
                            isLoading = true;
                            new GetMessageFromDb(new ArrayList<>()).execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the stored contact by account key. It first tries the given group flag, and if that
     * finds nothing or a row with a different key, it retries with the opposite flag and returns
     * that second result, which may be null.
     */
    public Contact getParticularContact(int pkAccount, boolean isGroup) {
        Contact contact = DbController.getInstance().getPartcular(this, String.valueOf(pkAccount), isGroup);
        if (contact != null && contact.getPkAccount() == pkAccount) {
            return contact;
        } else {
            contact = DbController.getInstance().getPartcular(this, String.valueOf(pkAccount), !isGroup);
        }
        return contact;
    }

    @Override
    void setData() {
        try {
            Bundle data = intent1.getExtras();
            if (data != null) {
                // The intent's contact is only the starting point. A database copy with a positive
                // account key replaces it below, so the toolbar shows the stored name and image.
                contact = data.getParcelable(EXTRA_USER_DATA);
                callingRole = contact.getCallingRole();
                autoBurn = contact.getAutoBurn();
                System.out.print(">>>>>AutoBurn feature:" + autoBurn);
                if (contact != null) {
                    contact_data = getParticularContact(contact.getPkAccount(), contact.getIsGroup());
                    if (contact_data != null && contact_data.getPkAccount() > 0) {
                        contact = contact_data;
                    }
                    if (contact != null) {
                        Utils.showCircularImage(this, contact.getImageURL(), toolbarProfileIcon, contact.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile);
                        toolbarTitle.setText(contact.getName());
                    }
                }
            }
            // Cancels the system notification for this chat. Notifications are posted with the
            // contact's account key as their id.
            clearNotification();
            // The adapter gets messageArray itself plus the contact's account key, so all later
            // list changes go through that shared list.
            mMessageAdapter = new MessageAdapter(this, messageArray, contact.getPkAccount());
            layoutManager = new LinearLayoutManager(this);
            mRvMessageList.setLayoutManager(layoutManager);
            mRvMessageList.setAdapter(mMessageAdapter);
            horizontal_scroll.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            // Marks this chat's messages as read in the background. onDestroy runs the same task
            // again to cover messages that arrived while the screen was open.
            new UpdateReadCount().execute();
            // Ordinary groups get the member strip. GetGroupUserOfGroupFromDb fetches the member
            // string, stores it on contact and chains to GetGroupUserFromDb, which calls
            // showGroupUserNew. Agency groups and one-to-one chats skip it.
            if (contact != null) if (contact.getIsGroup() && !contact.getIsAgencyGroup()) {
                new GetGroupUserOfGroupFromDb().execute();
            }
            // One-way contacts cannot be written to: the composer and attachment button are hidden
            // and the alert text is shown. handleBlockUnblockUi applies the same pattern for
            // blocked users.
            if (contact != null && contact.isOneWay()) {
                tvAlertText.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                attachment.setVisibility(View.GONE);
            } else {
                tvAlertText.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                attachment.setVisibility(View.VISIBLE);
            }
            // Forwarded messages from the extras are rewritten as this user's own outgoing
            // messages to the current contact, stamped "Now" with long-click cleared, so they
            // appear at the bottom after the page 0 load.
            message = (ArrayList<Message>) data.getSerializable(EXTRA_MESSAGE_DATA);
            if (message != null) {
                for (int i = 0; i < message.size(); i++) {
                    message.get(i).setLongClicked(false);
                    message.get(i).setTimeStamp("Now");
                    message.get(i).setSenderPkAccount(UserPreference.getInstance(this).getPkAccount());
                    message.get(i).setReceiverPkAccount(contact.getPkAccount());
                    message.get(i).setSenderImage(UserPreference.getInstance(this).getStringField("profileImage"));
                    message.get(i).setOwnMessage(true);
                    message.get(i).setSenderName(UserPreference.getInstance(this).getStringField("name"));
                    // Media messages also have their URL updated through Utils.updateUrlNow, the
                    // same step sendMessageToServer applies to newly uploaded media.
                    if (Utils.isMediaMessage(message.get(i))) {
                        Utils.updateUrlNow(message.get(i));
                    }
                }
            }
            // Loads page 0 from the database and appends the rewritten forwarded messages after
            // it. checkNetAndCallGetMessageApi then fetches newer messages from the server, which
            // arrive later through saveLocal and refreshList.
            new GetMessageFromDb(message).execute();
            checkNetAndCallGetMessageApi();
            if (contact != null) {
                if (contact.getIsGroup()) {
                    toolbarLastSeenTime.setVisibility(View.GONE);
                } else {
                    // Only one-to-one chats show a last-seen line. It is filled from the profile
                    // call, and the 40-second handler refreshes it. Groups hide the line.
                    getUserProfile(contact.getPkAccountString());
                }
            }
            if (message == null || message.get(0) == null || message.size() <= 0) {
                message = new ArrayList<Message>();
            }
        } catch (Exception e) {
            Syso.print("NULL POINTER Message" + e.getMessage());
        }
    }

    /**
     * Uses the contact's account key as the notification id. A missing contact or service is
     * caught and printed, so setData carries on.
     */
    private void clearNotification() {
        try {
            int notificationId = contact.getPkAccount();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forces icons to show in a PopupMenu through reflection. It scans the menu's declared fields
     * for one named mPopup, reads it, and calls setForceShowIcon(true) on that object by its
     * runtime class. Any Throwable, such as a missing field or method, is printed and the menu is
     * left unchanged.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the toolbar's overflow menu. Items are hidden step by step by contact type,
     * agency status, burn setting, group size, one-way flag, block state and calling role. A later
     * rule can only hide more, never show again, except the leave-group item, which the group
     * branch sets visible.
     */
    private void openpopupMenuCustom(final View view) {
        PopupMenu popup = new PopupMenu(MessageActivity.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_personal_chat, popup.getMenu());
        // Groups lose block, favourite, add-member and both call items. Leave-group is shown and
        // delete-group hidden whether or not the current user is the admin.
        if (contact.getIsGroup()) {
            popup.getMenu().findItem(R.id.menu_block).setVisible(false);
            popup.getMenu().findItem(R.id.menu_favorite).setVisible(false);
            popup.getMenu().findItem(R.id.menu_add_member).setVisible(false);
            if (!TextUtils.isEmpty(contact.getAdminPkAccount()) && contact.getAdminPkAccount().equals(UserPreference.getInstance(this).getPkAccountString())) {
                popup.getMenu().findItem(R.id.menu_leave_group).setVisible(true);
                popup.getMenu().findItem(R.id.menu_delete_group).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.menu_leave_group).setVisible(true);
                popup.getMenu().findItem(R.id.menu_delete_group).setVisible(false);
            }
            popup.getMenu().findItem(R.id.menu_call).setVisible(false);
            popup.getMenu().findItem(R.id.menu_video_call).setVisible(false);
        } else {
            // For one-to-one chats the block item is kept in menuBlock so handleBlockUnblockUi can
            // set its title to block or unblock from the current state.
            menuBlock = popup.getMenu().findItem(R.id.menu_block);
            popup.getMenu().findItem(R.id.menu_leave_group).setVisible(false);
            popup.getMenu().findItem(R.id.menu_add_member).setVisible(false);
            popup.getMenu().findItem(R.id.menu_delete_group).setVisible(false);
            popup.getMenu().findItem(R.id.menu_favorite).setVisible(false);
            handleBlockUnblockUi();
        }
        if (contact.getIsAgencyGroup()) {
            popup.getMenu().findItem(R.id.menu_view_profile).setVisible(false);
            popup.getMenu().findItem(R.id.menu_burn).setVisible(false);
        }
        // A DISABLE_BURN preference of 1, saved from server responses, hides the burn action for
        // every chat type.
        if (UserPreference.getInstance(this).getDisableBurn() == 1) {
            popup.getMenu().findItem(R.id.menu_burn).setVisible(false);
        }
        // Audio call stays visible only if the member count is within MAX_AUDIO_GROUP_MEMBERS, the
        // contact is not one-way, and the block flag is not "Y" (compared ignoring case). The
        // video block below applies the same chain with MAX_VIDEO_GROUP_MEMBERS.
        if (Utils.getGroupUserCount(contact.getGroupUsers()) > Constants.CallUtils.MAX_AUDIO_GROUP_MEMBERS) {
            popup.getMenu().findItem(R.id.menu_call).setVisible(false);
        } else if (contact.isOneWay()) {
            popup.getMenu().findItem(R.id.menu_call).setVisible(false);
        } else if (contact.getIsBlocked().equalsIgnoreCase("Y")) {
            popup.getMenu().findItem(R.id.menu_call).setVisible(false);
        }
        if (Utils.getGroupUserCount(contact.getGroupUsers()) > Constants.CallUtils.MAX_VIDEO_GROUP_MEMBERS) {
            popup.getMenu().findItem(R.id.menu_video_call).setVisible(false);
        } else if (contact.isOneWay()) {
            popup.getMenu().findItem(R.id.menu_video_call).setVisible(false);
        } else if (contact.getIsBlocked().equalsIgnoreCase("Y")) {
            popup.getMenu().findItem(R.id.menu_video_call).setVisible(false);
        }
        if (callingRole == 0) {
            popup.getMenu().findItem(R.id.menu_call).setVisible(false);
            popup.getMenu().findItem(R.id.menu_video_call).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_view_profile:
                        if (contact.getIsGroup()) {
                            // Request code 113 brings the profile screen's result back to
                            // onActivityResult, which updates the toolbar and stored group with a
                            // changed name or image.
                            startActivityForResult(GroupProfileActivity.getStartIntent(MessageActivity.this, contact), 113);
                        } else {
                            startActivityForResult(MemberProfileActivity.getStartIntent(MessageActivity.this, contact.getPkAccount()), 113);
                        }
                        break;
                    case R.id.menu_block:
                        showBlockConfirmationDialog();
                        break;
                    case R.id.menu_leave_group:
                        if (!TextUtils.isEmpty(contact.getPkAccountString())) {
                            if (checkInternet()) {
                                showAlertForleaveGroup(contact.getPkAccountString());
                            }
                        }
                        break;
                    case R.id.menu_call:
                        // The last argument picks the call kind: 0 here for audio and 2 for video,
                        // the same values the call buttons in onClick pass to CallActivity.
                        Utils.goToCallerScreen(MessageActivity.this, contact, 0);
                        break;
                    case R.id.menu_video_call:
                        Utils.goToCallerScreen(MessageActivity.this, contact, 2);
                        break;
                    case R.id.menu_add_member:
                        Utils.showUnderDevelopmentAlert(MessageActivity.this);
                        break;
                    case R.id.menu_delete_group:
                        if (!TextUtils.isEmpty(contact.getPkAccountString())) {
                            if (checkInternet()) {
                                callLeaveGroupAPICall(contact.getPkAccountString(), false);
                            }
                        }
                        break;
                    case R.id.menu_burn:
                        // Burning the whole chat needs confirmation. On yes it hides the keyboard,
                        // resets paging to page 0 and calls burnMessage with null ids. If the
                        // server accepts, DeleteMessages removes the local rows and finishes the
                        // activity.
                        new AlertDialog.Builder(MessageActivity.this).setTitle(getString(R.string.title_alert)).setMessage(getString(R.string.title_you_want_to_burn)).setCancelable(true).setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.hidKeyBoard(MessageActivity.this);
                                currentPage = 0;
                                burnMessage(null);
                            }
                        }).setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create().show();
                        break;
                }
                // Returning false leaves further handling of the click to the menu framework.
                return false;
            }
        });
        // The menu is displayed through a MenuPopupHelper built on the popup's own menu, with
        // icons forced on, instead of through popup.show().
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.hideSoftKeyBoard(this);
                onBackPressed();
                break;
            case R.id.menu_view_profile:
                if (contact.getIsGroup()) {
                    startActivityForResult(GroupProfileActivity.getStartIntent(this, contact), 113);
                } else {
                    startActivityForResult(MemberProfileActivity.getStartIntent(this, contact.getPkAccount()), 113);
                }
                break;
            case R.id.menu_favorite:
                Utils.showUnderDevelopmentAlert(MessageActivity.this);
                break;
            case R.id.menu_call:
                Utils.showUnderDevelopmentAlert(MessageActivity.this);
                break;
            case R.id.menu_video_call:
                Utils.showUnderDevelopmentAlert(MessageActivity.this);
                break;
            case R.id.menu_add_member:
                Utils.showUnderDevelopmentAlert(MessageActivity.this);
                break;
            case R.id.menu_block:
                showBlockConfirmationDialog();
                break;
            case R.id.menu_leave_group:
                if (!TextUtils.isEmpty(contact.getPkAccountString())) {
                    if (checkInternet()) {
                        showAlertForleaveGroup(contact.getPkAccountString());
                    }
                }
                break;
            case R.id.menu_delete_group:
                if (!TextUtils.isEmpty(contact.getPkAccountString())) {
                    if (checkInternet()) {
                        callLeaveGroupAPICall(contact.getPkAccountString(), false);
                    }
                }
                break;
            case R.id.menu_burn:
                new AlertDialog.Builder(MessageActivity.this).setTitle(getString(R.string.title_alert)).setMessage(getString(R.string.title_you_want_to_burn)).setCancelable(true).setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utils.hidKeyBoard(MessageActivity.this);
                        currentPage = 0;
                        burnMessage(null);
                    }
                }).setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        switch (view.getId()) {
            case R.id.toolbar_mid_view:
                if (contact.getIsAgencyGroup()) {
                    startActivity(GroupProfileActivity.getStartIntent(MessageActivity.this, contact));
                } else if (contact.getIsGroup()) {
                    startActivity(ParticipantActivity.getStartIntent(MessageActivity.this, contact));
                } else {
                    startActivity(MemberProfileActivity.getStartIntent(MessageActivity.this, contact.getPkAccount()));
                }
                break;
            case R.id.imgbtn_send:
                // The send button does two jobs. Non-empty text is encrypted and sent as a text
                // message (media type 0). Empty text starts the audio recording permission flow
                // instead. Both need a connection.
                if (!isEmpty(editMessage)) {
                    if (checkInternet()) {
                        sendChatMessage(null, 0, "", getText(editMessage, false));
                    }
                } else {
                    if (checkInternet()) {
                        checkPermissionForAudioRecording();
                    }
                }
                break;
            case R.id.attachment_image:
                // A fresh attachment dialog is created for each tap. Its option ids (camera,
                // gallery, video, files, audio) come back to this same onClick.
                mDialog = new AttachmentDialog(this, MessageActivity.this);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialog.show();
                break;
            case R.id.forward:
                if (checkInternet()) {
                    // Opens the forward screen with the current single selection and its id. The
                    // forward button is only visible after onMessageSelected.
                    startActivity(MessageForwardActivity.getStartIntent(this, messageToForward, message_ids));
                }
                break;
            case R.id.img_smile:
                Utils.showUnderDevelopmentAlert(MessageActivity.this);
                break;
            case R.id.iv_menu:
                openpopupMenuCustom(view);
                break;
            case R.id.tv_dialog_camera:
                if (checkInternet()) {
                    checkPermissionForCameraImage();
                }
                break;
            case R.id.tv_dialog_gallery:
                if (checkInternet()) {
                    checkPermissionForGallery();
                }
                break;
            case R.id.tv_dialog_video:
                if (checkInternet()) {
                    checkPermissionForVideo();
                }
                break;
            case R.id.tv_dialog_files:
                if (checkInternet()) {
                    checkExternalStoragePermission(true);
                }
                break;
            case R.id.tv_dialog_audio:
                if (checkInternet()) {
                    checkPermissionForAudioFetching();
                }
                break;
            case R.id.tv_dialog_send:
                if (checkInternet()) {
                    // Sends the file the recording dialog last wrote, as media type 3 (audio),
                    // without the 3 MB check that picked audio files go through.
                    uploadFile(AudioUtils.getLastAudioOutputFile(), 3);
                }
                break;
            case R.id.iv_call:
                // Groups above the audio member limit go straight to an audio call. Otherwise a
                // CallDialog lets the user choose between audio and video.
                if (Utils.getGroupUserCount(contact.getGroupUsers()) > Constants.CallUtils.MAX_AUDIO_GROUP_MEMBERS) {
                    ArrayList<Contact> callusers = new ArrayList<>();
                    callusers.add(contact);
                    startActivity(CallActivity.getStartCallerIntent(MessageActivity.this, 0, callusers));
                } else {
                    mDialog = new CallDialog(this, MessageActivity.this, contact);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mDialog.show();
                }
                break;
            case R.id.ll_audio_call:
                // Starts an audio call (kind 0) with this contact as the only entry in the list.
                ArrayList<Contact> callusers = new ArrayList<>();
                callusers.add(contact);
                startActivity(CallActivity.getStartCallerIntent(MessageActivity.this, 0, callusers));
                break;
            case R.id.ll_video_call:
                // Starts a video call (kind 2) with this contact as the only entry in the list.
                ArrayList<Contact> videoCallUsers = new ArrayList<>();
                videoCallUsers.add(contact);
                startActivity(CallActivity.getStartCallerIntent(MessageActivity.this, 2, videoCallUsers));
                break;
        }
    }

    /**
     * Picking an existing audio file needs only read access. The request uses code 102, which
     * onRequestPermissionsResult maps back to selectAudio.
     */
    private void checkPermissionForAudioFetching() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            } else {
                selectAudio();
            }
        } else {
            selectAudio();
        }
    }

    /**
     * Uses AudioListActivity's selectAudio with this activity as context. The chosen path comes
     * back through DataCallBack and goes to checkVideoSize as media type 3, so files over 3 MB are
     * rejected before upload.
     */
    private void selectAudio() {
        new AudioListActivity().selectAudio(this, new DataCallBack() {
            @Override
            public void data(String s) {
                checkVideoSize(new File(s), null, 3);
            }
        });
    }

    /**
     * Gallery picking needs write access on API 23 and up. A grant under code 101 reopens the
     * gallery from onRequestPermissionsResult.
     */
    private void checkPermissionForGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                DialogUtils.startGalleryActivity(this);
            }
        } else {
            DialogUtils.startGalleryActivity(this);
        }
    }

    /**
     * Camera capture needs both CAMERA and storage write access. If either is missing, both are
     * requested together under code 100, and the result handler needs both grants.
     */
    private void checkPermissionForCameraImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                DialogUtils.startCameraActivity(this);
            }
        } else {
            DialogUtils.startCameraActivity(this);
        }
    }

    /**
     * Recording audio needs storage write access and RECORD_AUDIO. Both are requested under code
     * 2000, and the recording dialog opens only when both are granted.
     */
    private void checkPermissionForAudioRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 2000);
            } else {
                showAudioDialog();
            }
        } else {
            showAudioDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Syso.print(" grantResults  " + grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startCameraActivity(this);
                } else {
                    AlertUtils.showToast(this, R.string.alert_permission_open_camera);
                }
                break;
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startGalleryActivity(this);
                } else {
                    AlertUtils.showToast(this, R.string.alert_permission_open_gallery);
                }
                break;
            case 2001:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    recordVideo();
                } else {
                    AlertUtils.showToast(this, R.string.alert_permission_record_video);
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectAudio();
                } else {
                    AlertUtils.showToast(this, R.string.alert_permission_open_audio);
                }
                break;
            case 2000:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showAudioDialog();
                } else {
                    AlertUtils.showToast(this, R.string.alert_permission_record_audio);
                }
                break;
            case 2002:
                // Opens the file picker only if the user's own tap asked for it (pendingFileOpen),
                // then always clears the flag, so the silent startup request never opens a picker.
                if (pendingFileOpen && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.startFileActivity(this);
                }
                pendingFileOpen = false;
                break;
        }
    }

    /**
     * The recording dialog receives this activity. Its send button (tv_dialog_send) leads to
     * onClick, which uploads AudioUtils' last output file.
     */
    public void showAudioDialog() {
        mDialog = new DialogRecordAudio(this, MessageActivity.this);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Picks the payload for a chat message. With a server media URL the encrypted body is empty.
     * For text, the message is passed through AesUtils.encrypt with the contact's account string
     * as second argument, which matches GetMessageFromDb decrypting with the receiver's account
     * string.
     */
    private void sendChatMessage(String imgUrl, int type, String localUrl, String message) {
        if (imgUrl != null) {
            sendMessageToServer(imgUrl, type, localUrl, "");
        } else {
            String encryptedMsg = AesUtils.encrypt(message, contact.getPkAccountString());
            sendMessageToServer(imgUrl, type, localUrl, encryptedMsg);
        }
    }

    /**
     * Builds an outgoing Message from the signed-in user's preferences. The plain text is taken
     * from the edit box for local display, and the encrypted body goes to the server. Media
     * messages also carry the server URL, media type and local path, and their URL is updated at
     * once. Only text sends clear the edit box.
     */
    private void sendMessageToServer(String imgUrl, int type, String localUrl, String message) {
        Message msg = new Message();
        msg.setSenderPkAccount(UserPreference.getInstance(this).getPkAccount());
        msg.setReceiverPkAccount(contact.getPkAccount());
        msg.setMessageEncrypted(message);
        msg.setSenderImage(UserPreference.getInstance(this).getStringField("profileImage"));
        msg.setOwnMessage(true);
        msg.setSenderName(UserPreference.getInstance(this).getStringField("name"));
        msg.setTimeStamp("Now");
        msg.setMessage(getText(editMessage, false));
        if (imgUrl != null) {
            msg.setMediaURL(imgUrl);
            msg.setMediaType(type);
            msg.setMediaUrlLocal(localUrl);
            Utils.updateUrlNow(msg);
        } else {
            editMessage.setText("");
        }
        // With no signed-in account (key 0 or below) nothing is shown or sent, only a toast.
        // Otherwise the message is added to the list right away through the one-element holder,
        // the list scrolls to it, and the network send starts.
        if (UserPreference.getInstance(MessageActivity.this).getPkAccount() > 0) {
            if (this.message != null) {
                this.message.clear();
                this.message.add(msg);
                messageArray.addAll(this.message);
                mMessageAdapter.notifyDataSetChanged();
                mRvMessageList.scrollToPosition(messageArray.size() - 1);
            }
            sendMessage(msg);
        } else {
            AlertUtils.showToast(this, R.string.alert_not_logged_in);
        }
    }

    /**
     * Formats the current time from Calendar.HOUR (12-hour clock, 0 to 11) with no zero padding.
     * For example, 3:05:09 PM becomes "3:5:9".
     */
    public String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        int hours = cal.get(Calendar.HOUR);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        return hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Fetches messages newer than the last timestamp stored in the local database. Results are
     * saved through saveLocal, which leads to refreshList reloading the screen. Errors are
     * reported as toasts, and a failure to build the request is only printed.
     */
    private void callGetMessageApi() {
        try {
            final GetRecentMessageApiCall recentMessagesApiCall = new GetRecentMessageApiCall(this, UserPreference.getInstance(this).getPkAccountString(), DbController.getInstance().getLastTimeStamp(MessageActivity.this), "1");
            HttpRequestHandler.getInstance(this).executeRequest(recentMessagesApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    if (e == null) {
                        final ServerResponseList result = (ServerResponseList) recentMessagesApiCall.getResult();
                        if (result != null) {
                            // The private-group setting is saved from every non-null response,
                            // before the code is checked. A null result shows an invalid-response
                            // toast and stops.
                            UserPreference.getInstance(MessageActivity.this).saveDisablePrivateGroup(result.getDisablePrivateGroup());
                        } else {
                            AlertUtils.showToast(MessageActivity.this, getString(R.string.alert_invalid_response));
                            return;
                        }
                        // Code 2040 stores the DISABLE_BURN flag, refreshes the options menu and
                        // saves the returned chat lists. Code 2041 only logs. Any other code shows
                        // the server's message, or a generic one when it is empty.
                        switch (result.getCode()) {
                            case 2040:
                                ArrayList<MessageList> chatList = result.getData();
                                Syso.print("------------- chat list>>>" + chatList);
                                if (result != null) {
                                    UserPreference.getInstance(getApplicationContext()).setIntField("DISABLE_BURN", result.getDisableBurn());
                                    invalidateOptionsMenu();
                                }
                                saveLocal(chatList);
                                break;
                            case 2041:
                                Syso.print("------------- No Recent Messages>>>3");
                                break;
                            default:
                                Syso.print("------------- No Recent Messages>>>4");
                                AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                                break;
                        }
                    } else if (e instanceof APIException) {
                        AlertUtils.showToast(MessageActivity.this, ((APIException) e).getMessage());
                    } else {
                        AlertUtils.showToast(MessageActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one message to the server. On code 2036 the returned MessageList is wrapped in a
     * one-element list and saved, DISABLE_BURN is updated, and the first returned message's
     * timestamp is kept in TIME_STAMP_MESSAGE. Code 2037 is only logged. Other codes and network
     * errors show a toast.
     */
    private void sendMessage(final Message msg) {
        try {
            final SendMessageApiCall sendMessageApiCall = new SendMessageApiCall(msg);
            HttpRequestHandler.getInstance(this).executeRequest(sendMessageApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    if (e == null) {
                        final ServerResponse<MessageList> result = (ServerResponse<MessageList>) sendMessageApiCall.getResult();
                        switch (result.getCode()) {
                            case 2036:
                                MessageList messageList = result.getData();
                                ArrayList<MessageList> mList = new ArrayList<MessageList>();
                                mList.add(messageList);
                                saveLocal(mList);
                                if (result != null) {
                                    UserPreference.getInstance(getApplicationContext()).setIntField("DISABLE_BURN", result.getDisableBurn());
                                    invalidateOptionsMenu();
                                }
                                UserPreference.getInstance(MessageActivity.this).setStringField("TIME_STAMP_MESSAGE", messageList.getMessages().get(0).getTimeStamp());
                                break;
                            case 2037:
                                Syso.print("------------- message not sent, user is blocked");
                                break;
                            default:
                                AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                                break;
                        }
                    } else {
                        AlertUtils.showToast(MessageActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves server results off the main thread. Before saving, it sets this activity as
     * DbController's iRefreshMessageList, so the controller can call refreshList when the rows are
     * stored. onDestroy sets that field back to null.
     */
    private void saveLocal(final ArrayList<MessageList> userList) {
        if (userList != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DbController dbController = DbController.getInstance();
                    dbController.iRefreshMessageList = MessageActivity.this;
                    Syso.print("--------------- saveMessages in message activity:" + userList.size() + ", isRead " + true);
                    dbController.saveMessages(MessageActivity.this, userList, true, true);
                }
            });
            thread.start();
        }
    }

    @Override
    public void refreshList() {
        try {
            boolean hasNewer = DbController.getInstance().checkLatesttimestamp(this, contact.getPkAccount(), contact.getIsGroup(), 0, messageArray.get(messageArray.size() - 1).getTimeStamp());
            if (hasNewer) {
                currentPage = 0;
                new GetMessageFromDb(new ArrayList<Message>()).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentPage = 0;
            new GetMessageFromDb(new ArrayList<Message>()).execute();
        }
    }

    @Override
    public void closeGroupScreen() {
        Intent intent = new Intent("ACTION_REFRESH_GROUP_LIST");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onMessageSelected(Message message) {
        messageToForward.clear();
        message_ids.clear();
        messageToForward.add(message);
        message_ids.add(message.getMessageId());
        forward.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the group member strip in code. Each member gets a vertical column with a 120x120
     * circular avatar over the trimmed name, with 20/30 side margins, tagged with its Contact so a
     * tap opens that member's profile.
     */
    public void showGroupUser(ArrayList<Contact> userList) {
        horizontal_scroll.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        LinearLayout linearImageContainer = (LinearLayout) findViewById(R.id.linear_image_container);
        for (int i = 0; i < userList.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(buttonLayoutParams);
            buttonLayoutParams.setMargins(20, 0, 30, 0);
            linearLayout.setGravity(Gravity.CENTER);
            ImageView imageButton = new ImageView(this);
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            TextView textButton = new TextView(this);
            textButton.setText(userList.get(i).getName().trim());
            textButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textButton.setGravity(Gravity.CENTER);
            linearLayout.addView(imageButton);
            linearLayout.addView(textButton);
            Utils.showCircularImage(MessageActivity.this, userList.get(i).getImageURL(), imageButton);
            linearLayout.setTag(userList.get(i));
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact contact = (Contact) v.getTag();
                    startActivity(MemberProfileActivity.getStartIntent(MessageActivity.this, contact.getPkAccount()));
                }
            });
            linearImageContainer.addView(linearLayout);
        }
    }

    /**
     * Builds the member strip from the user_layout resource: trimmed name, circular image and a
     * status view coloured by Utils.setSecuredContactsStatus. Each entry is tagged with its
     * Contact for the profile click. The container is kept in a field so onNewIntent can empty it.
     */
    public void showGroupUserNew(ArrayList<Contact> userList) {
        horizontal_scroll.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        linearImageContainer = (LinearLayout) findViewById(R.id.linear_image_container);
        for (int i = 0; i < userList.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.user_layout, null);
            TextView tvUserName = (TextView) linearLayout.findViewById(R.id.tv_name);
            tvUserName.setText(userList.get(i).getName().trim());
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.leftImageView);
            View view = (View) linearLayout.findViewById(R.id.view_status);
            Utils.setSecuredContactsStatus(this, view, userList.get(i).getStatus());
            Utils.showCircularImage(MessageActivity.this, userList.get(i).getImageURL(), imageView);
            linearLayout.setTag(userList.get(i));
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact contact = (Contact) v.getTag();
                    startActivity(MemberProfileActivity.getStartIntent(MessageActivity.this, contact.getPkAccount()));
                }
            });
            linearImageContainer.addView(linearLayout);
        }
    }

    @Override
    public void onBackPressed() {
        if (forward != null && forward.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < messageToForward.size(); i++) {
                messageToForward.get(i).setLongClicked(false);
            }
            mMessageAdapter.setLongClicked(false);
            mMessageAdapter.notifyDataSetChanged();
            if (forward != null) forward.setVisibility(View.GONE);
        } else {
            if (this.isTaskRoot()) {
                this.startActivity(HomeActivity.getStartIntent(this, null));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        DbController.getInstance().iRefreshMessageList = null;
        new UpdateReadCount().execute();
        if (mMessageAdapter != null && mMessageAdapter.audioPlayer != null) {
            mMessageAdapter.audioPlayer.stopPlayer();
        }
        stopHandler();
        stopBurnHandler();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Syso.print(">>> in onActivityResult of MessageActivity");
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImageUri = null;
        Uri selectedVideoUri = null;
        Uri selectedAudioUri = null;
        Uri selectedFileUri = null;
        String filePath = null;
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The camera output file is media-scanned first. The upload starts from the
                    // scan callback, on the UI thread, with the path the scanner reports.
                    MediaScannerConnection.scanFile(this, new String[]{Uri.parse("file:" + ImageUtils.getLastCameraOutputFile().getAbsolutePath()).getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadFile(path, 1);
                                }
                            });
                        }
                    });
                }
                break;
            case 113:
                if (resultCode == RESULT_OK) {
                    String image = "";
                    String name = "";
                    if (data != null) {
                        if (data.hasExtra("image")) {
                            image = data.getStringExtra("image");
                            Utils.showCircularImage(MessageActivity.this, image, toolbarProfileIcon, contact.getIsGroup() ? R.drawable.group_profile_icon : R.drawable.profile);
                        }
                        if (data.hasExtra("name")) {
                            name = data.getStringExtra("name");
                            toolbarTitle.setText(name);
                        }
                        // Saves the edited group image and name to the database. Whichever extra
                        // was absent is passed as an empty string.
                        DbController.getInstance().updateGroupImageAndName(MessageActivity.this, contact.getPkAccount(), image, name);
                    }
                }
                break;
            case 114:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String filepath = null;
                    try {
                        filepath = data.getData().getPath();
                        Syso.print("uri for real path " + uri.getPath() + ", file path : " + filepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedImageUri = data.getData();
                        if (selectedImageUri != null) {
                            try {
                                filePath = Utils.getRealPathFromURI(selectedImageUri, this);
                                if (filePath != null) {
                                    uploadFile(filePath, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 107:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedVideoUri = data.getData();
                        if (selectedVideoUri != null) {
                            Syso.print(">>>> videoUri " + selectedVideoUri.getPath());
                            try {
                                filePath = Utils.getRealPathFromURI(selectedVideoUri, this);
                                checkVideoSize(new File(filePath), selectedVideoUri.getPath(), 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 105:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedFileUri = data.getData();
                        if (selectedFileUri != null) {
                            try {
                                // Only the URI's path is used. getFilePathFromUri turns it into a
                                // file on primary external storage, or returns null, which shows
                                // the no-file toast.
                                filePath = getFilePathFromUri(data.getData().getPath());
                                Syso.print("uri for real path " + selectedFileUri.getPath() + ", file path : " + filePath);
                                if (filePath != null) {
                                    uploadFile(filePath, 6);
                                } else {
                                    AlertUtils.showToast(MessageActivity.this, getString(R.string.no_file_found));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 106:
                Syso.print(">>>>>>> REQUEST_CODE_LOAD_VIDEO_CAMERA ");
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedVideoUri = data.getData();
                        if (selectedVideoUri != null) {
                            VideoUtils.getLastVideoUri();
                            // The captured video's real path comes from the returned URI.
                            // VideoUtils.getLastVideoUri is called, but its result is not used for
                            // the upload.
                            File file = new File(Utils.getRealPathFromURI(selectedVideoUri, this));
                            String videoPath = file.getAbsolutePath();
                            Syso.print(">>>uri for real path " + selectedVideoUri.getPath() + ", file path : " + videoPath);
                            uploadFile(videoPath, 2);
                        }
                    }
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedAudioUri = data.getData();
                        if (selectedAudioUri != null) {
                            Syso.print(">>>> audio uri " + selectedAudioUri.getPath());
                            try {
                                filePath = Utils.getRealPathFromURINew(selectedAudioUri, this);
                                checkVideoSize(new File(filePath), selectedAudioUri.getPath(), 3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    // Resolves the part of the path after ':' against external storage, for the primary volume only.
    private String getFilePathFromUri(String path) {
        File externalStorage = Environment.getExternalStorageDirectory();
        // Example: "/document/primary:Download/a.pdf" splits into "/document/primary" and
        // "Download/a.pdf". The first part ends with "primary", so the result is the external
        // storage directory plus "/Download/a.pdf". A path with no colon, or with a first part
        // that does not end in "primary", gives null.
        if (!path.split(":")[0].endsWith("primary")) {
            return null;
        }
        if (!TextUtils.isEmpty(getRequiredPathFromUri(path))) {
            String fullPath = externalStorage.getAbsolutePath() + File.separator + getRequiredPathFromUri(path);
            return fullPath;
        }
        return null;
    }

    /**
     * Returns only the text between the first and second colon. "a:b:c" gives "b", and a path with
     * no colon gives null, which getFilePathFromUri treats as no file.
     */
    private String getRequiredPathFromUri(String path) {
        String[] array = path.split(":");
        if (array != null && array.length > 1) {
            return array[1];
        } else {
            return null;
        }
    }

    /**
     * Uploads a local file, sending the user's account key as a form field, under the "FILE" field
     * with the given media type. Callers pass 1 for images, 2 for videos, 3 for audio and 6 for
     * files. A response holding a non-empty server file path becomes a chat message (if still
     * online) that carries both the server path and the local one.
     */
    private void uploadFile(String url, final int mediaType) {
        try {
            Hashtable<String, String> param = new Hashtable<>();
            param.put("pkAccount", String.valueOf(UserPreference.getInstance(MessageActivity.this).getPkAccount()));
            new UploadProfileImage(this, String.valueOf(UserPreference.getInstance(MessageActivity.this).getPkAccount()), ServerRequests.getImageUploadUrl(this), url, "FILE", param, mediaType, "N", new UploadProfileImage.FileUploadListener() {
                @Override
                public void onComplete(String response) {
                    Syso.print("====== >>> Response of uploaded:," + response + " ");
                    if (response != null) {
                        Type typeToken = new TypeToken<ServerResponse<ImagePath>>() {
                        }.getType();
                        ServerResponse<ImagePath> responseNew = new Gson().fromJson(response, typeToken);
                        ImagePath obj = responseNew.getData();
                        Syso.print("===========>> file path: " + (obj != null ? obj.getFilePath() : null));
                        if (checkInternet()) {
                            if (obj != null && !TextUtils.isEmpty(obj.getFilePath())) {
                                sendChatMessage(obj.getFilePath(), mediaType, url, "");
                                AlertUtils.showToast(MessageActivity.this, R.string.upload_succes);
                            }
                        }
                    } else {
                        // A null response only produces an error toast for images (type 1). Failed
                        // uploads of other media types end silently.
                        if (mediaType == 1) {
                            AlertUtils.showToast(MessageActivity.this, R.string.alert_image_upload_error);
                        }
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for ACTION_REFRESH_MESSAGE_LIST. A groupDeleted extra set to true closes the chat
     * with a toast. A disablePrivateGroupPush extra closes it only when the saved setting is 1 and
     * this is a non-agency group. Any other broadcast fetches recent messages when online.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_MESSAGE_LIST");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Syso.print(">>>>>>>> in Message screen onReceive");
                if (intent.hasExtra("groupDeleted") && intent.getBooleanExtra("groupDeleted", false)) {
                    AlertUtils.showToast(context, R.string.alert_group_deleted);
                    finish();
                } else if (intent.hasExtra("disablePrivateGroupPush") && intent.getBooleanExtra("disablePrivateGroupPush", true)) {
                    if (UserPreference.getInstance(MessageActivity.this).getDisablePrivateGroup() == 1 && contact.getIsGroup() && !contact.getIsAgencyGroup()) {
                        Constants.isDisableGroupDataChanges = true;
                        AlertUtils.showToast(context, R.string.alert_private_group_disabled);
                        finish();
                    }
                } else {
                    if (checkInternet()) {
                        callGetMessageApi();
                    }
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Video needs CAMERA and storage write access. Both are requested under code 2001, and the
     * result handler opens recordVideo only if both are granted.
     */
    public void checkPermissionForVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
            } else {
                recordVideo();
            }
        } else {
            recordVideo();
        }
    }

    /**
     * Lets the user record a new video (request 106, quality 0, 10-second limit) or pick one
     * (request 107). The tapped option is identified by comparing its label text with the same
     * string resources, so both labels must stay distinct.
     */
    private void recordVideo() {
        final CharSequence[] options = {getString(R.string.take_video), getString(R.string.choose_from_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
        builder.setTitle(getString(R.string.select_video_using));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals(getString(R.string.take_video))) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        Uri.fromFile(VideoUtils.getVideoOutputFilePath());
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                        startActivityForResult(intent, 106);
                    } catch (ActivityNotFoundException e) {
                        Syso.print("e.printStackTrace()  " + e);
                        e.printStackTrace();
                    }
                } else if (options[which].equals(getString(R.string.choose_from_gallery))) {
                    final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 107);
                }
            }
        });
        builder.show();
    }

    /**
     * Checks size in decimal units with integer division before uploading. 3,999,999 bytes gives
     * 3999 kB and 3 MB, so it uploads. 4,000,000 bytes gives 4 MB and is rejected. Anything under
     * 1000 bytes gives 0 kB and shows the "empty" toast.
     */
    private void checkVideoSize(File file, String url, int mediaType) {
        long file_size_kb = file.length() / 1000;
        long file_size = file_size_kb / 1000;
        Log.e("file_mb_size  ", file_size + "  file_size " + file_size_kb);
        if (file_size_kb == 0) {
            AlertUtils.showToast(MessageActivity.this,
                    "The file is empty.");
            return;
        } else if (file_size > 3) {
            AlertUtils.showToast(MessageActivity.this,
                    R.string.alert_video_size_exceed);
            return;
        } else if (file_size <= 3) {
            Syso.print("...... path : " + file.getPath() + ", full path :" + file.getAbsolutePath());
            uploadFile(file.getPath(), mediaType);
        }
    }

    /**
     * Sends the block request with a progress dialog that every outcome dismisses. Code 2044 marks
     * the contact blocked ("Y") and 2045 unblocked ("N"); both save it, refresh the composer and
     * menu title, and toast the server message. Code 2046 does nothing. Other codes and errors
     * show a toast.
     */
    private void blockUnblockUserApiCall(final Contact contact, String blockStatus) {
        showProgressDialog();
        final BlockUnblockUserApiCall blockUnblockUserApiCall = new BlockUnblockUserApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), contact.getPkAccountString(), blockStatus);
        HttpRequestHandler.getInstance(MessageActivity.this).executeRequest(blockUnblockUserApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    final BaseModel result = (BaseModel) blockUnblockUserApiCall.getResult();
                    switch (result.getCode()) {
                        case 2044:
                            contact.setIsBlocked("Y");
                            setUserBlockedStatus(contact);
                            handleBlockUnblockUi();
                            AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                            break;
                        case 2045:
                            contact.setIsBlocked("N");
                            setUserBlockedStatus(contact);
                            handleBlockUnblockUi();
                            AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                            break;
                        case 2046:
                            break;
                        default:
                            AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                            break;
                    }
                } else {
                    AlertUtils.showToast(MessageActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);
    }

    /**
     * Wraps the changed contact in a one-element list for saveInDB, with the block-status flag
     * set.
     */
    private void setUserBlockedStatus(Contact contact) {
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        saveInDB(contacts, true);
    }

    /**
     * Saves contacts on a new thread and broadcasts ACTION_REFRESH_CONTACT_LIST from that thread
     * once saved. The keyboard is hidden on the calling thread right after the thread starts,
     * without waiting for the save.
     */
    private void saveInDB(final ArrayList<Contact> userList, final boolean isBlockStatusChanged) {
        if (userList != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DbController dbController = DbController.getInstance();
                    dbController.saveContacts(MessageActivity.this, userList, isBlockStatusChanged);
                    Intent intent = new Intent("ACTION_REFRESH_CONTACT_LIST");
                    sendBroadcast(intent);
                }
            });
            thread.start();
            Utils.hideSoftKeyBoard(this);
        }
    }

    /**
     * Burns messages on the server. A null id list (from the menu) covers the whole chat. On code
     * 2058 the progress dialog stays up until DeleteMessages finishes the local delete. Every
     * other outcome dismisses it here.
     */
    private void burnMessage(final ArrayList<String> messageIds) {
        showProgressDialog();
        final BurnMessageApiCall burnmessageApiCall = new BurnMessageApiCall(UserPreference.getInstance(this).getPkAccountString(), messageIds, contact.getPkAccountString(), contact.getIsGroupValue());
        HttpRequestHandler.getInstance(this).executeRequest(burnmessageApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                if (e == null) {
                    final ServerResponse result = (ServerResponse) burnmessageApiCall.getResult();
                    switch (result.getCode()) {
                        case 2058:
                            new DeleteMessages(messageIds).execute();
                            break;
                        case 3058:
                            dismissProgressDialog();
                            Syso.print("------------- message not sent, user is blocked");
                            break;
                        default:
                            dismissProgressDialog();
                            AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                            break;
                    }
                } else {
                    dismissProgressDialog();
                    AlertUtils.showToast(MessageActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);
    }

    /**
     * Leaves a group on the server. On code 2062 it deletes the group's local messages, stores the
     * returned group's key as HOME_GROUP_PK_ACCOUNT, stores its burn setting, tells group lists to
     * refresh and closes the chat. Other codes and errors only show a toast.
     */
    private void callLeaveGroupAPICall(String pkAccount, boolean b) {
        showProgressDialog();
        final String groupPkAccount = pkAccount;
        final LeaveGroupApiCall leaveGroupApiCall = new LeaveGroupApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), pkAccount, b);
        HttpRequestHandler.getInstance(this).executeRequest(leaveGroupApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();
                if (e == null) {
                    final ServerResponse<Group> result = (ServerResponse<Group>) leaveGroupApiCall.getResult();
                    switch (result.getCode()) {
                        case 2062:
                            DbController.getInstance().deleteMessages(MessageActivity.this, null, Integer.parseInt(groupPkAccount), 1, true, true, null);
                            UserPreference.getInstance(getApplicationContext()).setIntField("HOME_GROUP_PK_ACCOUNT", result.getData().getPkAccount());
                            UserPreference.getInstance(getApplicationContext()).setIntField("DISABLE_BURN", result.getData().isDisableBurnValue());
                            AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                            Intent intent = new Intent("ACTION_REFRESH_GROUP_LIST");
                            sendBroadcast(intent);
                            finish();
                            break;
                        default:
                            AlertUtils.showToast(MessageActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                            break;
                    }
                } else {
                    AlertUtils.showToast(MessageActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);
    }

    /**
     * Connectivity is checked before the confirmation is shown and again on "yes", because the
     * connection may drop while the dialog is open.
     */
    public void showAlertForleaveGroup(final String pkAccount) {
        if (checkInternet()) {
            String message = getString(R.string.tv_leave_group_confirmation);
            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (checkInternet()) {
                        callLeaveGroupAPICall(pkAccount, false);
                    }
                }
            }).setNegativeButton(getString(R.string.tv_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
        }
    }


    /**
     * Runs the recent-message fetch only after checkInternetNew's ping reports success. A failed
     * ping does nothing.
     */
    public void checkNetAndCallGetMessageApi() {
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callGetMessageApi();
                    }
                });
                callGetMessageApi();
            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * Fills the toolbar's last-seen line from the profile's timestamp on code 2020. A bad or
     * missing timestamp is caught and printed. Other codes and network errors leave the line
     * unchanged.
     */
    private void getUserProfile(String pkAccount) {
        final GetProfileApiCall getProfileApiCall = new GetProfileApiCall(pkAccount);
        HttpRequestHandler.getInstance(this).executeRequest(getProfileApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                if (e == null) {
                    final ServerResponse<Contact> result = (ServerResponse<Contact>) getProfileApiCall.getResult();
                    switch (result.getCode()) {
                        case 2020:
                            Contact contact = result.getData();
                            try {
                                String timeStamp = contact.getTimeStamp();
                                Syso.print("  timeStamp  from service  " + timeStamp);
                                toolbarLastSeenTime.setText(Utils.getFormattedDate(Utils.getLong(timeStamp)));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }, false);
    }

    /**
     * The prompt reflects the current state: "Y" asks to unblock, and anything else asks to block.
     */
    private void showBlockConfirmationDialog() {
        String message = "";
        if (contact.getIsBlocked().equals("Y")) {
            message = "Are you sure you want to unblock this contact?";
        } else {
            message = "Are you sure you want to block this contact?";
        }
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (checkInternet()) {
                    // The request carries the contact's current flag: "Y" when it is blocked now,
                    // "N" otherwise. The response code, not this value, decides the new flag.
                    if (contact.getIsBlocked().equals("Y")) {
                        blockUnblockUserApiCall(contact, "Y");
                    } else {
                        blockUnblockUserApiCall(contact, "N");
                    }
                }
            }
        }).setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Shows the block state: a blocked contact ("Y") gets the unblock menu title and a hidden
     * composer with an explanation. Otherwise the composer is shown. It writes to menuBlock, which
     * openpopupMenuCustom sets for one-to-one chats.
     */
    public void handleBlockUnblockUi() {
        if (contact.getIsBlocked() != null && contact.getIsBlocked().equals("Y")) {
            menuBlock.setTitle(R.string.menu_unblock);
            tvAlertText.setText("User is blocked you can't send message, Unblock the user first");
            tvAlertText.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
            attachment.setVisibility(View.GONE);
        } else {
            menuBlock.setTitle(R.string.menu_block);
            tvAlertText.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            attachment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads one page of the chat from the database and merges it into messageArray. The
     * constructor's list is appended after page 0, which is how forwarded messages reach the
     * screen.
     */
    private class GetMessageFromDb extends AsyncTask<Void, Void, ArrayList<Message>> {
        private Context context;
        private ArrayList<Message> messagel;

        public GetMessageFromDb(ArrayList<Message> message) {
            messagel = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only loads of older pages show the "Loading more" toast. Page 0 reloads stay silent.
            if (currentPage > 0) {
                AlertUtils.showToast(MessageActivity.this, "Loading more messages...");
            }
        }

        @Override
        protected ArrayList<Message> doInBackground(Void... params) {
            DbController dbController = DbController.getInstance();
            // The page is reversed before display, so each page shows with older messages above
            // newer ones, matching the list's oldest-first order.
            ArrayList<Message> messages = dbController.getChatMessageInPage(MessageActivity.this, contact.getPkAccount(), contact.getIsGroup(), currentPage);
            Syso.print("Got1 message list from db >>> " + messages);
            Collections.reverse(messages);
            return messages;
        }

        @Override
        protected void onPostExecute(ArrayList<Message> conversations) {
            super.onPostExecute(conversations);
            try {
                Syso.print("Got message list from db >>> " + conversations);
                if (conversations != null && conversations.size() > 0) {
                    int newMessages = conversations.size() - messageArray.size();
                    Syso.print("-- last visible item : " + layoutManager.findLastVisibleItemPosition() + ", last comp. vis: " + layoutManager.findLastCompletelyVisibleItemPosition());
                    Syso.print("--- last position " + mMessageAdapter.lastPosition + ", messege size :" + messageArray.size() + ", new messages : " + newMessages);
                    if (layoutManager.findLastVisibleItemPosition() + 1 != messageArray.size()) {
                        layoutManager.findLastVisibleItemPosition();
                    }
                    // Decrypts stored bodies in place with the receiver's account string. Text
                    // messages (type 0) are always decrypted. Media messages only when they have a
                    // non-empty caption. File captions (type 6) also have
                    // Constants.fileMessageString replaced by fileActualString, ignoring case.
                    for (Message message : conversations) {
                        if (message.getMediaType() == 0) {
                            String textMessg = AesUtils.decrypt(message.getMessage(), message.getReceiverPkAccountString());
                            Syso.print("%%%%%%%%%%%%%%% : message:" + message.getMessage() + ", rec pk : " + message.getReceiverPkAccountString() + ", result " + textMessg);
                            message.setMessage(textMessg);
                        } else if (!TextUtils.isEmpty(message.getMessage())) {
                            Syso.print("message after decrypt 1: " + message.getMessage());
                            String textMessg = AesUtils.decrypt(message.getMessage(), message.getReceiverPkAccountString());
                            message.setMessage(textMessg);
                            if (message.getMediaType() == 6) {
                                if (message.getMessage().toLowerCase().contains(Constants.fileMessageString)) {
                                    message.setMessage(message.getMessage().replaceAll("(?i)" + Constants.fileMessageString, Constants.fileActualString));
                                }
                            }
                            Syso.print("message after decrypt : " + textMessg);
                        }
                    }
                    // Page 0 replaces everything: the database page, then any pending forwarded
                    // messages. It hides the forward button, scrolls to the newest message and
                    // records that position as the last visible one.
                    if (currentPage == 0) {
                        messageArray.clear();
                        messageArray.addAll(conversations);
                        if (messagel != null) {
                            messageArray.addAll(messagel);
                        }
                        mMessageAdapter.notifyDataSetChanged();
                        forward.setVisibility(View.GONE);
                        mRvMessageList.scrollToPosition(messageArray.size() - 1);
                        lastVisiblePosition = messageArray.size() - 1;
                    } else {
                        // Older pages are inserted at the top, and the scroll position moves down
                        // by the number of inserted rows. Example: last visible position 5 and 20
                        // older messages gives scrollToPosition(24), so the view stays near what
                        // the user was reading.
                        int lastPosition = layoutManager.findLastVisibleItemPosition();
                        messageArray.addAll(0, conversations);
                        mMessageAdapter.notifyDataSetChanged();
                        mRvMessageList.scrollToPosition(lastPosition + conversations.size() - 1);
                    }
                } else {
                    // An empty page 0 clears the screen, for example after a burn. An empty older
                    // page means history is exhausted, so isLoadMore turns false.
                    if (currentPage == 0) {
                        messageArray.clear();
                        mMessageAdapter.notifyDataSetChanged();
                    } else {
                        isLoadMore = false;
                    }
                }
                isLoading = false;
            } catch (Exception e) {
                Syso.print("NULL POINTER onPost" + e.getMessage());
            }
        }
    }

    /**
     * Turns the contact's member string into Contact rows through DbController. Members are only
     * shown when at least one is found.
     */
    private class GetGroupUserFromDb extends AsyncTask<Void, Void, ArrayList<Contact>> {
        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            DbController dbController = DbController.getInstance();
            ArrayList<Contact> groupUserLists = dbController.getAllGroupsUser(MessageActivity.this, contact.getGroupUsers());
            return groupUserLists;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> groupUserLists) {
            super.onPostExecute(groupUserLists);
            Syso.print("Got message list from db >>> " + groupUserLists);
            if (groupUserLists != null && groupUserLists.size() > 0) {
                showGroupUserNew(groupUserLists);
            }
        }
    }

    /**
     * Reads the group's member string from the database. If it is non-empty, stores it on contact
     * and starts GetGroupUserFromDb, which needs that field set before it runs.
     */
    private class GetGroupUserOfGroupFromDb extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            DbController dbController = DbController.getInstance();
            String groupUserLists = dbController.getAllGroupsUserFromGroup(MessageActivity.this, contact.getPkAccount());
            return groupUserLists;
        }

        @Override
        protected void onPostExecute(String groupUserLists) {
            super.onPostExecute(groupUserLists);
            Syso.print("Got message list from db >>> " + groupUserLists);
            if (groupUserLists != null && groupUserLists.length() > 0) {
                contact.setGroupUsers(groupUserLists);
                new GetGroupUserFromDb().execute();
            }
        }
    }

    /**
     * Deletes the burned messages locally after the server accepts the burn. A null list stands
     * for the whole chat, as passed from the menu.
     */
    private class DeleteMessages extends AsyncTask<Void, Void, Long> {
        ArrayList<String> messages;

        public DeleteMessages(ArrayList<String> messages) {
            this.messages = messages;
        }

        @Override
        protected Long doInBackground(Void... params) {
            DbController dbController = DbController.getInstance();
            return dbController.deleteMessages(MessageActivity.this, messages, contact.getPkAccount(), contact.getIsGroupValue(), false, true, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Long conversations) {
            super.onPostExecute(conversations);
            dismissProgressDialog();
            // Reports the number of deleted rows, or "No message burned." for zero. It closes the
            // chat in every case, so the user returns to the previous screen after a burn.
            if (conversations > 0) {
                AlertUtils.showToast(MessageActivity.this, conversations + " message burned successfully");
            } else {
                AlertUtils.showToast(MessageActivity.this, "No message burned.");
            }
            finish();
        }
    }

    /**
     * Marks this chat's messages as read in the background and returns the updated row count. Any
     * exception gives 0, which is only logged.
     */
    private class UpdateReadCount extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            try {
                DbController dbController = DbController.getInstance();
                return dbController.updateReadCount(MessageActivity.this, contact.getPkAccount(), contact.getIsGroupValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0l;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            Syso.print("---------- is read updated in rows : " + result);
        }
    }

    /**
     * Removes the pending profile refresh. Both checks cover the case where the handler was never
     * set up.
     */
    private void stopHandler() {
        if (timeHandler != null && runnable != null) {
            timeHandler.removeCallbacks(runnable, null);
        }
    }

    /**
     * Schedules the last-seen refresh 40 seconds ahead, but only for a known one-to-one contact.
     * Each run fetches the profile and calls this again, so refreshes repeat every 40 seconds
     * until stopHandler removes them.
     */
    private void startHandler() {
        if (runnable == null || timeHandler == null) {
            inItHandler();
        }
        if (contact != null && !contact.getIsGroup()) {
            timeHandler.postDelayed(runnable, 40000);
        }
    }

    /**
     * Builds the self-scheduling profile runnable and its main-thread Handler. startHandler calls
     * this only when either is missing.
     */
    private void inItHandler() {
        runnable = new Runnable() {
            @Override
            public void run() {
                getUserProfile(contact.getPkAccountString());
                startHandler();
            }
        };
        timeHandler = new Handler();
    }

    /**
     * Repeats the burn cleanup every 65 seconds. The runnable is created once, and each run
     * reposts itself on whatever handler burnHandler currently holds. A new Handler is assigned on
     * every call.
     */
    private void startBurnHandler() {
        if (burnRunnable == null) {
            burnRunnable = new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>> startBurnHandler");
                    deleteBurnGroupMessages();
                    burnHandler.postDelayed(burnRunnable, 65000);
                }
            };
        }
        burnHandler = new Handler();
        burnHandler.postDelayed(burnRunnable, 65000);
    }

    /**
     * Removes the repeating burn cleanup from burnHandler. It relies on startBurnHandler having
     * set both the runnable and the handler.
     */
    private void stopBurnHandler() {
        if (burnRunnable != null) {
            burnHandler.removeCallbacks(burnRunnable);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            forward.setVisibility(View.GONE);
            intent1 = intent;
            if (messageArray != null) {
                messageArray.clear();
                mMessageAdapter.notifyDataSetChanged();
            }
            if (linearImageContainer != null) {
                linearImageContainer.removeAllViews();
            }
        } catch (Exception e) {
            Syso.print("NULL POINTER onNew Intent" + e.getMessage());
        }
        setData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MessageActivity", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MessageActivity", "onReStart");
    }
}
