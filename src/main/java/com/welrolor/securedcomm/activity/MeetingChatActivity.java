/*
 * Chat screen for an OpenTok meeting in progress. The adapter and the scroll position both read
 * the static message list held by MeetingStartActivity, so this screen renders that shared list
 * instead of keeping its own. Outgoing text is packed into one delimited string and handed to the
 * shared OpenTokMeeting instance. Incoming events arrive through the OpenTokCallbacks methods, and
 * only onMessageReceived and onPresenterDisconnected act on them. The activity registers itself as
 * the meeting's chat context in onCreate and onStart and clears that registration in onStop, so it
 * is registered only while started.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MeetingChatAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.tokboxUtility.OpenTokMeeting;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.MyEditText;
import com.welrolor.securedcomm.utility.Utils;

public class MeetingChatActivity extends BaseActivity implements View.OnClickListener, OpenTokMeeting.OpenTokCallbacks {
    private RecyclerView meetingChatRecycler;
    private LinearLayoutManager layoutManager;
    private MeetingChatAdapter adapter;
    private ImageView imgButtonSend;
    private MyEditText editMessage;
    /**
     * Singleton fetched in onCreate; sending and the onStart and onStop hooks null-check it before
     * use.
     */
    private OpenTokMeeting openTokMeeting;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MeetingChatActivity.class);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_chat);
        openTokMeeting = OpenTokMeeting.getInstance();
        openTokMeeting.setMeetingChatContext(MeetingChatActivity.this);

    }

    @Override
    void inItUi() {

        editMessage = findViewById(R.id.edit_message);
        imgButtonSend = findViewById(R.id.imgbtn_send);
        meetingChatRecycler = findViewById(R.id.rv_meeting_chat_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
        TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText(getString(R.string.tv_meeting_chat));
    }

    @Override
    void setListener() {
        imgButtonSend.setOnClickListener(this);
    }

    @Override
    void setData() {
        // The adapter wraps the list returned by MeetingStartActivity, so items added to that list
        // appear here after notifyDataSetChanged.
        adapter = new MeetingChatAdapter(this, MeetingStartActivity
                .getMeetingMessageModelArrayList());
        layoutManager = new LinearLayoutManager(this);
        meetingChatRecycler.setLayoutManager(layoutManager);
        meetingChatRecycler.setAdapter(adapter);
        // Jumps to the newest message: with five messages the position is 4.
        meetingChatRecycler.scrollToPosition(MeetingStartActivity
                .getMeetingMessageModelArrayList().size() - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            finish();
        }
        // The keyboard is hidden before finish, and the event is still passed on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtn_send) {
            // Blank input sends nothing, and without a connection nothing is sent either. In both
            // cases the field below is still cleared, so unsent text is discarded.
            if (!isEmpty(editMessage)) {
                if (checkInternet()) {
                    sendChatMessage(editMessage.getText().toString().trim());
                }
            }
            editMessage.setText("");
        }
    }

    // create formatted meeting message string
    private String createFormatMessageString(String messageSTR) {
        // Joins six fields in a fixed order with the "#1234321@#" separator: account key, display
        // name, message, current timestamp, the constant "0" and the profile image. The message
        // text is therefore always the third field.
        String formatmessage = UserPreference.getInstance(this).getPkAccount() + "#1234321@#"
                + UserPreference.getInstance(this).getStringField("name") + "#1234321@#"
                + messageSTR + "#1234321@#"
                + Utils.getCurrentTimeStamp() + "#1234321@#"
                + "0" + "#1234321@#"
                + UserPreference.getInstance(this).getStringField("profileImage");
        System.out.println("Message Format:-" + formatmessage);
        return formatmessage;
    }

    /**
     * send meeting chat message
     *
     * @param messageStr
     */
    private void sendChatMessage(String messageStr) {
        if (openTokMeeting != null) {
            // Sends under the "KEY_MESSAGE" key; nothing is added to the local list here.
            openTokMeeting.sendMessage("KEY_MESSAGE", createFormatMessageString(messageStr));

        }
    }

    @Override
    public void onMessageReceived(String key, String message) {
        // Ignores key and message and only redraws; the shared list must already hold the new
        // entry for it to appear.
        adapter.notifyDataSetChanged();
        meetingChatRecycler.scrollToPosition(MeetingStartActivity
                .getMeetingMessageModelArrayList().size() - 1);
    }

    @Override
    public void onPresenterDisconnected() {
        // The presenter leaving ends this screen: the user sees a toast and the activity finishes.
        AlertUtils.showToast(this, getResources().getString(R.string.str_presenter_ended_meeting));
        finish();
    }

    @Override
    public void onSessionConnected() {

    }

    @Override
    public void onSessionDisconnected() {

    }

    @Override
    public void onOpenTokError(String error) {

    }

    @Override
    public void onScreenSharingOn(String errorMessage, int code) {

    }

    @Override
    public void onScreenSharingOff() {

    }

    @Override
    public void onConnectionDestroyed() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onStreamCreated() {

    }

    @Override
    public void onStreamDropped() {

    }

    @Override
    public void attachPublisherView(View view) {

    }

    @Override
    public void onStreamReceived() {
    }

    @Override
    public void onStreamConnected() {
    }

    @Override
    public void onVideoDisabled() {

    }

    @Override
    public void onVideoEnabled() {

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registers this screen again after it was cleared in onStop.
        if (openTokMeeting != null)
            openTokMeeting.setMeetingChatContext(MeetingChatActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (openTokMeeting != null)
                openTokMeeting.setMeetingChatContext(null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
