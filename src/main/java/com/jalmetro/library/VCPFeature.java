package com.jalmetro.library;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Result of one VCP query: the code, a result code, and the current value, maximum value and type
 * when the query succeeded. It can be built from a Bundle, a Parcel or a raw reply.
 */
public class VCPFeature implements Parcelable {

    private static final boolean DBG = false;

    /**
     * Invalid value
     */
    public final static int INVALID_VALUE = -1;

    /**
     * The vcp code type
     * Which can be set.
     */
    public final static int VCP_CODE_TYPE_SET_PARAMETER = 1;
    /**
     * Momentary type vcp code,
     * these vcp code can't be changed;
     */
    public final static int VCP_CODE_TYPE_MOMENTARY = 0;

    /**
     * Operation result is OK.
     */
    public final static int VCP_RESULT_OK = 0;

    /**
     * Operation result is unsupported VCP code.
     */
    public final static int VCP_RESULT_UNSUPPORTED_VCP_CODE = 1;

    private static final String LOG_TAG = "DdcciVCPFeature";

    private static final int VCP_REPLY_OP = 0x02;

    /**
     * Reply layout: the result code at 4, the echoed code at 5, the type at 6, then the maximum
     * and current values as two bytes each, high byte first.
     */
    public final static int VCP_REPLY_LENGTH = 11;
    public final static int VCP_REPLY_OP_OFFSET = 3;
    public final static int VCP_RC_OFFSET = 4;
    public final static int VCP_CP_OFFSET = 5;
    public final static int VCP_TP_OFFSET = 6;
    public final static int VCP_MAX_VALUE_OFFSET = 7;
    public final static int VCP_CURRENT_VALUE_OFFSET = 9;

    private int mVcpCode;
    private int mResultCode;

    private int mCurrentValue;
    private int mMaximumValue;
    private int mVcpCodeType;

    /**
     * Class constructor
     * @param bundle in which VCP information is bundled
     */
    public VCPFeature(Bundle bundle) {

        // Missing keys fall back to the same defaults as the no-argument constructor. The keys
        // match those written by fillInBundle.
        mVcpCode = bundle.getInt("vcp_code", INVALID_VALUE);
        mResultCode = bundle.getInt("result_code", VCP_RESULT_OK);
        mCurrentValue = bundle.getInt("current_value", INVALID_VALUE);
        mMaximumValue = bundle.getInt("max_value", INVALID_VALUE);
        mVcpCodeType = bundle.getInt("vcp_code_type", VCP_CODE_TYPE_SET_PARAMETER);
    }

    /**
     * Class constructor
     */
    public VCPFeature() {
        mVcpCode = INVALID_VALUE;
        mCurrentValue = INVALID_VALUE;
        mMaximumValue = INVALID_VALUE;
        mResultCode = VCP_RESULT_OK;
        mVcpCodeType = VCP_CODE_TYPE_SET_PARAMETER;
    }

    /**
    * Class constructor
    * @param vcpCode VCP code
    * @param rc VCP result code
    * @param currentValue the current value code
    * @param maxValue the maximum value code
    * @param codeType VCP code type
    */
    public VCPFeature(int vcpCode, int rc, int currentValue, int maxValue, int codeType) {
        mVcpCode = vcpCode;
        mResultCode = rc;
        // Values are kept only for an OK result. Otherwise they become INVALID_VALUE with the
        // settable type.
        if (rc == VCP_RESULT_OK) {
            mCurrentValue = currentValue;
            mMaximumValue = maxValue;
            mVcpCodeType = codeType;
        } else {
            mCurrentValue = INVALID_VALUE;
            mMaximumValue = INVALID_VALUE;
            mVcpCodeType = VCP_CODE_TYPE_SET_PARAMETER;
        }
    }

    private static void log(String s) {
        Log.w(LOG_TAG, s);
    }

    /**
     * Class constructor
     * @param vcpCode VCP code
     * @param replyRawData VCP reply data
     * -------------------------
     * replyRawDaya[3] = 0x02;
     * replyRawDaya[4] = result code
     * replyRawDaya[5] = VCP code
     * replyRawDaya[6] = VCP code type(  0:momentary    1:set parameter)
     * replyRawDaya[7] = maximum HI value
     * replyRawDaya[8] = maximum LO value
     * replyRawDaya[9] = current HI value
     * replyRawDaya[10] ==current LO value
     * -------------------------
     */
    public VCPFeature(int vcpCode, byte[] replyRawData) {
        mVcpCode = vcpCode;
        // A failed query needs six bytes; an OK one is read up to offset 10, so a shorter OK reply
        // counts as unavailable too.
        if (replyRawData == null || replyRawData.length <= VCP_CP_OFFSET
                || (replyRawData[VCP_RC_OFFSET] == VCP_RESULT_OK && replyRawData.length < VCP_REPLY_LENGTH)) {
            if (DBG) {
                log("Process raw data error, the raw data is unavailable");
            }
            mResultCode = VCP_RESULT_UNSUPPORTED_VCP_CODE;
            mCurrentValue = INVALID_VALUE;
            mMaximumValue = INVALID_VALUE;
            mVcpCodeType = VCP_CODE_TYPE_SET_PARAMETER;
            return;
        }

        // Masking with 0xFF treats the byte as unsigned, giving 0..255 instead of a negative
        // number.
        mResultCode = (replyRawData[VCP_RC_OFFSET] & 0xFF);
        if (mResultCode == VCP_RESULT_OK) {
            mVcpCodeType = (replyRawData[VCP_TP_OFFSET] & 0xFF);
            // Big-endian 16-bit value. For example, bytes 0x01 and 0x2C give (1 << 8) | 44 = 300.
            mMaximumValue = ((replyRawData[VCP_MAX_VALUE_OFFSET] & 0xFF) << 8)
                    | (replyRawData[VCP_MAX_VALUE_OFFSET + 1] & 0xFF);
            mCurrentValue = ((replyRawData[VCP_CURRENT_VALUE_OFFSET] & 0xFF) << 8)
                    | (replyRawData[VCP_CURRENT_VALUE_OFFSET + 1] & 0xFF);
            int cpcode = (replyRawData[VCP_CP_OFFSET] & 0xFF);
            // The reply echoes the requested code. On a mismatch the values are discarded, but the
            // result code stays OK.
            if (cpcode != vcpCode) {
                log("Get vcp error, CP:" + cpcode + ", but request vcpCode:" + vcpCode);
                mCurrentValue = INVALID_VALUE;
                mMaximumValue = INVALID_VALUE;
                mVcpCodeType = VCP_CODE_TYPE_SET_PARAMETER;
            }
        } else {
            mCurrentValue = INVALID_VALUE;
            mMaximumValue = INVALID_VALUE;
            mVcpCodeType = VCP_CODE_TYPE_SET_PARAMETER;
        }
    }

    /**
     * Class constructor
     * @param in parcel which contains VCPFeature
     */
    public VCPFeature(Parcel in) {
        mVcpCode = in.readInt();
        mResultCode = in.readInt();
        // Any non-OK result code is read back as VCP_RESULT_UNSUPPORTED_VCP_CODE, with the value
        // fields reset. All three values are read either way, as writeToParcel writes them.
        mCurrentValue = in.readInt();
        mMaximumValue = in.readInt();
        mVcpCodeType = in.readInt();
        if (mResultCode != VCP_RESULT_OK) {
            mResultCode = VCP_RESULT_UNSUPPORTED_VCP_CODE;
            mCurrentValue = INVALID_VALUE;
            mMaximumValue = INVALID_VALUE;
            mVcpCodeType = VCP_CODE_TYPE_SET_PARAMETER;
        }
    }

    /**
     * Class constructor
     * @param other VCPFeature object
     */
    public VCPFeature(VCPFeature other) {
        copyFrom(other);
    }

    /**
     * Store VCP information into bundle
     * @param bundle to store information
     */
    public void fillInBundle(Bundle bundle) {
        bundle.putInt("vcp_code", mVcpCode);
        bundle.putInt("result_code", mResultCode);
        bundle.putInt("current_value", mCurrentValue);
        bundle.putInt("max_value", mMaximumValue);
        bundle.putInt("vcp_code_type", mVcpCodeType);
    }

    /**
     * Get the VCP code
     * @return VCP code
     */
    public int getVcpCode() {
        return mVcpCode;
    }

    /**
     * Get the current value code
     * @return the current value code for VCP code
     */
    public int getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * Get the maximum value code
     * @return the maximum value code for VCP code
     */
    public int getMaxValue() {
        return mMaximumValue;
    }

    /**
     * Get the result code
     * @return the result code
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * Get the VCP code type
     * @return the VCP code type
     */
    public int getVcpCodeType() {
        return mVcpCodeType;
    }

    /**
     * Copy the information into this VCPFeature
     * @param other VCPFeature
     */
    protected void copyFrom(VCPFeature other) {
        mVcpCode = other.mVcpCode;
        mResultCode = other.mResultCode;
        mCurrentValue = other.mCurrentValue;
        mMaximumValue = other.mMaximumValue;
        mVcpCodeType = other.mVcpCodeType;
    }

    /**
     * Writes this VCPFeature into a parcel.
     * @param out the parcel where VCPFeature will be stored
     * @param flags 0 for other
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Always writes all five ints in this order.
        out.writeInt(mVcpCode);
        out.writeInt(mResultCode);
        out.writeInt(mCurrentValue);
        out.writeInt(mMaximumValue);
        out.writeInt(mVcpCodeType);
    }

    /**
     * @return describe contents
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Creates VCPFeature
     */
    public static final Parcelable.Creator<VCPFeature> CREATOR
            = new Parcelable.Creator() {

        /**
         * Create a VCPFeature object from a parcel.
         * @param in parcel which contents VCPFeature
         * @return VCPFeature object
         */
        public VCPFeature createFromParcel(Parcel in) {
            return new VCPFeature(in);
        }

        /**
         * Create an array of VCPFeature
         * @param size The array size
         * @return an array of VCPFeature with size
         */
        public VCPFeature[] newArray(int size) {
            return new VCPFeature[size];
        }
    };

    /**
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Uses only the code, so objects that are equal under equals always share a hash. For
        // example, code 16 gives 496.
        final int primeNum = 31;
        return mVcpCode*primeNum;
    }

    /**
     * Checks whether this object and o are equal.
     * @param o object for comparing
     * @return true if o is equal to this object.
     */
    @Override
    public boolean equals(Object o) {
        VCPFeature other;
        try {
            // A failed cast means another type. Casting null succeeds, so null is checked after
            // the cast instead.
            other = (VCPFeature) o;
        } catch (ClassCastException e) {
            return false;
        }
        if (o == null) {
            return false;
        }
        return mVcpCode == other.mVcpCode
                && mResultCode == other.mResultCode
                && mCurrentValue == other.mCurrentValue
                && mMaximumValue == other.mMaximumValue
                && mVcpCodeType == other.mVcpCodeType;
    }

    /**
     * @return VCPFeature string
     */
    @Override
    public String toString() {
        return "VCPFeature:" +
                "VCP code:" + mVcpCode +
                ", currentValue:" + mCurrentValue +
                ",maxValue:" + mMaximumValue;
    }
}
