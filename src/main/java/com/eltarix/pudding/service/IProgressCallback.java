/*
 * Defines a binder interface through which a callback receives progress and mode changes for an
 * item identified by a long id. Stub is the receiving side: onTransact unpacks each call's
 * arguments from the Parcel and dispatches to the abstract methods. Proxy is the calling side: it
 * writes the same arguments in the same order and sends them one-way, so the caller never waits
 * for a reply. asInterface chooses between the local object and a Proxy.
 */
package com.eltarix.pudding.service;

public interface IProgressCallback extends android.os.IInterface
{
public static abstract class Stub extends android.os.Binder implements com.eltarix.pudding.service.IProgressCallback
{
private static final java.lang.String DESCRIPTOR = "com.eltarix.pudding.service.IProgressCallback";
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Returns the Stub itself when the binder lives in this process, avoiding parceling; otherwise it
 * wraps the remote binder in a Proxy.
 */
public static com.eltarix.pudding.service.IProgressCallback asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.eltarix.pudding.service.IProgressCallback))) {
return ((com.eltarix.pudding.service.IProgressCallback)iin);
}
return new com.eltarix.pudding.service.IProgressCallback.Stub.Proxy(obj);
}
public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_progressChanged:
{
// Rejects a Parcel whose interface token is not this DESCRIPTOR before any argument is read.
data.enforceInterface(DESCRIPTOR);
long _arg0;
// Arguments must be read in the exact order the Proxy writes them: long, int, then string for
// modeChanged.
_arg0 = data.readLong();
int _arg1;
_arg1 = data.readInt();
this.progressChanged(_arg0, _arg1);
return true;
}
case TRANSACTION_modeChanged:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
int _arg1;
_arg1 = data.readInt();
java.lang.String _arg2;
_arg2 = data.readString();
this.modeChanged(_arg0, _arg1, _arg2);
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.eltarix.pudding.service.IProgressCallback
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
public void progressChanged(long itemId, int progress) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(itemId);
_data.writeInt(progress);
// FLAG_ONEWAY returns at once with no reply Parcel, so errors thrown by the receiver never reach
// the caller.
mRemote.transact(Stub.TRANSACTION_progressChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
public void modeChanged(long itemId, int mode, java.lang.String newPath) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(itemId);
_data.writeInt(mode);
_data.writeString(newPath);
mRemote.transact(Stub.TRANSACTION_modeChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
}
/**
 * Transaction codes shared by Proxy and Stub; their offsets must match on both sides for calls to
 * reach the right method.
 */
static final int TRANSACTION_progressChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_modeChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
}
public void progressChanged(long itemId, int progress) throws android.os.RemoteException;
public void modeChanged(long itemId, int mode, java.lang.String newPath) throws android.os.RemoteException;
}
