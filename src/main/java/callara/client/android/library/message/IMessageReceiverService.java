/*
 * Defines the callbacks the socket looper process makes into the main process, plus three queries
 * whose answers come back in the reply Parcel. The Stub side, in the main process, reads each
 * call's layout and writes either nothing or a single int or string after the no-exception marker.
 * The Proxy side, in the looper process, writes the token and an optional flagged message, then
 * reads that result back. call hands its reply Parcel to the small helpers, which read it and
 * recycle it, so ownership passes with the return value.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * What the socket looper (process ":message") tells the main process, which owns the account and
 * the message database. Hand-written binder interface in the form the aidl tool would generate.
 */
public interface IMessageReceiverService extends IInterface {

    void reset() throws RemoteException;

    boolean accountAvailable() throws RemoteException;

    String getSessionHost() throws RemoteException;

    boolean writeable(SocketMessage message) throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisConnect() throws RemoteException;

    void onHeartTime() throws RemoteException;

    void onReceive(SocketMessage message) throws RemoteException;

    void onSendMessageFail(SocketMessage message) throws RemoteException;

    void onSendMessageSuccess(SocketMessage message) throws RemoteException;

    abstract class Stub extends Binder implements IMessageReceiverService {
        static final String DESCRIPTOR = "callara.client.android.library.message.IMessageReceiverService";
        /**
         * Codes run from FIRST_CALL_TRANSACTION in declaration order, and onTransact relies on
         * them being contiguous from reset to onSendMessageSuccess; a new call added past the end
         * must widen that range check.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_accountAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSessionHost = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_writeable = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDisConnect = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onHeartTime = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onSendMessageFail = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onSendMessageSuccess = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy; null for a null binder. */
        public static IMessageReceiverService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageReceiverService) {
                return (IMessageReceiverService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static SocketMessage readMessage(Parcel data) {
            // A 0 flag decodes to null; a 1 means the message bytes follow, matching what
            // Proxy.call writes when withMessage is true.
            return data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's default handling before the token check, so
            // every code that reaches the switch is one of the ten.
            if (code < TRANSACTION_reset || code > TRANSACTION_onSendMessageSuccess) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every call, so no case below repeats it.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_reset:
                    reset();
                    reply.writeNoException();
                    break;
                case TRANSACTION_accountAvailable: {
                    boolean result = accountAvailable();
                    reply.writeNoException();
                    // Booleans travel as an int after the no-exception marker, 1 for true and 0
                    // for false; callBoolean reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_getSessionHost: {
                    String result = getSessionHost();
                    reply.writeNoException();
                    // A null host string is written as is and read back as null by the Proxy.
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_writeable: {
                    boolean result = writeable(readMessage(data));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_onConnected:
                    onConnected();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onDisConnect:
                    onDisConnect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onHeartTime:
                    onHeartTime();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onReceive:
                    onReceive(readMessage(data));
                    reply.writeNoException();
                    break;
                case TRANSACTION_onSendMessageFail:
                    onSendMessageFail(readMessage(data));
                    reply.writeNoException();
                    break;
                // The default can only be onSendMessageSuccess, because the range check above lets
                // no other code through; a code added to the range without its own case would land
                // here.
                default:
                    onSendMessageSuccess(readMessage(data));
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static class Proxy implements IMessageReceiverService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; message is written when withMessage. Returns the reply to read. */
            private Parcel call(int code, SocketMessage message, boolean withMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withMessage) {
                        if (message != null) {
                            data.writeInt(1);
                            message.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    // Flags 0 make this a blocking two-way call; when transact returns, the reply
                    // holds the main process's answer, or an exception that readException
                    // rethrows.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // On success the reply is returned unrecycled, and the caller owns it and must
                    // recycle it after reading. If an exception is thrown, it is recycled here so
                    // nothing leaks.
                    return reply;
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } catch (RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // data is never needed after transact, so it is recycled on every path.
                    data.recycle();
                }
            }

            private void callVoid(int code, SocketMessage message, boolean withMessage) throws RemoteException {
                // Nothing is read from a void call's reply beyond the exception check already
                // done, so it is recycled at once.
                call(code, message, withMessage).recycle();
            }

            private boolean callBoolean(int code, SocketMessage message, boolean withMessage) throws RemoteException {
                Parcel reply = call(code, message, withMessage);
                try {
                    // Worked case: a reply int of 1 gives true and 0 gives false; the finally
                    // recycles the reply even if reading throws.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                callVoid(TRANSACTION_reset, null, false);
            }

            @Override
            public boolean accountAvailable() throws RemoteException {
                return callBoolean(TRANSACTION_accountAvailable, null, false);
            }

            @Override
            public String getSessionHost() throws RemoteException {
                // Reads the reply directly because the result is a string, which neither helper
                // returns.
                Parcel reply = call(TRANSACTION_getSessionHost, null, false);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean writeable(SocketMessage message) throws RemoteException {
                // writeable is the only query that carries a message, so the answer can depend on
                // the message passed; a null message travels as flag 0 and arrives as null.
                return callBoolean(TRANSACTION_writeable, message, true);
            }

            @Override
            public void onConnected() throws RemoteException {
                callVoid(TRANSACTION_onConnected, null, false);
            }

            @Override
            public void onDisConnect() throws RemoteException {
                callVoid(TRANSACTION_onDisConnect, null, false);
            }

            @Override
            public void onHeartTime() throws RemoteException {
                callVoid(TRANSACTION_onHeartTime, null, false);
            }

            @Override
            public void onReceive(SocketMessage message) throws RemoteException {
                callVoid(TRANSACTION_onReceive, message, true);
            }

            @Override
            public void onSendMessageFail(SocketMessage message) throws RemoteException {
                callVoid(TRANSACTION_onSendMessageFail, message, true);
            }

            @Override
            public void onSendMessageSuccess(SocketMessage message) throws RemoteException {
                callVoid(TRANSACTION_onSendMessageSuccess, message, true);
            }
        }
    }
}
