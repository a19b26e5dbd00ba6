// Stand-in for Android's hidden ITelephony binder interface as releases before 28 had it: only
// the members CallUtil calls (see BUILD.md "Pitfalls"). The transaction codes of those releases
// are not known here, so a remote binder's calls fail with RemoteException.
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    abstract class Stub extends Binder implements ITelephony {

        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local implementation behind binder, or one that reports that remote calls are
         * unavailable; null for a null binder.
         */
        public static ITelephony asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephony) {
                return (ITelephony) local;
            }
            return new ITelephony() {
                @Override
                public boolean endCall() throws RemoteException {
                    throw new RemoteException("ITelephony.endCall is not available");
                }

                @Override
                public void answerRingingCall() throws RemoteException {
                    throw new RemoteException("ITelephony.answerRingingCall is not available");
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
