package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.network.apicall.SendMessageApiCall;
import com.welrolor.securedcomm.utility.ImageShowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * D4: received media open after DownloadFile fetches them. The files sit on a plain file server on
 * 127.0.0.1 here, standing for the URLs an upload answers with.
 */
public class MediaMessageTest extends MessagingTestCase {
    private HttpServer files;
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Before
    public void startFileServer() throws IOException {
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = ("bytes of " + exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
    }

    @After
    public void stopFileServer() {
        files.stop(0);
    }

    @Test
    public void receivedPhotoVideoAndAudioOpenAfterDownload() {
        sendMedia("/photo.jpg", 1);
        sendMedia("/clip.mp4", 2);
        sendMedia("/voice.mp3", 3);
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        idleUntil(() -> {
            layOut(list);
            return list.getChildCount() == 3;
        });

        list.getChildAt(0).findViewById(R.id.img_chat_message).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageShowDialog);

        list.getChildAt(1).findViewById(R.id.img_chat_message).performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null);
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.img_chat_message_thumb).getVisibility());
        list.getChildAt(2).findViewById(R.id.img_chat_message_thumb).performClick();
        idleUntil(() -> player[0] != null && player[0].isPlaying());
    }

    private void sendMedia(String path, int mediaType) {
        Message message = new Message();
        message.setSenderPkAccount(BOB);
        message.setReceiverPkAccount(ALICE);
        message.setMessageEncrypted("");
        message.setMediaURL("http://127.0.0.1:" + files.getAddress().getPort() + path);
        message.setMediaType(mediaType);
        assertNull(execute(new SendMessageApiCall(message)));
    }
}
