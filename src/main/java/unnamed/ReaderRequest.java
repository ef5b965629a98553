/*
 * Google Play services API call that asks a remote reader service, over Binder, to run a request
 * for a given reader type. On execution it writes a callback binder, a fixed name and readerType
 * into a request parcel and sends it as transaction 42. A failure becomes a ReaderResult that
 * carries the failure status and no payload.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.Objects;

public final class ReaderRequest extends BaseImplementation.ApiMethodImpl<Result, Api.AnyClient> {

  public final int readerType;

  public ReaderRequest(GoogleApiClient apiClient, Api<?> api, int readerType) {
    super(api, apiClient);
    this.readerType = readerType;
    Objects.requireNonNull(apiClient);
  }

  @Override
  public final Result createFailedResult(Status status) {
    return new ReaderResult(status, null);
  }

  @Override
  public final void doExecute(Api.AnyClient client) throws RemoteException {
    ReaderServiceProxy readerServiceProxy =
        (ReaderServiceProxy) ((BaseGmsClient) client).getService();
    ReaderCallback callback = new ReaderCallback(this, 1);
    Parcel parcel = readerServiceProxy.obtainRequestParcel();
    // Parcel values are read back in the order they were written, so the callback, the name and
    // readerType must keep this order to match the receiving side.
    parcel.writeStrongInterface(callback);
    parcel.writeString("wristtale_reader");
    parcel.writeInt(readerType);
    readerServiceProxy.transact(parcel, 42);
  }
}
