// Stand-in for the framework's declaration of android.os.Message, so that aidl can resolve it.
package android.os;

parcelable Message;
