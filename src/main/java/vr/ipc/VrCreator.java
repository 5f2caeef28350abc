/*
 * Client side of a binder interface that creates a native library loader in a remote service.
 * asInterface returns the local object when the binder lives in this process, and otherwise wraps
 * the binder in a proxy. The proxy's create call sends two object wrappers. It then returns the
 * loader interface built from the binder in the reply.
 */
package vr.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VrCreator extends IInterface {

    public static abstract class VrCreatorStub extends com.google.android.aidl.BaseStub implements VrCreator {

        public static VrCreator asInterface(IBinder binder) {
            // A null binder gives null; an in-process implementation is returned directly, with no
            // proxy.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.vr.vrcore.library.api.IVrCreator");
            if ((localInterface instanceof VrCreator)) {
                return (VrCreator) localInterface;
            }
            return new VrCreatorStub.VrCreatorProxy(binder);
        }

        protected VrCreatorStub() {
            super(null);
        }

        public static class VrCreatorProxy extends com.google.android.aidl.BaseProxy implements VrCreator {
            public VrCreatorProxy(IBinder binder) {
                super(binder, "com.google.vr.vrcore.library.api.IVrCreator");
            }

            public VrNativeLibraryLoader create(ObjectWrapper first, ObjectWrapper second) throws RemoteException {
                Parcel parcel = obtainAndWriteInterfaceToken();
                com.google.android.aidl.Codecs.writeStrongBinder(parcel, first);
                com.google.android.aidl.Codecs.writeStrongBinder(parcel, second);
                // Transaction code 4 must match the remote side's numbering for create. An
                // exception carried in the reply is raised before the binder is read.
                parcel = transactAndReadException(4, parcel);
                // A null binder in the reply gives a null loader.
                VrNativeLibraryLoader loader = VrNativeLibraryLoader.VrNativeLibraryLoaderStub.asInterface(parcel.readStrongBinder());
                parcel.recycle();
                return loader;
            }
        }
    }
}
