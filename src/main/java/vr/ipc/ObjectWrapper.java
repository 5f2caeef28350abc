package vr.ipc;

import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    public static class ObjectWrapperStub extends c.d.d.c.b.b implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.vr.vrcore.library.api.IObjectWrapper");
        }
    }
}
