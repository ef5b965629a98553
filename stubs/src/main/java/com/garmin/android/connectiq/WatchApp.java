// Stand-in for a Connect IQ app on a watch, the WristTale reader: it answers the phone's book
// transfer messages as the watch app does (handshake_ack, transfer_ready or transfer_busy,
// ack_book_meta, ack_chunk for each chunk, ack_complete with the chapters it saved (success when
// every chapter the transfer_request announced arrived whole),
// transfer_cancel_ack) and keeps the chapters it got. Settings make it answer busy, stop acking
// chunks after some, or answer nothing at all.
package com.garmin.android.connectiq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WatchApp {
    public final String appId;
    public volatile boolean running;
    /** Answers a transfer request with transfer_busy. */
    public volatile boolean busy;
    /** Answers nothing. */
    public volatile boolean silent;
    /** Acks at most this many chunks; later chunks are kept but not acked. */
    public volatile int chunkAckLimit = Integer.MAX_VALUE;
    /** Every message the phone sent, in order. */
    public final List<Map<?, ?>> received = new CopyOnWriteArrayList<>();

    private final Map<Integer, String[]> parts = new TreeMap<>();
    private int chunksAcked;
    private int announcedChapters;

    WatchApp(String appId) {
        this.appId = appId;
    }

    /** Takes one message from the phone and returns the watch's answers to it. */
    synchronized List<Object> receive(Object message) {
        if (!(message instanceof Map)) {
            return Collections.emptyList();
        }
        Map<?, ?> in = new HashMap<>((Map<?, ?>) message);
        received.add(in);
        String type = String.valueOf(in.get("type"));
        Object id = in.get("transferId");
        Map<String, Object> out = new HashMap<>();
        out.put("transferId", id);
        switch (type) {
            case "handshake":
                out.put("type", "handshake_ack");
                out.put("probeId", in.get("probeId"));
                break;
            case "transfer_request":
                if (!busy) {
                    parts.clear();
                    chunksAcked = 0;
                    announcedChapters = ((Number) in.get("totalChapters")).intValue();
                }
                out.put("type", busy ? "transfer_busy" : "transfer_ready");
                break;
            case "book_meta":
                out.put("type", "ack_book_meta");
                break;
            case "chunk": {
                int chapter = ((Number) in.get("chapterIdx")).intValue();
                int part = ((Number) in.get("partIdx")).intValue();
                String[] chapterParts = parts.get(chapter);
                if (chapterParts == null) {
                    chapterParts = new String[((Number) in.get("totalParts")).intValue()];
                    parts.put(chapter, chapterParts);
                }
                chapterParts[part] = String.valueOf(in.get("content"));
                if (chunksAcked >= chunkAckLimit) {
                    return Collections.emptyList();
                }
                chunksAcked++;
                out.put("type", "ack_chunk");
                out.put("chapterIdx", chapter);
                out.put("partIdx", part);
                break;
            }
            case "transfer_complete":
                out.put("type", "ack_complete");
                List<Integer> saved = savedChapters();
                boolean whole = true;
                for (int chapter = 0; chapter < announcedChapters; chapter++) {
                    whole &= saved.contains(chapter);
                }
                out.put("success", whole);
                out.put("savedChapterIndices", saved);
                break;
            case "transfer_cancel":
                out.put("type", "transfer_cancel_ack");
                out.put("savedChapterIndices", savedChapters());
                break;
            default:
                return Collections.emptyList();
        }
        return silent ? Collections.emptyList() : Collections.singletonList(out);
    }

    /** The chapters whose every part arrived, by index. */
    public synchronized List<Integer> savedChapters() {
        List<Integer> saved = new ArrayList<>();
        for (Map.Entry<Integer, String[]> e : parts.entrySet()) {
            boolean whole = true;
            for (String part : e.getValue()) {
                whole &= part != null;
            }
            if (whole) {
                saved.add(e.getKey());
            }
        }
        return saved;
    }

    /** A saved chapter's text, its parts joined; null when not all of it arrived. */
    public synchronized String chapter(int index) {
        if (!savedChapters().contains(index)) {
            return null;
        }
        return String.join("", parts.get(index));
    }

    /** The types of the messages the phone sent, in order. */
    public List<String> receivedTypes() {
        List<String> types = new ArrayList<>();
        for (Map<?, ?> m : received) {
            types.add(String.valueOf(m.get("type")));
        }
        return types;
    }
}
