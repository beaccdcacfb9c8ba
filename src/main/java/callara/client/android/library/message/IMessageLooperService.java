/*
 * Defines the calls the main process makes into the socket looper across processes, with a Stub
 * for the looper side and a Proxy for the caller side. When caller and looper share a process,
 * asInterface hands back the object itself, so no parceling happens; otherwise it wraps the binder
 * in a Proxy. A Proxy call writes the interface token and any argument into a Parcel, transacts
 * synchronously and rethrows any exception the looper wrote. The Stub reads the same layout and
 * dispatches by transaction code.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * What the main process asks of the socket looper (process ":message"). Hand-written binder
 * interface in the form the aidl tool would generate.
 */
public interface IMessageLooperService extends IInterface {

    void setupMessageReadThreadPre() throws RemoteException;

    void setupMessageReadThread() throws RemoteException;

    void disConnect(String detail) throws RemoteException;

    void sendMessage(SocketMessage message) throws RemoteException;

    abstract class Stub extends Binder implements IMessageLooperService {
        static final String DESCRIPTOR = "callara.client.android.library.message.IMessageLooperService";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION. Stub and Proxy must agree on
         * them in both processes, so inserting or reordering a call shifts every later code.
         */
        static final int TRANSACTION_setupMessageReadThreadPre = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setupMessageReadThread = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disConnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy; null for a null binder. */
        public static IMessageLooperService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageLooperService) {
                return (IMessageLooperService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query is answered without an interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setupMessageReadThreadPre:
                    // enforceInterface rejects a Parcel whose token is not this descriptor, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    setupMessageReadThreadPre();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setupMessageReadThread:
                    data.enforceInterface(DESCRIPTOR);
                    setupMessageReadThread();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disConnect:
                    data.enforceInterface(DESCRIPTOR);
                    disConnect(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means the sender passed null, and sendMessage receives null; a 1
                    // means a SocketMessage follows.
                    sendMessage(data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMessageLooperService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Builds one request: the token, then either the detail string for disConnect, or, for
             * a call with hasArg, a 1 or 0 presence flag followed by the message. Flags 0 make the
             * transact a two-way call that blocks until the looper replies.
             */
            private void call(int code, String detail, SocketMessage message, boolean hasArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_disConnect) {
                        data.writeString(detail);
                    } else if (hasArg) {
                        if (message != null) {
                            data.writeInt(1);
                            message.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    mRemote.transact(code, data, reply, 0);
                    // readException rethrows an exception the looper side wrote into the reply, so
                    // remote failures surface here.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setupMessageReadThreadPre() throws RemoteException {
                call(TRANSACTION_setupMessageReadThreadPre, null, null, false);
            }

            @Override
            public void setupMessageReadThread() throws RemoteException {
                call(TRANSACTION_setupMessageReadThread, null, null, false);
            }

            @Override
            public void disConnect(String detail) throws RemoteException {
                // detail is the only string argument; call writes it because of the code, not
                // because of the hasArg flag.
                call(TRANSACTION_disConnect, detail, null, false);
            }

            @Override
            public void sendMessage(SocketMessage message) throws RemoteException {
                call(TRANSACTION_sendMessage, null, message, true);
            }
        }
    }
}
