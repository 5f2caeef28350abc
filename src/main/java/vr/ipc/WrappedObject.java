/*
 * Generic subclass of the object wrapper stub, registered under the same descriptor as its parent.
 */
package vr.ipc;

public final class WrappedObject<T> extends ObjectWrapper.ObjectWrapperStub {
	public WrappedObject(T value) {}
}
