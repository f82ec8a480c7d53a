package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the OpenTok video service and its Android SDK: no server, no media, nothing is
 * rendered. Sessions built with the same session id inside one process meet each other through a
 * static registry: connections, published streams and signals of one reach the others. Listeners
 * are called on the main Looper, as the SDK calls them on the UI thread. Only the members the app
 * calls are here.
 */
public class Session {

    /** Connected sessions, keyed by session id. */
    private static final HashMap<String, List<Session>> CONNECTED = new HashMap<>();

    private final String sessionId;
    private final List<Stream> streams = new ArrayList<>();
    private Connection connection;
    private SessionListener sessionListener;
    private ConnectionListener connectionListener;
    private SignalListener signalListener;
    private ReconnectionListener reconnectionListener;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /** Kept only: the stand-in never loses its connection, so it never reconnects. */
    public void setReconnectionListener(ReconnectionListener listener) {
        reconnectionListener = listener;
    }

    /**
     * Joins the session: onConnected here, then each side learns of the other's connection and
     * this one receives the streams already published.
     */
    public void connect(String token) {
        if (connection != null) {
            return;
        }
        connection = new Connection(UUID.randomUUID().toString());
        List<Session> peers = peers();
        post(() -> {
            if (sessionListener != null) sessionListener.onConnected(this);
        });
        for (Session peer : peers) {
            peer.connectionCreated(connection);
            connectionCreated(peer.connection);
            for (Stream stream : peer.streams) {
                streamReceived(stream);
            }
        }
        List<Session> sessions = CONNECTED.get(sessionId);
        if (sessions == null) {
            sessions = new ArrayList<>();
            CONNECTED.put(sessionId, sessions);
        }
        sessions.add(this);
    }

    /** Ends this connection and its streams; the others see the connection go. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        for (Stream stream : new ArrayList<>(streams)) {
            endStream(stream);
        }
        List<Session> sessions = CONNECTED.get(sessionId);
        sessions.remove(this);
        if (sessions.isEmpty()) {
            CONNECTED.remove(sessionId);
        }
        final Connection gone = connection;
        connection = null;
        for (Session peer : sessions) {
            peer.post(() -> {
                if (peer.connectionListener != null) peer.connectionListener.onConnectionDestroyed(peer, gone);
            });
        }
        post(() -> {
            if (sessionListener != null) sessionListener.onDisconnected(this);
        });
    }

    /** Makes the publisher's stream; the other connected sessions receive it. Needs a connection. */
    public void publish(PublisherKit publisher) {
        if (connection == null || publisher.stream != null) {
            return;
        }
        final Stream stream = new Stream(UUID.randomUUID().toString(), publisher, connection);
        publisher.stream = stream;
        streams.add(stream);
        post(() -> {
            if (publisher.publisherListener != null) publisher.publisherListener.onStreamCreated(publisher, stream);
        });
        for (Session peer : peers()) {
            peer.streamReceived(stream);
        }
    }

    public void unpublish(PublisherKit publisher) {
        if (publisher.stream != null && streams.contains(publisher.stream)) {
            endStream(publisher.stream);
        }
    }

    /** No media flows, so the subscriber is connected at once. */
    public void subscribe(SubscriberKit subscriber) {
        post(() -> {
            if (subscriber.subscriberListener != null) subscriber.subscriberListener.onConnected(subscriber);
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
    }

    /** Reaches every connected session of this id, this one included. */
    public void sendSignal(String type, String data) {
        sendSignal(type, data, null, true);
    }

    /** With a connection, only the session of that connection receives the signal. */
    public void sendSignal(String type, String data, Connection to, boolean retryAfterReconnect) {
        if (connection == null) {
            return;
        }
        final Connection from = connection;
        for (Session session : new ArrayList<>(CONNECTED.get(sessionId))) {
            if (to == null || to.equals(session.connection)) {
                session.post(() -> {
                    if (session.signalListener != null) session.signalListener.onSignalReceived(session, type, data, from);
                });
            }
        }
    }

    /** The other connected sessions of the same id. */
    private List<Session> peers() {
        List<Session> peers = new ArrayList<>();
        List<Session> sessions = CONNECTED.get(sessionId);
        if (sessions != null) {
            peers.addAll(sessions);
        }
        peers.remove(this);
        return peers;
    }

    private void endStream(Stream stream) {
        streams.remove(stream);
        final PublisherKit publisher = stream.publisher;
        publisher.stream = null;
        post(() -> {
            if (publisher.publisherListener != null) publisher.publisherListener.onStreamDestroyed(publisher, stream);
        });
        for (Session peer : peers()) {
            peer.post(() -> {
                if (peer.sessionListener != null) peer.sessionListener.onStreamDropped(peer, stream);
            });
        }
    }

    private void connectionCreated(Connection created) {
        post(() -> {
            if (connectionListener != null) connectionListener.onConnectionCreated(this, created);
        });
    }

    private void streamReceived(Stream stream) {
        post(() -> {
            if (sessionListener != null) sessionListener.onStreamReceived(this, stream);
        });
    }

    private void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    public static class Builder {
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ConnectionListener {
        void onConnectionCreated(Session session, Connection connection);

        void onConnectionDestroyed(Session session, Connection connection);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface ArchiveListener {
        void onArchiveStarted(Session session, String id, String name);

        void onArchiveStopped(Session session, String id);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }
}
