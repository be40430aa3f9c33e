// Stand-in for the framework's declaration of android.os.Bundle, so that aidl can resolve it.
package android.os;

parcelable Bundle;
