/*
 * Routes Flutter method-channel calls by kind. Kind 0 handles local book transfer and
 * remembered-watch lookups itself, while kinds 1 to 4 and every other value pass the call to
 * static MainActivity handlers. The kind-0 path shares static state in BleState: a parked request
 * waiting for permissions, an active request, a transport, a socket, a transfer job and a
 * remembered-watch job. A new send or remembered-watch call is accepted only when nothing is
 * parked or active and no remembered-watch job is running; otherwise the caller gets LOCAL_BUSY.
 * Sends validate their arguments and then either start at once or park while Bluetooth permissions
 * are requested.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;

import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.concurrent.CancellationException;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import java.util.Objects;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Selects which group of calls this instance answers; the switch in onMethodCall maps 0 to 4
     * to specific handlers and anything else to the update handler.
     */
    public final int kind;
    public final MainActivity activity;

    public ChannelCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Every branch either answers result once, or passes result on and then returns. It can pass
     * result to a PairingTask, to BleState.start inside a request, or to a request parked for
     * permissions.
     */
    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                String method = call.method;
                // A null method name falls through to notImplemented below.
                if (method != null) {
                    switch (method) {
                        case "cancel": {
                            // Any pending send is failed with BLE_CANCELLED before the transport,
                            // socket and transfer job are torn down.
                            LocalTransferRequest parked = BleState.parkedRequest;
                            if (parked != null) {
                                parked.onError("BLE_CANCELLED", "Cancelled");
                            }
                            // Only the parked slot is cleared here; the active request is told it
                            // failed but the slot is left as it is.
                            BleState.parkedRequest = null;
                            LocalTransferRequest active = BleState.activeRequest;
                            if (active != null) {
                                active.onError("BLE_CANCELLED", "Cancelled");
                            }
                            BleTransport transport = BleState.transport;
                            if (transport != null) {
                                transport.close();
                            }
                            // Closing the socket is best effort: any exception is swallowed, so
                            // the job still gets cancelled and the call still succeeds.
                            try {
                                Socket socket = BleState.socket;
                                if (socket != null) {
                                    socket.close();
                                }
                            } catch (Exception ignored) {
                            }
                            Job transferJob = BleState.transferJob;
                            if (transferJob != null) {
                                transferJob.cancel((CancellationException) null);
                            }
                            // Cancel always reports true, even when nothing was in progress.
                            result.success(Boolean.TRUE);
                            return;
                        }
                        // Both method names launch the same PairingTask, which is given the whole
                        // call and the result.
                        case "getRememberedWatch":
                        case "forgetRememberedWatch": {
                            if (BleState.parkedRequest == null && BleState.activeRequest == null) {
                                Job rememberedWatchJob = BleState.rememberedWatchJob;
                                if (rememberedWatchJob == null || !rememberedWatchJob.isActive()) {
                                    // The job is stored so that the busy checks here and in
                                    // sendBook see it while it runs. No result is sent from this
                                    // branch.
                                    BleState.rememberedWatchJob = BuildersKt.launch(BleState.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PairingTask(activity, result, call).run(continuation));
                                    return;
                                }
                            }
                            // Reached when a send is parked or active, or a previous
                            // remembered-watch job is still active.
                            result.error("LOCAL_BUSY", "Local pairing is busy", null);
                            return;
                        }
                        case "getProgressSupport":
                            result.success(Boolean.TRUE);
                            return;
                        case "sendBook":
                        case "sendWifiBook": {
                            if (BleState.parkedRequest == null && BleState.activeRequest == null) {
                                Job rememberedWatchJob = BleState.rememberedWatchJob;
                                if (rememberedWatchJob == null || !rememberedWatchJob.isActive()) {
                                    // The version check comes before any argument parsing, so
                                    // older devices get BLE_UNSUPPORTED even when the arguments
                                    // are bad.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                        result.error("BLE_UNSUPPORTED", "This local transfer currently requires Android 12 or later", null);
                                        return;
                                    }
                                    // Any exception in here is caught below and reported as
                                    // BLE_INVALID_ARGS. That covers a missing value, a non-string
                                    // argument failing its cast, a failed requirement, and
                                    // anything thrown while requesting permissions or starting.
                                    try {
                                        Object pathArg = call.argument("path");
                                        if (pathArg == null) {
                                            throw new IllegalArgumentException("Required value was null.");
                                        }
                                        String path = (String) pathArg;
                                        Object sourceKeyArg = call.argument("sourceKey");
                                        if (sourceKeyArg == null) {
                                            throw new IllegalArgumentException("Required value was null.");
                                        }
                                        String sourceKey = (String) sourceKeyArg;
                                        String rawCode = (String) call.argument("code");
                                        // A missing code becomes an empty string and surrounding
                                        // whitespace is trimmed, so " 1234 " is checked as "1234".
                                        String code = StringsKt.trim((CharSequence) (rawCode != null ? rawCode : "")).toString();
                                        // Only a Boolean true enables remembered mode; a missing
                                        // value or a value of any other type means false.
                                        boolean useRemembered = Objects.equals(call.argument("useRemembered"), Boolean.TRUE);
                                        String pairingId = null;
                                        if (useRemembered) {
                                            Object pairingIdArg = call.argument("pairingId");
                                            if (pairingIdArg != null) {
                                                pairingId = (String) pairingIdArg;
                                            } else {
                                                throw new IllegalArgumentException("Required value was null.");
                                            }
                                        }
                                        // In remembered mode the code must be empty and the
                                        // pairing id must be exactly 32 lowercase hex digits. An
                                        // id with an uppercase letter, or one of 31 characters,
                                        // fails the requirement.
                                        if (useRemembered) {
                                            // A remembered watch is addressed by its pairing id instead of a code
                                            if (code.length() != 0 || !Pattern.compile("[a-f0-9]{32}").matcher(pairingId).matches()) {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                        } else if (!PairingCodes.isValid(code)) {
                                            BleUuids.requireValid(code);
                                        }
                                        String progressId = (String) call.argument("progressId");
                                        if (progressId == null) {
                                            // A missing progress id is replaced by a random UUID,
                                            // whose 36 characters of hex digits and hyphens pass
                                            // the pattern below.
                                            progressId = UUID.randomUUID().toString();
                                        }
                                        // A caller-supplied id must be 1 to 80 letters, digits or
                                        // hyphens, so an empty id or one containing an underscore
                                        // is rejected.
                                        if (!Pattern.compile("[a-zA-Z0-9-]{1,80}").matcher(progressId).matches()) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The request is flagged for Wi-Fi only when the method
                                        // name is sendWifiBook.
                                        LocalTransferRequest request = new LocalTransferRequest(path, sourceKey, code, Objects.equals(call.method, "sendWifiBook"), pairingId, progressId, result);
                                        // Both Bluetooth runtime permissions are needed. The first
                                        // one found missing triggers a single request for both and
                                        // stops the loop.
                                        List permissions = CollectionsKt.listOf(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"});
                                        if (!permissions.isEmpty()) {
                                            Iterator it = permissions.iterator();
                                            while (it.hasNext()) {
                                                // A permission not granted parks the request as pending so
                                                // the permission result can resume it, and that pending
                                                // state also makes the handler report busy.
                                                if (activity.checkSelfPermission((String) it.next()) != PackageManager.PERMISSION_GRANTED) {
                                                    BleState.parkedRequest = request;
                                                    activity.requestPermissions(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, MainActivity.BLE_PERMISSION_REQUEST);
                                                    return;
                                                }
                                            }
                                        }
                                        // With both permissions granted, the request, which
                                        // carries the result, goes straight to BleState.start.
                                        BleState.start(activity, request);
                                        return;
                                    } catch (Exception e) {
                                        // Clearing the parked slot here means a request parked
                                        // just before a failure cannot keep later sends reported
                                        // as busy.
                                        BleState.parkedRequest = null;
                                        // Every validation failure gets this same code and
                                        // message, whatever its cause.
                                        result.error("BLE_INVALID_ARGS", "Invalid book path or pairing code", null);
                                        return;
                                    }
                                }
                            }
                            // Reached when a send is parked or active, or a remembered-watch job
                            // is still active.
                            result.error("LOCAL_BUSY", "Another local book is being sent", null);
                            return;
                        }
                        default:
                            result.notImplemented();
                            return;
                    }
                }
                result.notImplemented();
                return;
            }
            // The remaining kinds only delegate; 5 and any other unmatched value go to the update
            // handler.
            case 1:
                MainActivity.handleConnectIqCall(activity, call, result);
                return;
            case 2:
                MainActivity.handleNativeTransferCall(activity, call, result);
                return;
            case 3:
                MainActivity.handleWearOsCall(activity, call, result);
                return;
            case 4:
                MainActivity.handlePayAndSignInCall(activity, call, result);
                return;
            default:
                MainActivity.handleUpdateCall(activity, call, result);
                return;
        }
    }
}
