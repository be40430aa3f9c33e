/*
 * Checks how VCPFeature decodes a raw get-VCP reply, and that a decoded feature comes back equal
 * from a Bundle and from a Parcel. Replies that are refused, mismatched or cut short must carry no
 * values. A parcel written for a failed query must read back as unsupported without disturbing the
 * data that follows it.
 */
package com.jalmetro.library;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCPFeatureTest {

    /**
     * Builds an eleven-byte reply with the result code at index 4, the VCP code at index 5, and
     * then the maximum and the current value, each as a big-endian pair; a max of 300 becomes the
     * bytes 1 and 44.
     */
    private static byte[] reply(int rc, int code, int max, int current) {
        return new byte[] {0x6E, (byte) 0x88, 0x02, 0x02, (byte) rc, (byte) code, 0x01,
                (byte) (max >> 8), (byte) max, (byte) (current >> 8), (byte) current};
    }

    @Test
    public void decodesRawReplyAndTravelsThroughBundleAndParcel() {
        VCPFeature feature = new VCPFeature(0x10, reply(0, 0x10, 300, 75));
        assertEquals(VCPFeature.VCP_RESULT_OK, feature.getResultCode());
        assertEquals(300, feature.getMaxValue());
        assertEquals(75, feature.getCurrentValue());
        assertEquals(VCPFeature.VCP_CODE_TYPE_SET_PARAMETER, feature.getVcpCodeType());

        Bundle bundle = new Bundle();
        feature.fillInBundle(bundle);
        assertEquals(feature, new VCPFeature(bundle));

        Parcel parcel = Parcel.obtain();
        feature.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(feature, VCPFeature.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void refusedMismatchedAndShortRepliesCarryNoValues() {
        // A nonzero result code at index 4 is reported as unsupported, and the values read as
        // INVALID_VALUE.
        VCPFeature refused = new VCPFeature(0x10, reply(1, 0x10, 300, 75));
        assertEquals(VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, refused.getResultCode());
        assertEquals(VCPFeature.INVALID_VALUE, refused.getCurrentValue());

        // When the code in the reply differs from the requested one, the result stays OK but the
        // values are invalid.
        VCPFeature mismatched = new VCPFeature(0x10, reply(0, 0x12, 300, 75));
        assertEquals(VCPFeature.VCP_RESULT_OK, mismatched.getResultCode());
        assertEquals(VCPFeature.INVALID_VALUE, mismatched.getMaxValue());

        // Four bytes, and eight bytes cut from a good reply, are both too short to hold the
        // values, and either case is reported as unsupported.
        VCPFeature tooShort = new VCPFeature(0x10, new byte[4]);
        assertEquals(VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, tooShort.getResultCode());
        VCPFeature cutOk = new VCPFeature(0x10, Arrays.copyOf(reply(0, 0x10, 300, 75), 8));
        assertEquals(VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, cutOk.getResultCode());
    }

    @Test
    public void parcelOfFailedQueryReadsBackAsUnsupported() {
        Parcel parcel = Parcel.obtain();
        // A result code of 7 reads back as unsupported with invalid values; the string written
        // after the feature shows that reading consumes exactly the feature's own fields.
        new VCPFeature(0x99, 7, 1, 2, VCPFeature.VCP_CODE_TYPE_MOMENTARY).writeToParcel(parcel, 0);
        parcel.writeString("next");
        parcel.setDataPosition(0);
        VCPFeature read = new VCPFeature(parcel);
        assertEquals(VCPFeature.VCP_RESULT_UNSUPPORTED_VCP_CODE, read.getResultCode());
        assertEquals(VCPFeature.INVALID_VALUE, read.getCurrentValue());
        assertEquals("next", parcel.readString());
        parcel.recycle();
    }
}
