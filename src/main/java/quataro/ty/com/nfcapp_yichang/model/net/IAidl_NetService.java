/*
 * Declares one remote call, SendMsg, taking a string and returning a boolean, plus the Binder
 * plumbing that carries it between processes. Stub is the serving side: a subclass implements
 * SendMsg, and onTransact unpacks each incoming transaction, calls it and writes the result back.
 * asInterface is the client entry point: it returns the local object when caller and service share
 * a process, otherwise it wraps the binder in Proxy, whose SendMsg packs the string into a Parcel
 * and transacts. Both sides must agree on DESCRIPTOR and TRANSACTION_SendMsg.
 */
package quataro.ty.com.nfcapp_yichang.model.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 后台数据交互
 */
public interface IAidl_NetService extends IInterface {

    boolean SendMsg(String sMsg)throws RemoteException;

    public static abstract class Stub extends Binder implements IAidl_NetService {
        private static final java.lang.String DESCRIPTOR = "quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService";
        /**
         * The only transaction code; Proxy sends it and onTransact matches it, so both must stay
         * equal.
         */
        static final int TRANSACTION_SendMsg = Binder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService interface,
         * generating a proxy if needed.
         */
        public static quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process; otherwise calls must go through
            // Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService))) {
                return ((quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService) iin);
            }
            return new quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_SendMsg: {
                    // Rejects parcels not started with the same DESCRIPTOR token that
                    // Proxy.SendMsg writes.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = SendMsg(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy reads any
                    // nonzero as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements quataro.ty.com.nfcapp_yichang.model.net.IAidl_NetService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean SendMsg(String sMsg) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sMsg);
                    mRemote.transact(Stub.TRANSACTION_SendMsg, _data, _reply, 0);
                    // Rethrows an exception the serving side reported, before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
