/*
 * Base for the service side of a Binder interface. It registers itself under a descriptor and
 * sends incoming calls to handleTransaction, which subclasses override.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    /**
     * @param descriptor
     *
     * The interface name.
     */
    public BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // Codes above 0xFFFFFF are past Binder's user range, so Binder's default handling gets
        // them first.
        if (transactionCode > 0xFFFFFF) {
            handled = super.onTransact(transactionCode, data, reply, flags);
        } else {
            // Throws when the parcel's interface token does not match this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // A system code that Binder left unhandled still reaches handleTransaction.
        if (!handled) {
            handled = handleTransaction(transactionCode, data, reply, flags);
        }
        return handled;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returning false reports the code as not handled.
     */
    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
