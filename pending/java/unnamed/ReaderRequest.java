package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

/**
 * Remote call that asks the reader service for a reader of the given type.
 */
public final class ReaderRequest extends NB {

  public final int readerType;

  public ReaderRequest(hq apiClient, Kx api, int readerType) {
    super(api);
    this.readerType = readerType;
    Objects.requireNonNull(apiClient);
  }

  @Override
  public final rp H(Status status) {
    return new Cy(status, null);
  }

  @Override
  public final void N(t2 client) throws RemoteException {
    ReaderServiceProxy readerServiceProxy =
        (ReaderServiceProxy) ((wB) client).r();
    rB callback = new rB(this, 1);
    Parcel parcel = readerServiceProxy.d();
    Wy.b(parcel, callback);
    parcel.writeString("wristtale_reader");
    parcel.writeInt(readerType);
    readerServiceProxy.a(parcel, 42);
  }
}
