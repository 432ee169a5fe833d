package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy around an {@link IBinder} out-parcelled from another process.
 */
public abstract class RemoteProxy implements IInterface {

    public final IBinder remote;

    public final String descriptor;

    /**
     * @param remote
     * @param descriptor
     *
     * remote:
     *         A {@link IBinder} out-parcelled from another process
     *         representing an instance of the service interface.
     *
     * descriptor:
     *         The interface name.
     */
    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * The token written first is the one the stub's enforceInterface checks, so arguments go after
     * it.
     */
    public final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * data is recycled on every path. On success, the caller owns the returned reply and must
     * recycle it. readException rethrows an exception written by the remote side.
     */
    public final Parcel transactAndReadException(int transactionCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(transactionCode, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

}
