/*
 * Immutable snapshot of a transfer's status: book title, device name, optional transfer id, a
 * state string, and progress and chunk counters. It writes itself into an Intent's extras and
 * turns its state into localized text through TransferForegroundService.getString. The recognized
 * states are requesting, transferring, completing, completed, failed and cancelled. Any other
 * state, including the default idle, falls back to the preparing text, a percent, or 0. Equality
 * and hashing cover all eight fields.
 */
package unnamed;

import android.content.Intent;

import com.aldalin.wristtale.R;
import com.aldalin.wristtale.TransferForegroundService;

public final class TransferLiveUpdatePayload {
    public final String bookTitle;
    public final String deviceName;
    public final String transferId;
    public final String state;
    public final int progress;
    public final int confirmedChunks;
    public final int sentChunks;
    public final int totalChunks;

    public TransferLiveUpdatePayload() {
        // Gives an idle payload with an empty title and device, a null transfer id and all
        // counters zero. hashCode treats only transferId as nullable, so the other three strings
        // must be non-null.
        this("", "", null, "idle", 0, 0, 0, 0);
    }

    public TransferLiveUpdatePayload(String bookTitle, String deviceName, String transferId, String state,
            int progress, int confirmedChunks, int sentChunks, int totalChunks) {
        this.bookTitle = bookTitle;
        this.deviceName = deviceName;
        this.transferId = transferId;
        this.state = state;
        this.progress = progress;
        this.confirmedChunks = confirmedChunks;
        this.sentChunks = sentChunks;
        this.totalChunks = totalChunks;
    }

    // Copies the payload with state "failed"; mask bit 8 keeps the old state, bit 16 keeps the old progress
    public static TransferLiveUpdatePayload copyWith(TransferLiveUpdatePayload payload, int progress, int mask) {
        // For example, mask 0x18 returns a copy equal in every field. Mask 0 with progress 40
        // gives state failed and progress 40. Mask 8 keeps the old state but takes the new
        // progress.
        String newState = (mask & 8) != 0 ? payload.state : "failed";
        int newProgress = (mask & 0x10) != 0 ? payload.progress : progress;
        return new TransferLiveUpdatePayload(payload.bookTitle, payload.deviceName, payload.transferId, newState,
                newProgress, payload.confirmedChunks, payload.sentChunks, payload.totalChunks);
    }

    /**
     * Uses the snake_case keys below, and writes transferId even when it is null.
     */
    public final void writeExtras(Intent intent) {
        intent.putExtra("book_title", bookTitle);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("transfer_id", transferId);
        intent.putExtra("state", state);
        intent.putExtra("progress", progress);
        intent.putExtra("confirmed_chunks", confirmedChunks);
        intent.putExtra("sent_chunks", sentChunks);
        intent.putExtra("total_chunks", totalChunks);
    }

    public final String getStatusText(TransferForegroundService service) {
        // A null state would throw NullPointerException in this string switch, and unknown states
        // such as idle get the preparing text.
        switch (state) {
            case "requesting":
                return service.getString(R.string.transfer_status_requesting);
            case "transferring":
                return service.getString(R.string.transfer_status_transferring);
            case "completing":
                return service.getString(R.string.transfer_status_completing);
            case "completed":
                return service.getString(R.string.transfer_status_completed);
            case "failed":
                return service.getString(R.string.transfer_status_failed);
            case "cancelled":
                return service.getString(R.string.transfer_status_cancelled);
            default:
                return service.getString(R.string.transfer_status_preparing);
        }
    }

    public final String getShortStatus(TransferForegroundService service) {
        switch (state) {
            case "requesting":
                return service.getString(R.string.transfer_short_wait);
            case "failed":
                return service.getString(R.string.transfer_short_error);
            case "cancelled":
                return service.getString(R.string.transfer_short_stop);
            case "completed":
                return service.getString(R.string.transfer_short_done);
            default:
                // Progress is clamped to 0..100 before formatting, so -5 shows as 0 and 130 as
                // 100.
                return service.getString(R.string.transfer_short_percent,
                        Integer.valueOf(Math.min(Math.max(progress, 0), 100)));
        }
    }

    public final String getProgressLabel(TransferForegroundService service) {
        // A negative total counts as zero, so the label falls back to the short status. With 7 of
        // 20 chunks confirmed it reads 7/20, and a negative confirmed count shows as 0.
        int total = Math.max(totalChunks, 0);
        if (total > 0) {
            return Math.max(confirmedChunks, 0) + "/" + total;
        } else {
            return getShortStatus(service);
        }
    }

    public final int getPercent() {
        // completing reports 100 even when progress is lower. failed and cancelled keep the
        // clamped progress, for example 57 for a transfer that failed at 57. requesting and
        // unknown states report 0.
        switch (state) {
            case "requesting":
                return 0;
            case "transferring":
                return Math.min(Math.max(progress, 0), 100);
            case "completing":
                return 100;
            case "completed":
                return 100;
            case "failed":
            case "cancelled":
                return Math.min(Math.max(progress, 0), 100);
            default:
                return 0;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransferLiveUpdatePayload)) {
            return false;
        }
        TransferLiveUpdatePayload other = (TransferLiveUpdatePayload) o;
        // Objects.equals lets a null transferId compare equal to another null transferId.
        return java.util.Objects.equals(bookTitle, other.bookTitle)
                && java.util.Objects.equals(deviceName, other.deviceName)
                && java.util.Objects.equals(transferId, other.transferId)
                && java.util.Objects.equals(state, other.state)
                && progress == other.progress
                && confirmedChunks == other.confirmedChunks
                && sentChunks == other.sentChunks
                && totalChunks == other.totalChunks;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with the usual multiply-by-31 step in the same order as equals, so
        // equal payloads always produce equal hashes.
        int result = bookTitle.hashCode();
        result = result * 31 + deviceName.hashCode();
        result = result * 31 + (transferId == null ? 0 : transferId.hashCode());
        result = result * 31 + state.hashCode();
        result = result * 31 + Integer.hashCode(progress);
        result = result * 31 + Integer.hashCode(confirmedChunks);
        result = result * 31 + Integer.hashCode(sentChunks);
        return result * 31 + Integer.hashCode(totalChunks);
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order, and a null transferId is printed as null.
        return new StringBuilder("TransferLiveUpdatePayload(bookTitle=").append(bookTitle).append(", deviceName=")
                .append(deviceName).append(", transferId=").append(transferId).append(", state=").append(state)
                .append(", progress=").append(progress).append(", confirmedChunks=").append(confirmedChunks)
                .append(", sentChunks=").append(sentChunks).append(", totalChunks=").append(totalChunks)
                .append(")").toString();
    }
}
