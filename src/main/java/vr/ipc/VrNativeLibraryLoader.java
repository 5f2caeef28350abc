/*
 * Client side of a binder interface for loading native libraries in a remote service. The stub's
 * asInterface picks the local object when in-process and a proxy otherwise. Each proxy method
 * writes the interface token and its arguments, sends a numbered transaction, and reads a long
 * from the reply. The descriptor and transaction numbers must match what the service expects.
 */
package vr.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VrNativeLibraryLoader extends IInterface {
	
	   public static abstract class VrNativeLibraryLoaderStub extends com.google.android.aidl.BaseStub
	    implements VrNativeLibraryLoader
	   {
		  /**
		   * A null binder gives null; an in-process implementation is returned directly, with no
		   * proxy.
		   */
		  public static VrNativeLibraryLoader asInterface(IBinder binder)
		  {
		    if (binder == null) {
		      return null;
		    }
		    IInterface localInterface = binder.queryLocalInterface("com.google.vr.vrcore.library.api.IVrNativeLibraryLoader");
		    if ((localInterface instanceof VrNativeLibraryLoader)) {
		      return (VrNativeLibraryLoader)localInterface;
		    }
		    
		    return new VrNativeLibraryLoaderStub.VrNativeLibraryLoaderProxy(binder);
		  }
		  
		  protected VrNativeLibraryLoaderStub()
		  {
		    super(null);
		  }
	   
	   public static class VrNativeLibraryLoaderProxy
	    extends com.google.android.aidl.BaseProxy
	    implements VrNativeLibraryLoader
	   {
	    public VrNativeLibraryLoaderProxy(IBinder binder)
	    {
	      super(binder, "com.google.vr.vrcore.library.api.IVrNativeLibraryLoader");
	    }
	    
	    public long loadLibrary(int first, int second, int third)
	      throws RemoteException
	    {
	      Parcel parcel = obtainAndWriteInterfaceToken();
	      // Arguments are written in order, and the service must read them back in the same order.
	      parcel.writeInt(first);
	      parcel.writeInt(second);
	      parcel.writeInt(third);
	      // Code 2. An exception carried in the reply is rethrown before the long is read.
	      parcel = transactAndReadException(2, parcel);
	      long result = parcel.readLong();
	      parcel.recycle();
	      return result;
	    }
	    
	    public long loadNamedLibrary(String first, String second)
	      throws RemoteException
	    {
	      Parcel parcel = obtainAndWriteInterfaceToken();
	      parcel.writeString(first);
	      parcel.writeString(second);
	      // Code 5, with two strings after the token.
	      parcel = transactAndReadException(5, parcel);
	      long result = parcel.readLong();
	      parcel.recycle();
	      return result;
	    }
	    
	    public long getApiVersion()
	      throws RemoteException
	    {
	      // Code 4, with nothing written after the interface token.
	      Parcel parcel = transactAndReadException(4, obtainAndWriteInterfaceToken());
	      long result = parcel.readLong();
	      parcel.recycle();
	      return result;
	    }
	   }
	}
	
}
