/*
 * Function0 whose result depends on kind. Kind 0 builds a share-provider authority from a
 * ContextHolder. Kind 1 creates the API through WXEntryActivity, and any other kind through
 * WXPayEntryActivity. value must have the type its kind expects, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.Context;

import com.aldalin.wristtale.wxapi.WXEntryActivity;
import com.aldalin.wristtale.wxapi.WXPayEntryActivity;

import kotlin.jvm.functions.Function0;

public final class IndexedSupplier implements Function0 {
	public final int kind;
	public final Object value;

	public IndexedSupplier(int kind, Object value) {
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final Object invoke() {
		switch (kind) {
			case 0:
				// authority of the share provider, derived from the package name
				ContextHolder holder = (ContextHolder)value;
				Context context;
				// The activity is preferred; the holder's plain context is used only when no
				// activity is present. A package "a.b" yields "a.b.flutter.share_provider".
				if (holder.activity != null) {
					context = holder.activity;
				} else {
					context = holder.context;
				}
				return context.getPackageName() + ".flutter.share_provider";
			case 1:
				WXEntryActivity activity = (WXEntryActivity)value;
				return WXEntryActivity.createApi(activity);
			default:
				WXPayEntryActivity payActivity = (WXPayEntryActivity)value;
				return WXPayEntryActivity.createApi(payActivity);
		}
	}
}
