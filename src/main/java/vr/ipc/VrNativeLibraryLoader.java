package vr.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VrNativeLibraryLoader extends IInterface {
	
	   public static abstract class VrNativeLibraryLoaderStub extends c.d.d.c.b.b
	    implements VrNativeLibraryLoader
	   {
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
	    extends c.d.d.c.b.a
	    implements VrNativeLibraryLoader
	   {
	    public VrNativeLibraryLoaderProxy(IBinder binder)
	    {
	      super(binder, "com.google.vr.vrcore.library.api.IVrNativeLibraryLoader");
	    }
	    
	    public long loadLibrary(int first, int second, int third)
	      throws RemoteException
	    {
	      Parcel parcel = c();
	      parcel.writeInt(first);
	      parcel.writeInt(second);
	      parcel.writeInt(third);
	      parcel = a(2, parcel);
	      long result = parcel.readLong();
	      parcel.recycle();
	      return result;
	    }
	    
	    public long loadNamedLibrary(String first, String second)
	      throws RemoteException
	    {
	      Parcel parcel = c();
	      parcel.writeString(first);
	      parcel.writeString(second);
	      parcel = a(5, parcel);
	      long result = parcel.readLong();
	      parcel.recycle();
	      return result;
	    }
	    
	    public long getApiVersion()
	      throws RemoteException
	    {
	      Parcel parcel = a(4, c());
	      long result = parcel.readLong();
	      parcel.recycle();
	      return result;
	    }
	   }
	}
	
}
