/*
 * Binder interface whose stub registers itself under a fixed interface descriptor, so that its
 * instances can be written to a parcel as strong binders.
 */
package vr.ipc;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    public static class ObjectWrapperStub extends com.google.android.aidl.BaseStub implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.vr.vrcore.library.api.IObjectWrapper");
        }
    }
}
