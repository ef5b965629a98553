package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.zad;

/**
 * Compiler-merged Play services client builders; kind 0 is the sign-in client builder
 * (SignInScopes.SCOPE_BUILDER), which Play services base holds as zad.zac.
 */
public final class ApiClientFactory extends Api.AbstractClientBuilder<Api.Client, Object> {
    public final int kind;

    public ApiClientFactory(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        // The generic cast is unchecked: it fails here only if zad.zac is not an
        // AbstractClientBuilder at all. Every kind reaches this same builder.
        return ((Api.AbstractClientBuilder<Api.Client, Object>) zad.zac).buildClient(context, looper, settings, options, callbacks, listener);
    }
}
