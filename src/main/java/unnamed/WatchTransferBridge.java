/*
 * Static bridge between a Flutter method channel and the single active NativeTransfer, which moves
 * chapters to a watch in chunked parts. handleNativeMessage keeps only control message types. It
 * reports but otherwise drops messages for another slot or transferId, and for the rest it updates
 * the transfer's acknowledgement bookkeeping and completes or fails the pending request.
 * cancelTransfer and the cancel messages move the transfer to the cancelled state.
 * onTransferFinished reports the result through postToDart, which does nothing while eventSink is
 * null.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import java.util.Objects;
import kotlin.text.StringsKt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class WatchTransferBridge {
  /**
   * Channel calls are posted to this main-looper handler because Flutter method channel calls must
   * run on the platform thread.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  public static volatile MethodChannel eventSink = null;
  /**
   * Control messages are routed only to this transfer; while it is null, handleNativeMessage
   * returns false.
   */
  public static volatile NativeTransfer activeTransfer = null;

  public static void cancelTransfer() {
    // The volatile field is read once, so the checks and the work below use the same transfer even
    // if it is replaced concurrently.
    NativeTransfer transfer = activeTransfer;
    // The cancelRequested flag makes a second cancel a no-op, as it is set before any work happens.
    if (transfer == null || !transfer.active || transfer.cancelRequested) return;
    transfer.cancelRequested = true;
    transfer.failureReason = "cancelled";
    transfer.failActiveRequest();
    transfer.setState("cancelled");
    // The remaining cancel work runs on a new thread, so this call returns without waiting for it.
    new Thread(new ResultRunnable(
      transfer.transferConfig,
      9,
      transfer.context
    )).start();
  }

  public static boolean handleNativeMessage(Map message) {
    NativeTransfer transfer = activeTransfer;
    if (transfer == null) return false;
    // Accepts either a wrapper whose "data" entry is a map or the flat message itself; the slot
    // may sit on either level.
    Map<String, Object> data = message.get("data") instanceof Map<?, ?>
      ? (Map<String, Object>) message.get("data")
      : message;
    if (data == null) return false;
    Object typeObj = data.get("type");
    if (typeObj == null) return false;
    String type = typeObj.toString();
    if (type == null || !NativeTransfer.controlMessageTypes.contains(type)) return false;
    String slot = message.get("slot") != null
      ? message.get("slot").toString()
      : (data.get("slot") != null ? data.get("slot").toString() : null);
    // 1: message belongs to this transfer, 2: other slot, 3: other transferId
    int gate;
    // A missing or blank slot never counts as a mismatch, and the transferId check applies only
    // when the slot matches or is absent. For example, incoming slot "2" against a current slot
    // "1" gives gate 2 even if the transferIds agree.
    if (slot != null && !StringsKt.isBlank(slot) && !slot.equals(transfer.transferConfig.slot)) {
      gate = 2;
    } else {
      Object transferIdObj = data.get("transferId");
      String incomingId = transferIdObj != null ? transferIdObj.toString() : null;
      gate = incomingId != null && !incomingId.equals(transfer.transferConfig.transferId) ? 3 : 1;
    }

    // Subtracting one maps gate 1 to case 0, which falls through to handling. Gate 2 (slot
    // mismatch) and gate 3 (transferId mismatch) are still emitted but return true, so they count
    // as consumed.
    switch(gate - 1) {
      case 0:
        break;
      case 1:
        transfer.emitIncoming(data, message);
        Object incomingSlot = message.get("slot") != null
          ? message.get("slot")
          : data.get("slot");
        String currentSlotStr = transfer.transferConfig.slot;
        System.out.println("[WT-SYNC][NativeTransfer] ignore mismatched slot: "
          + "incoming=" + incomingSlot + ", current=" + currentSlotStr);
        return true;
      case 2:
        transfer.emitIncoming(data, message);
        Object incomingTransferId = data.get("transferId");
        String currentTransferId = transfer.transferConfig.transferId;
        System.out.println("[WT-SYNC][NativeTransfer] ignore mismatched transferId: "
          + "incoming=" + incomingTransferId + ", current=" + currentTransferId);
        return true;
      default:
        throw new NoWhenBranchMatchedException();
    }
    transfer.emitIncoming(data, message);
    switch(type) {
      case "ack_complete": {
        // Only an explicit false counts as a failure; a missing success entry is treated as
        // success.
        boolean failed = Objects.equals(data.get("success"), false);
        boolean restored = transfer.restoreSavedChapters(data);
        // When the transfer succeeded and restoreSavedChapters returned false, the saved chapters
        // are replaced by the chapters fully acknowledged so far.
        if (!failed && !restored) {
          transfer.savedChapters.clear();
          transfer.savedChapters.addAll(transfer.ackedChapters);
          transfer.setState(transfer.state);
        }
        if (failed) {
          transfer.failureReason = "watchStorageError";
        }
        transfer.finished = true;
        transfer.completeRequest("ack_complete", !failed, null);
      }
      break;
      case "ack_chunk": {
        Integer chapterIdx = NativeTransfer.asInteger(data.get("chapterIdx"));
        Integer partIdx = NativeTransfer.asInteger(data.get("partIdx"));
        ActiveRequest req;
        synchronized (transfer.lock) {
          req = transfer.activeRequest;
        }
        // The ack must answer exactly the pending chunk request, or it is logged and consumed. A
        // null request fails the type test first, so req is never dereferenced when null.
        if (!Objects.equals(req != null ? req.type : null, "ack_chunk")
         || !Objects.equals(chapterIdx, req.chapterIndex)
         || !Objects.equals(partIdx, req.partIndex)
         || chapterIdx == null || partIdx == null) {
          System.out.println("[WT-SYNC][NativeTransfer] ignore non-matching "
            + "ack_chunk: ch=" + chapterIdx + ", part=" + partIdx);
          return true;
        }
        String key = chapterIdx + ":" + partIdx;
        // Set.add returns false for a key already seen, so a repeated ack of the same chunk is not
        // counted twice, though the pending request is still completed below.
        if (!transfer.ackedChunkKeys.add(key)) {
          System.out.println("[WT-SYNC][NativeTransfer] duplicate ack_chunk ignored: "
            + chapterIdx + ":" + partIdx);
        } else {
          transfer.sentChunkCount++;
          Set<Integer> ackedParts = transfer.ackedPartsByChapter.get(chapterIdx);
          if (ackedParts == null) {
            ackedParts = new LinkedHashSet<Integer>();
            transfer.ackedPartsByChapter.put(chapterIdx, ackedParts);
          }
          ackedParts.add(partIdx);
          Integer expected = transfer.partCountByChapter.get(chapterIdx);
          // A chapter counts as acknowledged once its distinct acked parts reach its expected part
          // count; chapters with no known count are never marked. Example: with an expected count
          // of 3 and parts 0, 1 and 2 acked, the chapter is added.
          if (expected != null && ackedParts.size() >= expected) {
            transfer.ackedChapters.add(chapterIdx);
          }
          transfer.setState("transferring");
        }
        if (!req.response.isCompleted()) {
          req.response.complete(true);
        }
      }
      break;
      case "ack_book_meta":
        transfer.completeRequest("ack_book_meta", true, null);
        break;
      case "nack_chunk": {
        Integer chapterIdx = NativeTransfer.asInteger(data.get("chapterIdx"));
        Integer partIdx = NativeTransfer.asInteger(data.get("partIdx"));
        ActiveRequest req;
        synchronized (transfer.lock) {
          req = transfer.activeRequest;
        }

        // Uses the same match as ack_chunk, but null indices are not rejected here; they match
        // only a request whose indices are also null.
        if (!Objects.equals(req != null ? req.type : null, "ack_chunk")
         || !Objects.equals(chapterIdx, req.chapterIndex)
         || !Objects.equals(partIdx, req.partIndex)) {
          System.out.println("[WT-SYNC][NativeTransfer] ignore non-matching "
            + "nack_chunk: ch=" + chapterIdx + ", part=" + partIdx);
          return true;
        }
        transfer.failureReason = "watchStorageError";
        if (!req.response.isCompleted()) {
          req.response.complete(false);
        }
      }
      break;
      case "transfer_busy":
        transfer.failureReason = "watchBusy";
        // A busy watch fails the pending transfer_ready request rather than a busy-specific
        // request.
        transfer.completeRequest("transfer_ready", false, null);
        break;
      case "transfer_cancel": {
        transfer.restoreSavedChapters(data);
        // The isCompleted check means repeated cancel messages leave the first completion in
        // place.
        if (!transfer.cancelConfirmed.isCompleted()) {
          transfer.cancelConfirmed.complete(Unit.INSTANCE);
        }
        transfer.cancelRequested = true;
        transfer.failureReason = "cancelled";
        transfer.setState("cancelled");
        transfer.failActiveRequest();
      }
      break;
      case "watch_app_opened":
        transfer.completeRequest("watch_ready_signal", true, null);
        break;
      case "transfer_cancel_ack": {
        transfer.restoreSavedChapters(data);
        if (!transfer.cancelConfirmed.isCompleted()) {
          transfer.cancelConfirmed.complete(Unit.INSTANCE);
        }
        String expectedType;
        synchronized (transfer.lock) {
          expectedType = transfer.activeRequest != null
            ? transfer.activeRequest.type
            : null;
        }
        // A cancel ack completes the request when a cancel ack was awaited; an unexpected one is
        // treated like a cancel from the other side.
        boolean waitingAck = Objects.equals(expectedType, "transfer_cancel_ack");
        if (waitingAck) {
          transfer.completeRequest("transfer_cancel_ack", true, null);
        } else {
          transfer.cancelRequested = true;
          transfer.failureReason = "cancelled";
          transfer.setState("cancelled");
          transfer.failActiveRequest();
        }
      }
      break;
      case "transfer_ready":
      transfer.completeRequest("transfer_ready", true, null);
      break;
      case "handshake_ack":
        transfer.completeRequest("handshake_ack", true, data);
        transfer.completeRequest("watch_ready_signal", true, data);
        break;
    }
    // Every control message for the matching transfer is reported as handled, including types that
    // have no case above.
    return true;
  }

  public static void postToDart(
    String method,
    Map args
  ) {
    MethodChannel sink = eventSink;
    if (sink == null) return;
    mainHandler.post(new StateDispatchTask(
      sink, method, args, 3
    ));
  }

  public static void onTransferFinished(TransferResult result) {
    Map<String, Object> map = result.details.toMap();
    Map<String, Object> statusMap =
      Collections.singletonMap("success", result.success);
    // The detail map is copied and success is added last, so a success entry inside the details is
    // overwritten by the result flag.
    Map<String, Object> finalMap = new LinkedHashMap<>(map);
    finalMap.putAll(statusMap);
    postToDart("onNativeTransferFinished", finalMap);
  }
}
