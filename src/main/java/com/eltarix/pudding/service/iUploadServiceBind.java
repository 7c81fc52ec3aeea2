/*
 * The binder interface of UploadService (written in the form aidl generates, like IProgressCallback).
 * TimeLineActivity binds to the service and calls it through iUploadServiceBind.Stub.asInterface.
 */
package com.eltarix.pudding.service;
/**
 * Each method is one transaction: the Proxy writes the interface token and the arguments into a
 * Parcel, transact carries it to the service's Stub, and onTransact reads them back in the same
 * order, calls the real method and writes the success marker and then the result into the reply.
 */
public interface iUploadServiceBind extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.eltarix.pudding.service.iUploadServiceBind
{
/**
 * Written as the first token of every call and checked by enforceInterface, so a Parcel meant for
 * another interface is rejected with a SecurityException; queryLocalInterface also looks the stub
 * up by it.
 */
private static final java.lang.String DESCRIPTOR = "com.eltarix.pudding.service.iUploadServiceBind";
/** Construct the stub and attach it to the interface. */
public Stub()
{
// Registers this object under DESCRIPTOR so asInterface in the same process finds it and skips the
// Proxy.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.eltarix.pudding.service.iUploadServiceBind interface,
 * generating a proxy if needed.
 */
public static com.eltarix.pudding.service.iUploadServiceBind asInterface(android.os.IBinder obj)
{
// A null binder gives a null interface, so callers must check the result before use.
if ((obj==null)) {
return null;
}
// In the service's own process the binder is the Stub itself, so calls go straight to it with no
// parceling; across processes queryLocalInterface returns null and a Proxy wraps the binder.
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.eltarix.pudding.service.iUploadServiceBind))) {
return ((com.eltarix.pudding.service.iUploadServiceBind)iin);
}
return new com.eltarix.pudding.service.iUploadServiceBind.Stub.Proxy(obj);
}
public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// INTERFACE_TRANSACTION is the framework's descriptor query and carries no interface token, so it
// is answered without enforceInterface.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_registerCallback:
{
// enforceInterface must come first, since it consumes the token the Proxy wrote ahead of the
// arguments; reading arguments without it would start at the wrong place.
data.enforceInterface(DESCRIPTOR);
com.eltarix.pudding.service.IProgressCallback _arg0;
// The callback crosses as a binder; a null callback sent by the Proxy arrives as a null binder and
// asInterface turns it back into null.
_arg0 = com.eltarix.pudding.service.IProgressCallback.Stub.asInterface(data.readStrongBinder());
this.registerCallback(_arg0);
// writeNoException marks the reply as successful; the Proxy's readException consumes this marker
// before it reads any result.
reply.writeNoException();
return true;
}
case TRANSACTION_unregisterCallback:
{
data.enforceInterface(DESCRIPTOR);
com.eltarix.pudding.service.IProgressCallback _arg0;
_arg0 = com.eltarix.pudding.service.IProgressCallback.Stub.asInterface(data.readStrongBinder());
this.unregisterCallback(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_clear:
{
data.enforceInterface(DESCRIPTOR);
this.clear();
reply.writeNoException();
return true;
}
case TRANSACTION_getProcessQueue:
{
data.enforceInterface(DESCRIPTOR);
// The Map goes out through writeMap, so its keys and values must be types a Parcel can write; the
// Proxy reads it back as a HashMap.
java.util.Map _result = this.getProcessQueue();
reply.writeNoException();
reply.writeMap(_result);
return true;
}
case TRANSACTION_deleteFile:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
this.deleteFile(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_addFile:
{
data.enforceInterface(DESCRIPTOR);
com.eltarix.pudding.data.FileData _arg0;
// A leading int 1 means a FileData follows and 0 means null; the Proxy's addFile writes the same
// flag, and both sides must keep this layout.
if ((0!=data.readInt())) {
_arg0 = com.eltarix.pudding.data.FileData.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.addFile(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_retry:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
com.eltarix.pudding.data.FileData _arg1;
// The key is read before the FileData flag because the Proxy's retry writes them in that order.
if ((0!=data.readInt())) {
_arg1 = com.eltarix.pudding.data.FileData.CREATOR.createFromParcel(data);
}
else {
_arg1 = null;
}
this.retry(_arg0, _arg1);
reply.writeNoException();
return true;
}
case TRANSACTION_cancel:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
this.cancel(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_getReadyFileData:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
com.eltarix.pudding.data.FileData _result = this.getReadyFileData(_arg0);
reply.writeNoException();
// The same 1 or 0 null flag as for arguments, read back by the Proxy's getReadyFileData.
if ((_result!=null)) {
reply.writeInt(1);
_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
}
else {
reply.writeInt(0);
}
return true;
}
case TRANSACTION_onActivityBind:
{
data.enforceInterface(DESCRIPTOR);
this.onActivityBind();
reply.writeNoException();
return true;
}
case TRANSACTION_onActivityUnBind:
{
data.enforceInterface(DESCRIPTOR);
this.onActivityUnBind();
reply.writeNoException();
return true;
}
case TRANSACTION_getUploadStatusByKey:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
// The status travels as a raw int, so the client and the service must share the same status
// values.
int _result = this.getUploadStatusByKey(_arg0);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_getNextRetryKey:
{
data.enforceInterface(DESCRIPTOR);
// A plain long with no null flag, so the absence of a key must be a value both sides agree on.
long _result = this.getNextRetryKey();
reply.writeNoException();
reply.writeLong(_result);
return true;
}
case TRANSACTION_removeRetryHead:
{
data.enforceInterface(DESCRIPTOR);
this.removeRetryHead();
reply.writeNoException();
return true;
}
case TRANSACTION_removeRetryKey:
{
data.enforceInterface(DESCRIPTOR);
long _arg0;
_arg0 = data.readLong();
this.removeRetryKey(_arg0);
reply.writeNoException();
return true;
}
}
// Binder.onTransact answers the framework's own codes and returns false for any other, which tells
// the caller the transaction was not handled.
return super.onTransact(code, data, reply, flags);
}
/**
 * Client side used across processes; every call blocks the caller until the service's onTransact
 * returns, because transact is given flags 0 rather than FLAG_ONEWAY.
 */
private static class Proxy implements com.eltarix.pudding.service.iUploadServiceBind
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
public void registerCallback(com.eltarix.pudding.service.IProgressCallback cb) throws android.os.RemoteException
{
// Both Parcels come from a pool, so the finally block recycles them even when transact or
// readException throws.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// A null callback is sent as a null binder, which the Stub turns back into null.
_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
// readException rethrows here an exception the service's side wrote into the reply, so a failure
// inside the service surfaces in the caller before any result is read.
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void unregisterCallback(com.eltarix.pudding.service.IProgressCallback cb) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void clear() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public java.util.Map getProcessQueue() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.util.Map _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_getProcessQueue, _data, _reply, 0);
_reply.readException();
// The loader of this class rebuilds any app-defined value types inside the map.
java.lang.ClassLoader cl = (java.lang.ClassLoader)this.getClass().getClassLoader();
_result = _reply.readHashMap(cl);
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
public void deleteFile(long key) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(key);
mRemote.transact(Stub.TRANSACTION_deleteFile, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
/**
 * The FileData is flattened into the Parcel, so changes the caller makes afterwards are not seen
 * by the service.
 */
public void addFile(com.eltarix.pudding.data.FileData file) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((file!=null)) {
_data.writeInt(1);
// Flags 0 here, where the Stub uses PARCELABLE_WRITE_RETURN_VALUE, because this FileData is an
// argument, not a return value.
file.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_addFile, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void retry(long key, com.eltarix.pudding.data.FileData f) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(key);
if ((f!=null)) {
_data.writeInt(1);
f.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_retry, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void cancel(long key) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(key);
mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
/**
 * The result is built anew from the reply, so changing it does not change the service's copy.
 */
public com.eltarix.pudding.data.FileData getReadyFileData(long key) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
com.eltarix.pudding.data.FileData _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(key);
mRemote.transact(Stub.TRANSACTION_getReadyFileData, _data, _reply, 0);
_reply.readException();
// A 0 flag means the service had no FileData for the key and returns null.
if ((0!=_reply.readInt())) {
_result = com.eltarix.pudding.data.FileData.CREATOR.createFromParcel(_reply);
}
else {
_result = null;
}
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
public void onActivityBind() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_onActivityBind, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void onActivityUnBind() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_onActivityUnBind, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public int getUploadStatusByKey(long key) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(key);
mRemote.transact(Stub.TRANSACTION_getUploadStatusByKey, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
public long getNextRetryKey() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
long _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_getNextRetryKey, _data, _reply, 0);
_reply.readException();
_result = _reply.readLong();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
public void removeRetryHead() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_removeRetryHead, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void removeRetryKey(long key) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeLong(key);
mRemote.transact(Stub.TRANSACTION_removeRetryKey, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
/**
 * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and Proxy and Stub must
 * agree on them, so both ends must be built from the same list: inserting a method shifts every
 * later code.
 */
static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_clear = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_getProcessQueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_deleteFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_addFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_retry = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_getReadyFileData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
static final int TRANSACTION_onActivityBind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
static final int TRANSACTION_onActivityUnBind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
static final int TRANSACTION_getUploadStatusByKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
static final int TRANSACTION_getNextRetryKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
static final int TRANSACTION_removeRetryHead = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
static final int TRANSACTION_removeRetryKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
}
public void registerCallback(com.eltarix.pudding.service.IProgressCallback cb) throws android.os.RemoteException;
public void unregisterCallback(com.eltarix.pudding.service.IProgressCallback cb) throws android.os.RemoteException;
public void clear() throws android.os.RemoteException;
public java.util.Map getProcessQueue() throws android.os.RemoteException;
public void deleteFile(long key) throws android.os.RemoteException;
public void addFile(com.eltarix.pudding.data.FileData file) throws android.os.RemoteException;
public void retry(long key, com.eltarix.pudding.data.FileData f) throws android.os.RemoteException;
public void cancel(long key) throws android.os.RemoteException;
public com.eltarix.pudding.data.FileData getReadyFileData(long key) throws android.os.RemoteException;
public void onActivityBind() throws android.os.RemoteException;
public void onActivityUnBind() throws android.os.RemoteException;
public int getUploadStatusByKey(long key) throws android.os.RemoteException;
public long getNextRetryKey() throws android.os.RemoteException;
public void removeRetryHead() throws android.os.RemoteException;
public void removeRetryKey(long key) throws android.os.RemoteException;
}
