/*
 * Exercises media messaging both ways. For received media, Bob's messages are seeded through
 * SendMessageApiCall with URLs on a loopback HttpServer, and each of the chat's rows is then
 * opened. For sent media, each attachment path (camera, gallery, video, microphone, device audio,
 * file picker) is driven through the chat's dialogs, and sentToBob fetches Bob's newest message
 * and downloads its media URL to compare bytes. startFileServer must run before sendMedia, because
 * the seeded URLs carry the server's bound port. The shared player slot is filled by a
 * ShadowMediaPlayer hook and read by the audio assertion.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.media.AudioUtils;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.apicall.GetRecentMessageApiCall;
import com.welrolor.securedcomm.network.apicall.SendMessageApiCall;
import com.welrolor.securedcomm.utility.ImageShowDialog;
import com.welrolor.securedcomm.utility.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Media sent from the chat are uploaded (iaUploadFile) and sent as media messages. Received media
 * open after DownloadFile fetches them; those files sit on a plain file server on 127.0.0.1.
 */
public class MediaMessageTest extends MessagingTestCase {
    /**
     * Serves the received media; each seeded URL is built from its bound port, so it must be
     * started before sendMedia runs.
     */
    private HttpServer files;
    /**
     * One-slot array so the create-listener lambda can store a player; it holds the most recently
     * created MediaPlayer and stays null until the app creates one.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Before
    public void startFileServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address; a backlog of 0 means
        // the system default.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            // The body echoes the request path, so a GET of /plan.pdf returns "bytes of
            // /plan.pdf", which the file-open check compares with the downloaded copy.
            byte[] body = ("bytes of " + exchange.getRequestURI().getPath()).getBytes();
            // A fixed length equal to the body size makes the client read exactly that many bytes
            // instead of a chunked stream.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        // Every data source reports a 1000 ms duration and zero preparation delay, so the shadow
        // player can prepare and play any downloaded URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each new player overwrites the slot, so after several creations only the last one is
        // kept.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
    }

    @After
    public void stopFileServer() {
        // Delay 0 closes the server at once without waiting for open exchanges.
        files.stop(0);
    }

    @Test
    public void receivedPhotoVideoAudioAndFileOpenAfterDownload() throws IOException {
        // The four messages are seeded as media types 1, 2, 3 and 6 before Alice logs in; the row
        // checks below pair them with photo, video, audio and file in that order.
        sendMedia("/photo.jpg", 1);
        sendMedia("/clip.mp4", 2);
        sendMedia("/voice.mp3", 3);
        sendMedia("/plan.pdf", 6);
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        // The list is laid out again on each poll so rows are bound while the wait for all four
        // messages goes on.
        idleUntil(() -> {
            layOut(list);
            return list.getAdapter().getItemCount() == 4;
        });

        row(list, 0).findViewById(R.id.img_chat_message).performClick();
        // A photo row opens the app's ImageShowDialog rather than starting another activity.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageShowDialog);

        row(list, 1).findViewById(R.id.img_chat_message).performClick();
        // getNextStartedActivity consumes the intent it returns, so the polling lambda stores it
        // here for the assertions that follow.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null);
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        // The audio row shows a thumb view; a tap on it should create and start a player.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img_chat_message_thumb).getVisibility());
        row(list, 2).findViewById(R.id.img_chat_message_thumb).performClick();
        // The null check comes first because the player only exists once the tap has been handled.
        idleUntil(() -> player[0] != null && player[0].isPlaying());

        // The file downloads, then opens; with its local copy it opens at once.
        for (int tap = 0; tap < 2; tap++) {
            row(list, 3).findViewById(R.id.img_file).performClick();
            idleUntil(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null);
            Intent open = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // The viewer gets the FileProvider's content uri of the downloaded copy.
            assertEquals("content", open.getData().getScheme());
            // The content uri path is resolved under getExternalFilesDir(null) and read back; on
            // the second pass the same bytes prove the local copy is reused.
            File copy = new File(context.getExternalFilesDir(null), open.getData().getPath());
            assertEquals("bytes of /plan.pdf", new String(Files.readAllBytes(copy.toPath())));
        }
    }

    @Test
    @Config(shadows = ProfileSettingsTest.ScanCompletes.class)
    public void photoImageVideoRecordingAudioAndFileAreUploadedAndSent() throws Exception {
        // A first text message gives Alice a conversation with Bob to open and a row to wait for.
        send(BOB, ALICE, "hi");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        waitForMessage(chat, "hi");

        attach(chat, R.id.tv_dialog_camera);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The JPEG is written to the app's chosen camera output file before the result is
        // delivered, so it already exists when the result handler reads it; the expected bytes are
        // the re-encoded upload.
        byte[] shot = jpeg(ImageUtils.getLastCameraOutputFile());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result arrives with null data, so the app has to rely on its own output file,
        // whose name the uploaded URL must end with.
        sentToBob(1, ImageUtils.getLastCameraOutputFile().getName(), shot);

        attach(chat, R.id.tv_dialog_gallery);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(context.getCacheDir(), "beach.jpg");
        byte[] uploaded = jpeg(photo);
        // The gallery result returns a plain file uri to the photo in the cache folder.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        sentToBob(1, "beach.jpg", uploaded);

        attach(chat, R.id.tv_dialog_video);
        // Selects the second entry of the video source list; that choice leads to a started
        // activity for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent videos = shadowOf(chat).getNextStartedActivityForResult().intent;
        File clip = file(context.getCacheDir(), "clip.mp4");
        shadowOf(chat).receiveResult(videos, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Videos are expected to upload byte for byte, unlike images, whose expected bytes come
        // from re-encoding.
        sentToBob(2, "clip.mp4", Files.readAllBytes(clip.toPath()));

        // Robolectric's MediaRecorder writes no file: the test writes what the microphone took.
        chat.findViewById(R.id.imgbtn_send).performClick();
        // A touch down on the microphone icon starts recording; AudioUtils then reports where the
        // recording goes.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_audio)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File recording = new File(AudioUtils.getLastAudioOutputFile());
        recording.getParentFile().mkdirs();
        // Writes the 2000-byte content into the recording path so the upload passes the empty-file
        // check.
        file(recording.getParentFile(), recording.getName());
        // Advances the main looper by one second of simulated time before send is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_send).performClick();
        sentToBob(3, recording.getName(), Files.readAllBytes(recording.toPath()));

        // DeviceAudio serves this path as the device's audio entry; the song file is 2000 bytes
        // like the other fixtures.
        ChatRulesTest.DeviceAudio.path = file(context.getCacheDir(), "song.mp3").getPath();
        // Registers the provider under the authority "media", which MediaStore uris use, so the
        // app's audio query reaches it.
        Robolectric.setupContentProvider(ChatRulesTest.DeviceAudio.class, "media");
        attach(chat, R.id.tv_dialog_audio);
        ListView audio = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the first entry with the view the adapter builds for position 0.
        audio.performItemClick(audio.getAdapter().getView(0, null, audio), 0, 0);
        sentToBob(3, "song.mp3", Files.readAllBytes(new File(ChatRulesTest.DeviceAudio.path).toPath()));

        // Storage not allowed yet: the file picker opens once the user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attach(chat, R.id.tv_dialog_files);
        // The grant is applied before the callback, so a permission recheck inside the callback
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.onRequestPermissionsResult(2002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent files = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The file is placed where the document uri below points: the Download folder on primary
        // external storage.
        File plan = file(new File(Environment.getExternalStorageDirectory(), "Download"), "plan.pdf");
        shadowOf(chat).receiveResult(files, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.externalstorage.documents/document/primary:Download/plan.pdf")));
        sentToBob(6, "plan.pdf", Files.readAllBytes(plan.toPath()));
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        // Seven rows: the opening text plus the six media messages sent above.
        idleUntil(() -> list.getAdapter().getItemCount() == 7);
    }

    /** The message's row, scrolled into view: the four rows do not fit at once. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Opens the attachment dialog and taps the given entry in whichever dialog is latest, so
     * callers must not open another dialog in between.
     */
    private static void attach(MessageActivity chat, int entry) {
        chat.findViewById(R.id.attachment_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Writes a small JPEG and returns the bytes the app uploads for it (re-encoded at quality 100). */
    private byte[] jpeg(File file) throws IOException {
        // Creates the parent folder, which may not exist for the camera output file.
        file.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // An 8x8 bitmap at quality 90 keeps the file small; its exact bytes do not matter
            // because the expected upload is recomputed below.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ByteArrayOutputStream upload = new ByteArrayOutputStream();
        // Runs the same ImageUtils call and quality 100 encoding on the file, so the expected
        // bytes match the upload exactly.
        ImageUtils.handleSamplingAndRotationBitmap(context, Uri.fromFile(file)).compress(Bitmap.CompressFormat.JPEG, 100, upload);
        return upload.toByteArray();
    }

    /** A 2 kB file (the chat refuses files under 1 kB as empty). */
    private static File file(File folder, String name) throws IOException {
        folder.mkdirs();
        // 2000 bytes stays above the 1 kB threshold named in the comment above.
        byte[] data = new byte[2000];
        for (int i = 0; i < data.length; i++) {
            // Bytes start at the name's hash and rise by one, wrapping past 127, so files with
            // different names get different contents.
            data[i] = (byte) (name.hashCode() + i);
        }
        return Files.write(new File(folder, name).toPath(), data).toFile();
    }

    /**
     * Waits for Alice's message to reach Bob (push 0), then checks Bob's fetch: the media type and
     * the uploaded file's URL, which serves the bytes the app uploaded.
     */
    @SuppressWarnings("unchecked")
    private void sentToBob(int mediaType, String name, byte[] bytes) throws IOException {
        // Waits until the backend holds a push for Bob, which marks the message as delivered.
        idleUntil(() -> !backend.takePushes(BOB).isEmpty());
        GetRecentMessageApiCall fetch = new GetRecentMessageApiCall(context, String.valueOf(BOB), "", "1");
        // A null result from execute means the call succeeded.
        assertNull(execute(fetch));
        List<Message> messages = ((ServerResponseList<MessageList>) fetch.getResult()).getData().get(0).getMessages();
        // The list's last entry is taken as the message just sent.
        Message message = messages.get(messages.size() - 1);
        assertEquals(mediaType, message.getMediaType());
        String url = message.getMediaURL();
        // The URL goes in as the failure message; it must sit under the backend's files/ path and
        // end with the file's name.
        assertTrue(url, url.startsWith(backend.getBaseUrl() + "files/") && url.endsWith("/" + name));
        // Downloads from the backend and compares with the bytes the app was expected to upload.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    private void sendMedia(String path, int mediaType) {
        Message message = new Message();
        message.setSenderPkAccount(BOB);
        message.setReceiverPkAccount(ALICE);
        // The message carries no text, only the media URL and type.
        message.setMessageEncrypted("");
        // Points the media URL at the loopback file server, whose response echoes this path.
        message.setMediaURL("http://127.0.0.1:" + files.getAddress().getPort() + path);
        message.setMediaType(mediaType);
        assertNull(execute(new SendMessageApiCall(message)));
    }
}
