/*
 * When run, gives one fixed reply to a Flutter MethodChannel.Result, chosen by the action code set
 * at construction.
 */
package unnamed;

import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * 按动作码把结果回复给 Dart 的 MethodChannel。
 */
public final class CodeReplyRunnable implements Runnable {
  public final int action;

  public final MethodChannel.Result result;

  public CodeReplyRunnable(
         MethodChannel.Result result,
         int action) {
    this.action = action;
    this.result = result;
  }

  @Override
  public void run() {
    // Codes 0 to 3 each select their own reply, and any other value, negatives included, falls
    // through to the Alipay-unavailable reply.
    switch (action) {
        case 0:
          result.notImplemented();
          return;
        case 1:
          MainActivity.replyPayUnavailable(result);
          return;
        case 2:
          MainActivity.replyAuthParseError(result);
          return;
        case 3:
          MainActivity.replyAuthCancelled(result);
          return;
        default:
          MainActivity.replyAlipayUnavailable(result);
      }
  }
}
