/*
 * Registers or clears the wakelock toggle and isEnabled message handlers on a DartExecutor, and
 * both channels use one lazily created codec.
 */
package unnamed;

import dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class WakelockApiSetup {
    public static final WakelockApiSetup INSTANCE = new WakelockApiSetup();
    public static final Lazy codec;

    static {
        // Built on the first getValue and then shared by both channels.
        codec = LazyKt.lazy(new CodecOptions(2));
    }

    public static void setUp(WakelockApiSetup companion, DartExecutor dartExecutor, WakelockPlusPlugin api) {
        String messageChannelSuffix = "";
        String separatedMessageChannelSuffix = "";
        // The suffix is empty here, so the channel names get no dotted suffix.
        if (messageChannelSuffix.length() > 0) {
            separatedMessageChannelSuffix = ".".concat(messageChannelSuffix);
        }
        BasicMessageChannel toggleChannel = new BasicMessageChannel(dartExecutor, "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle" + separatedMessageChannelSuffix, (MessageCodec) codec.getValue());
        // A non-null api gets ChannelHandler variant 0 for toggle and 1 for isEnabled, and a null
        // api removes any existing handler.
        if (api != null) {
            toggleChannel.setMessageHandler(new ChannelHandler(api, 0));
        } else {
            toggleChannel.setMessageHandler(null);
        }
        BasicMessageChannel isEnabledChannel = new BasicMessageChannel(dartExecutor, "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled" + separatedMessageChannelSuffix, (MessageCodec) codec.getValue());
        if (api != null) {
            isEnabledChannel.setMessageHandler(new ChannelHandler(api, 1));
        } else {
            isEnabledChannel.setMessageHandler(null);
        }
    }
}
