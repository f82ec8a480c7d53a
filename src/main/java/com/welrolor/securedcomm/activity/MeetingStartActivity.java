/*
 * Runs a video meeting screen. It reads a meeting model from the launching intent and connects the
 * shared OpenTok meeting object with it. It publishes the local camera and microphone and lays
 * subscriber videos into four fixed tiles, plus a floating frame for the local view. Session
 * callbacks (stream received or dropped, video enabled or disabled, sharing on or off) each copy
 * the meeting's participant map into a local list and redraw the tiles, so the map is the source
 * of truth and the list is a copy that drag-and-drop may reorder until the next redraw. Static
 * fields keep the chat messages, the unread count and the sharing flag beyond one activity
 * instance, and they are cleared when the activity finishes. Whether the user is the presenter
 * decides whether screen sharing is offered, where the local view goes and what ending the meeting
 * broadcasts.
 */
package com.welrolor.securedcomm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.opentok.android.Stream;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MeetingJoinedParticipantsAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.MeetingJoinedUsersModel;
import com.welrolor.securedcomm.model.MeetingMessageModel;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.EndMeetingApiCall;
import com.welrolor.securedcomm.tokboxUtility.OpenTokMeeting;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogUtils;

import java.util.ArrayList;
import java.util.Map;

public class MeetingStartActivity extends BaseActivity implements OpenTokMeeting.OpenTokCallbacks, View.OnClickListener {

    private static String TAG = MeetingStartActivity.class.getSimpleName();
    private static final String KEY_MEETING_MODEL = "MEETING_MODEL";
    private static final int VIDEO_VIEW_LIMIT = 4;
    private MeetingModel meetingModel;
    private OpenTokMeeting openTokMeeting;
    /**
     * Local copy of the joined participants. setParticipantsData rewrites it on each render and
     * drag swaps reorder it. The participant strip adapter holds this same object, so it is
     * changed in place and never reassigned.
     */
    private ArrayList<MeetingJoinedUsersModel> meetingParticipantsModels = new ArrayList<>();
    /**
     * The four video tile containers in fill order. addVideoToScreen uses the first hidden one,
     * tile 0 also takes the local view when no remote video fills it, and a visible last tile
     * means the grid is full.
     */
    private int[] ids = new int[]{R.id.fl_one, R.id.fl_two, R.id.fl_three, R.id.fl_four};
    private TextView tvConnecting, tvStatusVideo;
    private Chronometer chronometer;
    private RelativeLayout rlTopHeader, rlBottomMenu;
    private ImageView ivStopMeeting, ivScreenShare;
    private FrameLayout flPublisherView;
    /**
     * Local publisher view received in attachPublisherView. It is moved between flPublisherView
     * and the first tile, and cleared when the activity finishes.
     */
    private View publisherView = null;
    private TextView tvTitleOne, tvTitleSecond;
    /**
     * List index of the participant being dragged. While it is -1, a drop swaps nothing.
     */
    public static int dragPosition = -1;
    /**
     * Stream id of the shared stream. While sharing mode is on, only the participant with this
     * stream id is given a tile.
     */
    private String screenShareSubscriberId = "";
    /**
     * Mode received in onScreenSharingOn. A value of 1 labels the header as video sharing and any
     * other value as screen sharing; the video button toast picks between 0 and any other value.
     */
    private int sharingModeType = 0;
    private boolean isMoreThan5DialogShow = true;
    private MeetingJoinedParticipantsAdapter participantsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rlParticipants;
    /**
     * Static, so chat messages outlive this activity instance and stay readable through the
     * getter. Cleared in onStop once the activity is finishing.
     */
    private static ArrayList<MeetingMessageModel> meetingMessageModelArrayList = new ArrayList<>();
    /**
     * Unread message count shown on the badge. It is static like the message list and is zeroed
     * when chat opens, when chat returns and when the meeting finishes.
     */
    private static int batchCount = 0;
    private RelativeLayout rlBatchIcon;
    /**
     * Whether local video was being published when sharing began, so onScreenSharingOff can put it
     * back.
     */
    private boolean isPrevVideoPublished = false;
    /**
     * Public static sharing flag, set by the sharing callbacks and by the share button. It decides
     * whether renderVideoView tiles only the shared stream.
     */
    public static boolean isScreenSharingMode = false;

    /**
     * Returns the live static list itself, so callers see and can change the shared message
     * history.
     */
    public static ArrayList<MeetingMessageModel> getMeetingMessageModelArrayList() {
        return meetingMessageModelArrayList;
    }

    public static void addMeetingMessageModel(MeetingMessageModel meetingMessageModel) {
        meetingMessageModelArrayList.add(meetingMessageModel);
    }


    /**
     * The model travels as a parcelable extra under KEY_MEETING_MODEL, and setData reads it back
     * with the same key.
     */
    public static Intent getStartIntent(Context context, MeetingModel meetingModel) {
        Intent intent = new Intent(context, MeetingStartActivity.class);
        intent.putExtra(KEY_MEETING_MODEL, meetingModel);
        return intent;
    }

    @Override
    void inItUi() {
        // Each tile gets its own drag listener, so a drop on any tile can trigger a swap. The
        // layout manager is only created here; setData attaches it.
        tvConnecting = findViewById(R.id.tv_connection);
        tvStatusVideo = findViewById(R.id.tv_status_video);
        rlTopHeader = findViewById(R.id.rl_top_header);
        rlBottomMenu = findViewById(R.id.rl_bottom_menu);
        ivStopMeeting = findViewById(R.id.iv_stop_meeting);
        ivScreenShare = findViewById(R.id.iv_screenshare);
        flPublisherView = findViewById(R.id.fl_publisher);
        tvTitleOne = findViewById(R.id.tv_title_one);
        tvTitleSecond = findViewById(R.id.tv_title_second);
        rlBatchIcon = findViewById(R.id.rl_batch_icon);
        chronometer = findViewById(R.id.chronometer);
        for (int i = 0; i < ids.length; i++) {
            View v = findViewById(ids[i]);
            v.setOnDragListener(new MyDragListener());
        }
        rlParticipants = findViewById(R.id.rl_participants);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * Pre-increments the static count, so the first message shows "1". The badge is made visible
     * on the first increment and its text is refreshed on every call.
     */
    private void updateBatchCount() {
        ++batchCount;
        if (batchCount > 0 && rlBatchIcon.getVisibility() != View.VISIBLE) {
            rlBatchIcon.setVisibility(View.VISIBLE);
        }
        if (batchCount > 0) {
            TextView tvBatchText = findViewById(R.id.tv_batch_text);
            tvBatchText.setText("" + batchCount);
        }
    }

    private int getBatchCount() {
        return batchCount;
    }

    /**
     * Zeroes the count and hides the badge; the badge text is rewritten on the next increment.
     */
    private void resetBatchCount() {
        batchCount = 0;
        rlBatchIcon.setVisibility(View.GONE);
    }

    @Override
    void setListener() {
        // All buttons and both tile rows go to onClick; tapping a tile row toggles the header and
        // menus.
        findViewById(R.id.ll_first_container).setOnClickListener(this);
        findViewById(R.id.ll_second_container).setOnClickListener(this);
        findViewById(R.id.iv_publisher_video_on_off).setOnClickListener(this);
        findViewById(R.id.iv_audio_mute).setOnClickListener(this);
        findViewById(R.id.iv_chat).setOnClickListener(this);
        findViewById(R.id.iv_flip_video).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_batch_icon).setOnClickListener(this);
        findViewById(R.id.iv_screenshare).setOnClickListener(this);
        ivStopMeeting.setOnClickListener(this);
    }

    @Override
    void setData() {
        // Order matters here. The model must be read before isPresenter and sessionConnect use it,
        // and the meeting context is set before connecting so session callbacks reach this
        // activity. The adapter gets the same list object that later renders refill.
        rlBatchIcon.setVisibility(View.GONE);
        meetingModel = getIntent().getParcelableExtra(KEY_MEETING_MODEL);
        openTokMeeting = OpenTokMeeting.getInstance();
        openTokMeeting.setMeetingContext(this);
        if (isPresenter()) {
            ivScreenShare.setVisibility(View.VISIBLE);
        } else {
            ivScreenShare.setVisibility(View.GONE);
        }
        openTokMeeting.sessionConnect(meetingModel.getApiKey(), meetingModel.getSessionId(), meetingModel.getToken());
        participantsAdapter = new MeetingJoinedParticipantsAdapter(this, meetingParticipantsModels);
        rlParticipants.setLayoutManager(linearLayoutManager);
        rlParticipants.setAdapter(participantsAdapter);
    }

    private int getParticipantsSize() {
        // Counts invited participants whose view type is non-zero; view types 0, 1, 1, 1 give 3.
        int count = 0;
        for (int i = 0; i < meetingModel.getParticipantsModels().size(); i++) {
            MeetingParticipantsModel model = meetingModel.getParticipantsModels().get(i);
            if (model.getViewType() != 0) {
                count++;
            }
        }
        return count;
    }

    private void updateHeading() {
        // Needs at least two invited participants, since it names index 1 and shows the count
        // minus two as others; five non-zero entries give "Name + 3 Others". The second line
        // counts joined users with a non-empty name and adds one for the local user, so two named
        // subscribers give "3 in Call | ".
        if (meetingModel.getParticipantsModels() != null) {
            tvTitleOne.setText(meetingModel.getParticipantsModels().get(1).getName() + " + " + (getParticipantsSize() - 2) + " Others");
        }
        int count = 0;
        for (int i = 0; i < meetingParticipantsModels.size(); i++) {
            String userName = meetingParticipantsModels.get(i).getName();
            if (!userName.isEmpty()) {
                count++;
            }
        }
        tvTitleSecond.setText((count + 1) + " in Call | ");
    }

    private void setParticipantsData(ArrayList<MeetingJoinedUsersModel> models) {
        // Cleared and refilled in place so the adapter, which holds this same list, shows the
        // change after notifyDataSetChanged.
        meetingParticipantsModels.clear();
        meetingParticipantsModels.addAll(models);
        participantsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_start);
        Log.i(TAG, "onCreate");
        // These flags turn the screen on, show the call over the lock screen and keep the display
        // awake for the meeting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateHeading();
        initPublisher();
    }

    @Override
    protected void onStop() {
        // Teardown runs only when the activity is finishing, so a plain stop, such as the chat
        // screen opening on top, keeps the meeting running. Exceptions are caught so super.onStop
        // still runs.
        try {
            if (isFinishing()) {
                if (openTokMeeting != null) {
                    openTokMeeting.onFinish();
                    // Clearing the reference makes the null checks in onClick skip later taps. The
                    // static sharing flag, chat and unread count are reset so the next meeting
                    // does not start in sharing mode or with this meeting's messages.
                    openTokMeeting.resetMeetingJoinedParticipants();
                    openTokMeeting = null;
                    publisherView = null;
                    isScreenSharingMode = false;
                    meetingMessageModelArrayList.clear();
                    batchCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPublisher() {
        // Does nothing without the meeting object. When permissions are missing, the request is
        // made and onRequestPermissionsResult calls back here once they are granted. Presenter and
        // viewer start the publisher with the same arguments and both show the video-off icon.
        if (openTokMeeting != null) {
            if (permissionCheck()) {
                if (isPresenter()) {
                    openTokMeeting.initialisePublisher(false, true);
                    ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
                    imageView.setImageResource(R.drawable.video_unavailable);
                } else {
                    openTokMeeting.initialisePublisher(false, true);
                    ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
                    imageView.setImageResource(R.drawable.video_unavailable);
                }
            }
        }
    }

    private boolean permissionCheck() {
        // Returns true only when camera, record-audio and modify-audio-settings are all granted.
        // Otherwise it asks for those plus storage and phone state under request code 100 and
        // returns false.
        if (ContextCompat.checkSelfPermission(MeetingStartActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MeetingStartActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MeetingStartActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
        ) {
            return true;
        } else {
            ActivityCompat.requestPermissions(MeetingStartActivity.this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, 100);
            return false;
        }
    }

    private void updateTag(String status, boolean isVisible) {
        tvStatusVideo.setText(status);
        if (isVisible) {
            tvStatusVideo.setVisibility(View.VISIBLE);
        } else {
            tvStatusVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void attachPublisherView(View view) {
        // The reference is kept so the view can be moved later. A presenter's view goes through
        // addVideoToScreen with ison true, which places no tile and only runs renderPresenterView.
        // A viewer's view is parked hidden in the floating frame.
        publisherView = view;
        if (isPresenter()) {
            resetVideoScreen();
            addVideoToScreen(view, "", true);
        } else {
            flPublisherView.addView(view);
            flPublisherView.setVisibility(View.GONE);
        }
        Log.e(TAG, "attachPublisherView");
    }

    @Override
    public void onOpenTokError(String message) {

    }

    @Override
    public void onSessionConnected() {
        // Publishing starts only after the session is connected. The connecting label then gives
        // way to the running call timer.
        openTokMeeting.publishStream();
        tvConnecting.setVisibility(View.GONE);
        chronometer.setVisibility(View.VISIBLE);
        chronometer.start();
        Log.e(TAG, "onSessionConnected");
    }

    @Override
    public void onSessionDisconnected() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 100 from permissionCheck is handled; any other code is ignored.
        switch (requestCode) {
            case 100: {
                // The camera, audio and audio-settings results are checked; initPublisher checks
                // the same three permissions again.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    initPublisher();
                } else {
                    DialogUtils.showSimpleDialog(this, "You cannot make or receive calls in SC app. Please allow SC app the permission to make and manage calls on your device by going to Settings, Application Manager, select SC app, select Permissions and allow the phone feature");
                }
                return;
            }
        }
    }

    @Override
    public void onStreamConnected() {

    }

    @Override
    public void onStreamCreated() {

    }

    @Override
    public void onStreamDropped() {
        // Rebuilds the tiles from the meeting's map after a stream leaves, then refreshes the
        // in-call count.
        renderView();
        updateHeading();
    }

    @Override
    public void onStreamReceived() {
        renderView();
        updateHeading();
    }

    @Override
    public void onMessageReceived(String type, String message) {
        System.out.println("Message Received>>>>>Type:-" + type + ">>>>>Message:-" + message);
        // Only KEY_MESSAGE messages raise the unread badge; other types are just printed.
        if (type.equals("KEY_MESSAGE")) {
            updateBatchCount();
        }
    }

    @Override
    public void onVideoDisabled() {
        // Tiles show only subscribers with video, so a change in video state needs a full
        // re-render.
        renderView();
        participantsAdapter.notifyDataSetChanged();
    }

    private void hidePublisherView() {
        try {
            flPublisherView.removeAllViews();
            flPublisherView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPublisherView() {
        // A view can have only one parent, so the frame is emptied before the publisher view is
        // added. Any exception from the move is caught and printed.
        try {
            flPublisherView.removeAllViews();
            flPublisherView.addView(publisherView);
            flPublisherView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoEnabled() {
        // Same as onVideoDisabled: a subscriber gaining video may now need a tile.
        renderView();
        participantsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectionDestroyed() {
        Log.e(TAG, "onConnectionDestroyed");
    }

    @Override
    public void onReconnecting() {
        Log.e(TAG, "onReconnecting");
    }

    @Override
    public void onReconnected() {
        Log.e(TAG, "onReconnected");
    }

    @Override
    public void onPresenterDisconnected() {
        // Viewers are told the presenter ended the meeting. Every user returns RESULT_OK and
        // finishes, which runs the teardown in onStop.
        if (!isPresenter()) {
            AlertUtils.showToast(this, getResources().getString(R.string.str_presenter_ended_meeting));
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onScreenSharingOn(String streamId, int sharingModeType) {
        // Lets the orientation follow the sensor while sharing. A viewer saves its video state and
        // switches its video and mute icons to off. The stream id and mode are stored before
        // renderView so only the shared stream gets a tile.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        if (isPresenter()) {
            ivScreenShare.setImageResource(R.drawable.screenshare_on);
        } else {
            isPrevVideoPublished = openTokMeeting.isPublishVideo();
            ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
            imageView.setImageResource(R.drawable.video_unavailable);
            ((ImageView) findViewById(R.id.iv_audio_mute)).setImageResource(R.drawable.m_mute);
        }
        this.sharingModeType = sharingModeType;
        screenShareSubscriberId = streamId;
        isScreenSharingMode = true;
        renderView();
        flPublisherView.setVisibility(View.GONE);
        findViewById(R.id.tv_title_third).setVisibility(View.VISIBLE);
        if (sharingModeType == 1) {
            TextView tvTitleThird = findViewById(R.id.tv_title_third);
            tvTitleThird.setText("Video Sharing Mode");
        } else {
            TextView tvTitleThird = findViewById(R.id.tv_title_third);
            tvTitleThird.setText(R.string.la_label_screen_sharing);
        }
    }

    @Override
    public void onScreenSharingOff() {
        // Orientation returns to portrait, and the flag is cleared before renderView so normal
        // tiling is used again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isScreenSharingMode = false;
        renderView();
        if (isPresenter()) {
            ivScreenShare.setImageResource(R.drawable.screenshare);
        }
        findViewById(R.id.tv_title_third).setVisibility(View.GONE);
        // Restores the video state saved when sharing started; viewers keep audio off and the
        // presenter's audio is left as it is. The icon then follows the actual publishing state.
        if (isPresenter()) {
            if (openTokMeeting.isPublishVideo() != isPrevVideoPublished)
                openTokMeeting.publisherVideoOnOff();
        } else {
            openTokMeeting.publishVideoAudioOff(isPrevVideoPublished, false);
        }
        if (openTokMeeting.isPublishVideo()) {
            ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
            imageView.setImageResource(R.drawable.video);
        } else {
            ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
            imageView.setImageResource(R.drawable.video_unavailable);
        }
        // Renders again after the publishing state has been restored, so the placement of the
        // local view matches it.
        renderView();
    }

    private void renderView() {
        // Copies the map's values into the local list in the map's iteration order, then redraws.
        // This replaces any order set by drag swaps.
        Map<Stream, MeetingJoinedUsersModel> map = openTokMeeting.getMeetingJoinedParticipants();
        setParticipantsData(new ArrayList<>(map.values()));
        renderVideoView();
    }

    private void renderVideoView() {
        // Clears every tile first. In sharing mode it tiles only the participant whose stream id
        // matches screenShareSubscriberId and turns a viewer's video and audio off. Otherwise it
        // tiles each subscriber with video, in list order, and stops once the fourth tile is
        // visible. Each model needs a subscriber with a stream.
        resetVideoScreen();
        if (isScreenSharingMode) {
            for (int i = 0; i < meetingParticipantsModels.size(); i++) {
                if (meetingParticipantsModels.get(i).getSubscriber().getStream().getStreamId().equals(screenShareSubscriberId)) {
                    addVideoToScreen(meetingParticipantsModels.get(i).getSubscriber().getView(), meetingParticipantsModels.get(i).getName(), false);
                    updateTag("No one has shared video feed", false);
                    break;
                }
            }
            if (!isPresenter())
                openTokMeeting.publishVideoAudioOff(false, false);
            flPublisherView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < meetingParticipantsModels.size(); i++) {
                MeetingJoinedUsersModel model = meetingParticipantsModels.get(i);
                if (model != null) {
                    if (model.getSubscriber().getStream().hasVideo()) {
                        updateTag("No one has shared video feed", false);
                        addVideoToScreen(model.getSubscriber().getView(), model.getName(), false);
                        if (findViewById(ids[ids.length - 1]).getVisibility() == View.VISIBLE) // Check Screen Full condition
                            break;
                    }
                }
            }
        }
        // The local view is placed last, into tile one if no remote video took it, otherwise into
        // the floating frame.
        renderPresenterView("");
    }

    private void resetVideoScreen() {
        // Empties and hides every tile and the second row, then shows the no-video label; later
        // calls refill from tile 0.
        findViewById(R.id.ll_second_container).setVisibility(View.GONE);
        for (int i = 0; i < ids.length; i++) {
            RelativeLayout relativeLayout = findViewById(ids[i]);
            relativeLayout.removeAllViews();
            relativeLayout = findViewById(ids[i]);
            relativeLayout.setVisibility(View.GONE);
        }
        updateTag("No one has shared video feed", true);
    }

    /**
     * With ison false, fills the first hidden tile with the view and a name label aligned to the
     * bottom, and shows the second row for any tile after the first. With tiles one and two
     * already shown, the view lands in tile three; with all four shown, nothing is added. With
     * ison true, no tile is touched. In every case renderPresenterView runs afterwards.
     */
    private void addVideoToScreen(View view, String name, boolean ison) {
        if (!ison) {
            try {
                for (int i = 0; i < ids.length; i++) {
                    if (findViewById(ids[i]).getVisibility() == View.GONE) {
                        findViewById(ids[i]).setVisibility(View.VISIBLE);
                        RelativeLayout publisherRelativeLayout = findViewById(ids[i]);
                        publisherRelativeLayout.addView(view);
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        TextView textView = new TextView(this);
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        textView.setLayoutParams(relativeParams);
                        textView.setPadding(5, 5, 5, 5);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setShadowLayer(5, 5, 5, getResources().getColor(R.color.shadow_color));
                        textView.setText("" + name);
                        publisherRelativeLayout.addView(textView);
                        if (!ison)
                            ((SurfaceView) view).setZOrderOnTop(false);
                        if (i > 0) {
                            if (findViewById(R.id.ll_second_container).getVisibility() == View.GONE) {
                                findViewById(R.id.ll_second_container).setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        renderPresenterView(name);
    }

    private void renderPresenterView(String name) {
        // An empty first tile means no remote video is shown, so the local view takes that tile
        // and the floating frame is emptied and hidden. The no-video label then shows only while
        // local video is off.
        if (findViewById(ids[0]).getVisibility() == View.GONE) {
            flPublisherView.removeAllViews();
            flPublisherView.setVisibility(View.GONE);
            findViewById(ids[0]).setVisibility(View.VISIBLE);
            if (publisherView != null)
                ((RelativeLayout) findViewById(ids[0])).addView(publisherView);
            if (openTokMeeting.isPublishVideo()) {
                updateTag("No one has shared video feed", false);
            } else {
                updateTag("No one has shared video feed", true);
            }

        } else {
            // Otherwise the local view floats: always for the presenter, and for a viewer only
            // while publishing video.
            if (isPresenter())
                showPublisherView();
            else {
                if (openTokMeeting.isPublishVideo())
                    showPublisherView();
                else
                    flPublisherView.setVisibility(View.GONE);
            }
            // The frame is emptied again here, so the view is re-added only when the frame ended
            // up visible.
            flPublisherView.removeAllViews();
            if (publisherView != null && flPublisherView.getVisibility() == View.VISIBLE)
                flPublisherView.addView(publisherView);
        }
    }

    private boolean isPresenter() {
        // Compares the meeting's presenter id with the stored account id. The result decides the
        // share button, where the local view goes and whether stopping broadcasts a disconnect.
        return meetingModel.getMeetingPresenterId() == UserPreference.getInstance(this).getPkAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_audio_mute:
                if (openTokMeeting != null) {
                    // publishAudioOnOff returns the new state, and the icon follows it.
                    boolean isOn = openTokMeeting.publishAudioOnOff();
                    ImageView imageView = findViewById(R.id.iv_audio_mute);
                    imageView.setImageResource(isOn ? R.drawable.m_unmute : R.drawable.m_mute);
                }
                break;
            case R.id.iv_screenshare: // screen sharing on /off logic
                if (openTokMeeting != null) {
                    // Turning sharing off sends an off message with this user's stream id and
                    // clears the flag locally; the tiles are only rebuilt when onScreenSharingOff
                    // arrives.
                    if (isScreenSharingMode) {
                        openTokMeeting.sendMessage("KEY_SCREEN_SHARING_OFF", openTokMeeting.getPublisherStreamId());
                        isScreenSharingMode = false;
                    } else {
                        // Before sharing starts, the current video state is saved and video is
                        // switched on if it was off. The on message is sent only when the
                        // publisher stream id is non-empty; otherwise a toast shows and sharing
                        // stays off.
                        isPrevVideoPublished = openTokMeeting.isPublishVideo();
                        if (openTokMeeting.isPublishVideo() == false) {
                            if (openTokMeeting != null) {
                                boolean isOn = openTokMeeting.publisherVideoOnOff();
                                ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
                                imageView.setImageResource(isOn ? R.drawable.video : R.drawable.video_unavailable);

                                renderView();
                                flPublisherView.setVisibility(isOn ? View.VISIBLE : View.GONE);
                            }
                        }
                        if (openTokMeeting.getPublisherStreamId().isEmpty() == false) {
                            openTokMeeting.sendMessage("KEY_SCREEN_SHARING_ON_BY_APP", openTokMeeting.getPublisherStreamId());
                            isScreenSharingMode = true;
                        } else {
                            AlertUtils.showToast(this, getResources().getString(R.string.publisher_not_connected));
                        }

                    }
                }
                break;
            case R.id.iv_chat:
                Toast.makeText(this, "Coming Soon !", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_publisher_video_on_off:
                // While sharing is on, the video toggle is blocked and only shows a toast that
                // depends on the mode.
                if (isScreenSharingMode) {
                    if (sharingModeType == 0) {
                        AlertUtils.showToast(this, getResources().getString(R.string.screen_sharing_mode));
                    } else {
                        AlertUtils.showToast(this, getResources().getString(R.string.video_share_mode));
                    }
                } else {
                    if (openTokMeeting != null) {
                        // publisherVideoOnOff returns the new state. renderView then places the
                        // local view again, and the frame visibility is finally forced to match
                        // that state.
                        boolean isOn = openTokMeeting.publisherVideoOnOff();
                        ImageView imageView = findViewById(R.id.iv_publisher_video_on_off);
                        imageView.setImageResource(isOn ? R.drawable.video : R.drawable.video_unavailable);

                        renderView();
                        flPublisherView.setVisibility(isOn ? View.VISIBLE : View.GONE);
                    }
                }
                break;
            case R.id.iv_flip_video:
                if (openTokMeeting != null) {
                    openTokMeeting.flipCamera();
                }
                break;
            case R.id.iv_back:
                break;
            case R.id.iv_stop_meeting:
                // The presenter broadcasts a disconnect so viewers' onPresenterDisconnected ends
                // their meetings. Every user then reports to the server and finishes.
                if (isPresenter()) {
                    if (openTokMeeting != null) {
                        openTokMeeting.sendMessage("KEY_PRESENTER_DISCONNECTED", "DISCONNECTED");
                    }
                }
                meetingStopApiCall();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;

            case R.id.ll_first_container:
            case R.id.ll_second_container:
                showHideTopView();
                break;
            // Opening chat clears the badge; request code 500 matches the check in
            // onActivityResult.
            case R.id.rl_batch_icon:
                resetBatchCount();
                startActivityForResult(MeetingChatActivity.getStartIntent(this), 500);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the badge again on return, so messages counted while chat was open do not stay on
        // it.
        if (requestCode == 500) {
            resetBatchCount();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private MeetingMessageModel getMessageModelFromString(String message) {
        try {
            MeetingMessageModel meetingMessageModel = new MeetingMessageModel();
            String[] data = message.split("#1234321@#");
            String senderId = data[0];
            String senderName = data[1];
            String msgText = data[2];
            String time = data[3];
            String type = data[4];
            if (TextUtils.isDigitsOnly(senderId)) {
                int senderAccountId = Integer.parseInt(data[0]);
                meetingMessageModel.setPkAccount(senderAccountId);
                if (senderAccountId == UserPreference.getInstance(this).getPkAccount()) {
                    meetingMessageModel.setOwnChat(true);
                } else {
                    meetingMessageModel.setOwnChat(false);
                }
            }
            meetingMessageModel.setName(senderName);
            meetingMessageModel.setText(msgText);
            meetingMessageModel.setTimeStamp(time);
            if (TextUtils.isDigitsOnly(type)) {
                meetingMessageModel.setType(Integer.parseInt(type));
            }
            return meetingMessageModel;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showHideTopView() {
        // The stop button's visibility serves as the toggle state. Hiding the chrome shows the
        // participant strip if anyone has joined, and showing it hides the strip. The bottom menu
        // is set INVISIBLE, not GONE, so it keeps its layout space.
        if (ivStopMeeting.getVisibility() == View.VISIBLE) {
            rlTopHeader.setVisibility(View.GONE);
            rlBottomMenu.setVisibility(View.INVISIBLE);
            ivStopMeeting.setVisibility(View.GONE);
            if (meetingParticipantsModels.size() > 0)
                rlParticipants.setVisibility(View.VISIBLE);
        } else {
            rlTopHeader.setVisibility(View.VISIBLE);
            rlBottomMenu.setVisibility(View.VISIBLE);
            ivStopMeeting.setVisibility(View.VISIBLE);
            rlParticipants.setVisibility(View.GONE);
        }
    }

    private void performDragOperation(View view) {
        // Maps the dropped tile's id to a tile index from 0 to 3; a drop on fl_three gives 2. The
        // tile index is turned into a list index, and a swap happens only when both that index and
        // dragPosition are known.
        int pos = -1;
        switch (view.getId()) {
            case R.id.fl_four:
                System.out.println(">>>>> fl_four");
                pos = 3;
                break;
            case R.id.fl_one:
                System.out.println(">>>>> fl_one");
                pos = 0;
                break;
            case R.id.fl_three:
                System.out.println(">>>>> fl_three");
                pos = 2;
                break;
            case R.id.fl_two:
                System.out.println(">>>>> fl_two");
                pos = 1;
                break;
        }
        System.out.println("" + view.getTag());
        if (pos != -1) {
            int listPos = getListPosition(pos);
            if (dragPosition != -1 && listPos != -1) {
                swapParticipants(listPos, dragPosition);
            }
        }
    }

    private int getListPosition(int tilePos) {
        // Counts only participants that renderVideoView would tile, using the same test, and
        // returns the list index of the tilePos-th one. With video flags no, yes, yes, tile 1 maps
        // to index 2; with no match it returns -1.
        int tile = 0;
        for (int i = 0; i < meetingParticipantsModels.size(); i++) {
            MeetingJoinedUsersModel model = meetingParticipantsModels.get(i);
            if (model == null) continue;
            boolean shown = isScreenSharingMode
                    ? model.getSubscriber().getStream().getStreamId().equals(screenShareSubscriberId)
                    : model.getSubscriber().getStream().hasVideo();
            if (shown) {
                if (tile == tilePos) return i;
                tile++;
            }
        }
        return -1;
    }

    private void swapParticipants(int swapfromPos, int swapToPos) {
        // Each pair of remove and add at the same index keeps the other positions. Swapping 0 and
        // 2 in A, B, C first gives C, B, C and then C, B, A. Only the tiles are redrawn, not
        // rebuilt from the map, so the new order lasts until the next renderView.
        MeetingJoinedUsersModel temp = meetingParticipantsModels.get(swapfromPos);
        MeetingJoinedUsersModel swapToModel = meetingParticipantsModels.get(swapToPos);
        meetingParticipantsModels.remove(swapfromPos);
        meetingParticipantsModels.add(swapfromPos, swapToModel);
        meetingParticipantsModels.remove(swapToPos);
        meetingParticipantsModels.add(swapToPos, temp);
        renderVideoView();
        participantsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for every event so the tile keeps receiving the drag, including the drop; only
     * the drop acts.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    System.out.println(">>>>> ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    System.out.println(">>>>> ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropped on a video slot, swap the participants
                    System.out.println(">>>>> ACTION_DROP");
                    performDragOperation(v);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    System.out.println(">>>>> ACTION_DRAG_ENDED");
                default:
                    break;
            }
            return true;
        }
    }

    private void meetingStopApiCall() {
        // Sends the account id as the user name, with the meeting id, session id and the presenter
        // flag as 1 or 0 in two places. The request is fired before finish runs, and a toast shows
        // only on a successful reply with code 1002. An exception while building the request is
        // printed, and the caller still finishes.
        String userName = UserPreference.getInstance(this).getPkAccount() + "";
        try {
            final EndMeetingApiCall endMeetingApiCall = new EndMeetingApiCall(userName, meetingModel.getPkMeetingId(), meetingModel.getSessionId(), isPresenter() ? 1 : 0, isPresenter() ? 1 : 0);
            HttpRequestHandler.getInstance(this).executeRequest(endMeetingApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception error) {
                    if (error == null) {
                        ServerResponse response = (ServerResponse) endMeetingApiCall.getResult();
                        if (response.getCode() == 1002) {
                            Toast.makeText(MeetingStartActivity.this, "Meeting disconnected.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
