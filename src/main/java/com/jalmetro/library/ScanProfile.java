package com.jalmetro.library;

import android.elo.zbcr.IZebraBCRService;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Scan profile of the barcode reader service.
 */
public class ScanProfile implements Parcelable{
    private final static String TAG = "ScanProfile";

    /**
     * Enumerated Values used in setting a scan button property.
	 */
	public static final int LEFT_SCAN_BUTTON = 1;
	/**
	 * Button ids are single bits so both can be held in one mask; LEFT|RIGHT is 3.
	 */
	public static final int RIGHT_SCAN_BUTTON = 2;
	

	/**
	 * Enumerated Values used in setting an output format.
	 */
	public static final int FORMAT_PREFIX = 1;
	/**
	 * Prefix and suffix are kept as strings, not bits. Only HEX, TAB and ENTER are OR'ed into
	 * mEnabledFormats.
	 */
	public static final int FORMAT_SUFFIX = 2;
	public static final int FORMAT_HEX = 4;
	public static final int FORMAT_TAB = 8;
	public static final int FORMAT_ENTER = 16;

	/**
	 * Enumerated Values used in settings an output mode.
	 */
	public static final int OUTPUT_MODE_KEYBOARD = 1;
	/**
	 * Modes are bits, so keyboard plus intent is 1|2 = 3.
	 */
	public static final int OUTPUT_MODE_INTENT = 2;

    /**
     * Maps each code format name to a fixed number paired with it. The names here are the keys
     * that getAllCodeType returns and that resetCodeFormatToDefault writes into mAllCode.
     */
    private static final HashMap<String, Integer> ALL_CODEC_TYPE = new HashMap<String, Integer>() {
 		{
 		    put("Australian Postal", 291);
 		    put("Aztec", 574);
 		    put("Chinese 2of5", 408);
 		    put("Codabar", 7);
 		    put("Code 11", 10);
 		    put("Code 32", 86);
 		    put("Code 39", 0);
 		    put("Code 93", 9);
 		    put("Code 128", 8);
 		    put("Composite AB", 342);
 		    put("Composite C", 341);
 		    put("Datamatrix", 292);
 		    put("Decoder Signature", 93);
 		    put("Discrete 2of5", 5);
 		    put("DotCode", 1906);
 		    put("Dutch Postal", 326);
 		    put("EAN-8", 4);
 		    put("EAN-13", 3);
 		    put("GS1 DataBar", 338);
 		    put("Grid Matrix", 1718);
 		    put("GS1 DataBar Limited", 339);
 		    put("GS1 DataBar Expanded", 340);
 		    put("GS1 Datamatrix", 1336);
 		    put("GS1 QR Code", 1343);
 		    put("HAN XIN", 1167);
 		    put("Interleaved 2 of 5", 6);
 		    put("Japanese Postal", 290);
 		    put("Matrix 2of5", 618);
 		    put("Maxicode", 294);
 		    put("MICR E13B", 682);
 		    put("MicroPDF", 227);
 		    put("MicroQR", 573);
 		    put("MSI", 11);
 		    put("OCR A", 680);
 		    put("OCR B", 681);
 		    put("PDF417", 15);
 		    put("QR Code", 293);
 		    put("TLC 39", 371);
 		    put("Trioptic 39", 13);
 		    put("US Currency", 683);
 		    put("USPostnet", 89);
 		    put("US Planet", 90);
 		    put("UPC-A", 1);
 		    put("UPC-E0", 2);
 		    put("US4state FICS", 611);
            put("UPC E1", 12);
 		}
 	};

    /**
     * Each entry must match a key of ALL_CODEC_TYPE exactly, or resetCodeFormatToDefault will not
     * mark it enabled. getDefaultCodeType hands out this array itself.
     */
    private static final String[] DEFAULT_ENABLED_CODE_TYPE = new String [] {
        "Aztec",
        "Codabar",
        "Code 32",
        "Code 39",
        "Code 128",
        "Composite AB",
        "Composite C",
        "Datamatrix",
        "EAN-8",
        "EAN-13",
        "Maxicode",
        "MicroPDF",
        "PDF417",
        "QR Code",
        "TLC 39",
        "UPC-A",
        "UPC-E0"
    };
	/**
	 * param to get Scan Profile name
	 */
	private String mProfileName;
	/**
	 * Flag to indicate whether this profile is enabled.
	 */
	private boolean mProfileEnabled;
	/**
	 * Enabled code format.
	 */
	private HashMap<String, Integer> mAllCode = new HashMap<String, Integer>();
	/**
	 * Scanner parameter mapping table.
	 */
	private HashMap<Integer, Integer> mParams = new HashMap<Integer, Integer>();
	/**
	 * Flag to indicate whether this decode is enabled.
	 */
	private boolean mDecoderEnabled;
	

	private String mPrefix = "";
	
	private String mSuffix = "";

	/**
	 * Bitmask of FORMAT_HEX, FORMAT_TAB and FORMAT_ENTER. For example, hex plus enter is 4|16 =
	 * 20.
	 */
	private int mEnabledFormats;

	private int mEnabledScanButtons;
	
	private int mOutputMode;

	/**
	 * The format string must be comma-delimited
	 *
	 * Fields of format string:
	 *      Prefix,     Suffix,     HexFormat,  InsertTab,  InsertEnter
	 * index    0           1           2           3           4
	 */
	private String mOutputFormat = ",,0,0,0";

	/**
	 * Null for a profile built from a Parcel. Every setter then skips both the service call and
	 * the local update.
	 */
	private IZebraBCRService mService;
	

	/**
	 * Returns the name of the scan profile.
	 * @return Scan profile name
	 */
	public String getProfileName(){
	    Log.d(TAG,"getProfileName() - " + mProfileName);
		return mProfileName;
	}

	/**
	 * Returns whether this scan profile is enabled.
	 * @return true if the scan profile is enabled or false otherwise.
	 */
	public boolean isProfileEnabled(){
	    Log.d(TAG,"isProfileEnabled()? -" + mProfileEnabled);
		return mProfileEnabled;
	}
	/**
	 * Enables or disables this scan profile
	 * @param enabled is true to enable this profile or false to disable it.
	 */
	public void enableProfile(boolean enabled){
	    Log.d(TAG,"enableProfile() - " + enabled);
	    // The cached flag changes only after the service call returns without a RemoteException,
	    // so on failure it keeps the old value.
	    try {
	        if(mService != null) {
		        mService.enableProfile(mProfileName, enabled);
		        mProfileEnabled = enabled;
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"enable scan profile failed",e);
		}
	}

	/**
	 * Rename the scan profile name
	 * @param newName is scan profile's updated new name
	 *
	 * @return 0 if the profile has been renamed to newName
	 *          -1 if there is a naming conflict
	 */
	public int rename(String newName) {
	    Log.d(TAG,"rename to -" + newName);
	    int ret = -1;
	    try {
	        if(mService != null) {
		        // The service reports success as 0. Any other value, a null service or a
		        // RemoteException leaves the name unchanged and returns -1.
		        if (0 == mService.rename(mProfileName, newName)) {
					mProfileName = newName;
					ret = 0;
				}
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"enable decoder  failed",e);
		}
		
		return ret;
	}
	/**
	 * Enables or disables the decoder for this scan profile
	 * @param enabled is true to enable the decoder of this scan profile
	 *  or false to disable it.
	 */
	public void enableDecoder(boolean enabled){
	    Log.d(TAG,"enableDecoder() -" + enabled);
	    try {
	        if(mService != null) {
               mService.enableDecoder(mProfileName, enabled);
               mDecoderEnabled = enabled;
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"enable decoder  failed",e);
		}
	}
	/**
	 * Returns whether the decoder for this scan profile is enabled.
	 *
	 * @return true if the decoder for this scan profile is enabled
	 *  or false otherwise.
	 */
	public boolean isDecoderEnabled(){
	    Log.d(TAG,"isDecoderEnabled()? -" + mDecoderEnabled);
		return mDecoderEnabled;
	}
	/**
	 * Returns all supported code formats in this scan profile.
	 * @return List of supported code format strings.
	 */
	public String[] getAllCodeType(){
        return ALL_CODEC_TYPE.keySet().toArray(new String[0]);
	}

    /**
     * Returns default enabled code type list
     * @return List of enabled code format strings.
     */
    public String[] getDefaultCodeType() {
        return DEFAULT_ENABLED_CODE_TYPE;
    }

    /**
     * Returns 1 or 0 instead of a boolean, to match the values stored in mAllCode. Null entries in
     * the array never match.
     */
    private int isCodeEnabled(String[] enabledCodes, String code) {
        Log.d(TAG,"isCodeEnabled() -" + code);
        for(String tmp :enabledCodes) {
            if(null != tmp && tmp.equals(code))
                return 1;
        }
        return 0;
    }
	
	/**
	 * Resets the code format supported by this scan profile.
	 */
	public void resetCodeFormatToDefault(){
	    Log.d(TAG,"resetToDefaultCodeType()");
	    try {
	        if(mService != null) {
		        mService.resetCodeFormatToDefault(mProfileName);
				String key;
				// Only names in ALL_CODEC_TYPE are rewritten. Names loaded from the bundle that
				// are not in it keep their old cached value.
				for(Iterator<String> it = ALL_CODEC_TYPE.keySet().iterator(); it.hasNext();) {
					key = it.next();
                    int enable = isCodeEnabled(DEFAULT_ENABLED_CODE_TYPE, key);
                    mAllCode.put(key,enable);
					Log.d(TAG, "add code type: " + key + " - " + enable);
				}
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"reset code format  failed",e);
		}

	}
	/**
	 * Enables or disables a code format supported by this scan profile
	 * @param codeFormat is a code format to enable or disable.
	 * @param enabled is true to enable the code format or false to disable it.
	 */
	public void enableCodeFormat(String codeFormat, boolean enabled){
	    Log.d(TAG,"enableCodeFormat(): " + codeFormat +" - " + enabled);
	    try {
	        if(mService != null) {
		        mService.enableCodeFormat(mProfileName, codeFormat, enabled);
				mAllCode.put(codeFormat, enabled?1:0);
		   }
		}catch(RemoteException e) {
		    Log.e(TAG,"enable code format  failed",e);
		}
	}
	/**
	 * Returns whether the code format is enabled. These code formats
	 * are stored in this scan profile.
	 * @param codeFormat is the code format to check its status.
	 * @return true if this code format is enabled or false otherwise.
	 */
	public boolean isCodeFormatEnabled(String codeFormat){
	    boolean result = false;
         // codeFormat must already be a key in mAllCode. A missing key gives null, and unboxing it
         // throws NullPointerException.
         int val = mAllCode.get(codeFormat);
        result = (val==1);
        Log.d(TAG,"isCodeFormatEnabled? " + codeFormat + " - " + val);
		return result;
	}
	/**
	 * Allows a scanner parameter to be set at the scanner level of this
	 * scan profile. This sets a scanner parameter to the value of intVal.
	 * @param num is the scanner parameter number to be set.
	 * @param intVal is a scanner parameter value to be set at the scanner level.
	 */
	public void setScannerParam(int num,int intVal){
	    Log.d(TAG,"setScannerParam(): "+ num +" -"+ intVal);
	    try {
	        if(mService != null) {
		        mService.setScannerParam(mProfileName, num, intVal);
                mParams.put(num,intVal);
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"set scanner param failed",e);
		}
	}
	/**
	 * Removes a scanner parameter that has been set at the scanner level of this
	 * scan profile. This removes a scanner parameter and its value that has been
	 * set with the setScannerParam method.
	 * @param num is the scanner parameter number to remove.
	 */
	public void removeScannerParam(int num){
	    Log.d(TAG,"removeScannerParam(): "+ num);
	    try {
	        if(mService != null) {
		     mService.removeScannerParam(mProfileName, num);
             mParams.remove(Integer.valueOf(num));
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"remove scanner param failed",e);
		}
	}
	/**
	 * Retrieves the scanner parameter setting at the scanner level of this
	 * scan profile for the specified scanner parameter number.
	 * @param num is the scanner parameter number to get.
	 * @return Current setting value for this scanner parameter.
	 */
	public int getScannerParam(int num){
	    Log.d(TAG,"getScannerParam() - " + num);
	    // num must have been loaded or set before. An absent key gives null, and unboxing it
	    // throws NullPointerException.
	    return mParams.get(Integer.valueOf(num));
	}
	/**
	 * Returns all the scanner parameter settings stored in this
	 * scan profile.
	 * @return All stored scannner parameters and their settings.
	 */
	public HashMap<Integer, Integer> getAllScannerParms() {
		Log.d(TAG, "getAllScannerParms() ");
		// This is the live cache, not a copy. Changes made by the caller alter this profile's view
		// but never reach the service.
		return mParams;
	}
	/**
	 * Allows the output format of the scanned data by this scan profile to be set
	 * or modified. This method can set prefix, suffix, tab, enter code and hex
	 * expression.
	 * @param output is an output format type. This can be one of these types:
	 * <pre>
	 * PREFIX,
	 * SUFFIX,
	 * HEX,
	 * TAB,
	 * ENTER.
	 * </pre>
	 * @param content identifies the specific output format of the above type. This set
	 * the type and the character involved. The content is in string format.
	 * @param isAppended is the status of the output format to be set. It is a boolean
	 * value. The methods while set the output format.
	 */
	public void setOutputFormat(int output, String content, boolean isAppended){
	    Log.d(TAG,"setOutputFormat():"+ output+" - " + content);
	    try {
	        if(mService != null) {
	            mService.setOutputFormat(mProfileName,output,content,isAppended);
	            // Prefix and suffix are replaced by content whatever isAppended says. Any other
	            // output value is still sent to the service but changes no local state.
	            switch(output) {
	            case FORMAT_PREFIX:
                    mPrefix = content;
                    break;
                case FORMAT_SUFFIX:
                    mSuffix = content;
                    break;
                case FORMAT_ENTER:
                case FORMAT_TAB:
                case FORMAT_HEX:
                    if(isAppended) {
                        mEnabledFormats |= output;
                    }else {
                        // Clears just this flag. For example, 20 with ENTER cleared becomes 20 &
                        // ~16 = 4.
                        mEnabledFormats &= ~output;
                    }
                    Log.d(TAG,"enabled formats: "+ mEnabledFormats);
                    break;
                }
                // Kept in step with the fields, as writeToParcel writes this string.
                mOutputFormat = mPrefix + "," + mSuffix
                        + "," + ((mEnabledFormats & FORMAT_HEX) != 0 ? 1 : 0)
                        + "," + ((mEnabledFormats & FORMAT_TAB) != 0 ? 1 : 0)
                        + "," + ((mEnabledFormats & FORMAT_ENTER) != 0 ? 1 : 0);
		    }
		}catch(RemoteException e) {
		    Log.e(TAG,"remove scanner param failed",e);
		}
	}
	/**
	 * Retrieves an output format for this scan profile. It is specified by a format type
	 * that can be PREFIX or SUFFIX.
	 *
	 * @param type is the output format type. This can be one of these types:
	 * <pre>
	 * PREFIX,
	 * SUFFIX
	 * </pre>
	 *
	 * @return This is the output format associated with the type specified.
	 * This can be prefix or suffix string currently set. <b>NULL</b> is returned
	 * otherwise.
	 */
	public String getOutputFormatString(int type){
	    String ret = null;
	    Log.d(TAG,"getOutputFormatString() - " + type);
	    if(type == ScanProfile.FORMAT_PREFIX) {
	    	ret = mPrefix;
	    } else if(type == ScanProfile.FORMAT_SUFFIX) {
	    	ret = mSuffix;
	    }
      	// Any type other than PREFIX or SUFFIX returns null.
      	return ret;
	}
	/**
	 * Returns an output format type for this scan profile.
	 * This can be TAB, ENTER or HEX.
	 *
	 * @param type is the output format type. This can be one of these types:
	 * <pre>
	 * TAB,
	 * ENTER,
	 * HEX.
	 * </pre>
	 * @return true if the output format is set and false otherwise.
	 */
	public boolean getOutputFormatBoolean(int type) {
		Log.d(TAG,"getOutputFormatBoolean() - " + type + ", enabled formats: " + mEnabledFormats);
		boolean ret = false;
		// Only a single flag is accepted. A combined mask such as TAB|ENTER = 24 returns false
		// even when both are set.
		if(type == ScanProfile.FORMAT_HEX
			|| type == ScanProfile.FORMAT_TAB
			|| type == ScanProfile.FORMAT_ENTER) {
			ret = (mEnabledFormats & type) != 0;
		} 

		return ret;
	}

	/**
	 * Allows a scan button to be enabled or disabled.
	 *
	 * @param button is a scan button id to be set.
	 * @param enabled is the status to which the scan button is to be set.
	 * The status is either enabled or disabled.
	 */
	public void enableScanButton(int button, boolean enabled) {
		Log.d(TAG, "enableScanButton(): " + button + " - " + enabled);
		try {
			if(mService != null) {
				mService.enableScanButton(mProfileName, button, enabled);
				if(enabled) {
					mEnabledScanButtons |= button;
				} else {
					mEnabledScanButtons &= ~button;
				}
			}
		} catch(RemoteException e) {
			Log.e(TAG, "enable scan button failed", e);
		}
		// Runs even when the service call failed, so the logged mask may be the unchanged one.
		Log.d(TAG,"enabled scan button bits: "+ mEnabledScanButtons);
	}

	/**
	 * Retrieves the status of a scan button. It specifies whether
	 * this scan button is enabled or disabled.
	 *
	 * @param button is the scan button to check its status.
	 * @return true if the scan button is enabled or false otherwise.
	 */
	public boolean isScanButtonEnabled(int button) {
		Log.d(TAG,"isScanButtonEnabled() - " + button + ", enabled button bits: " + mEnabledScanButtons); 
		return (mEnabledScanButtons & button) != 0;
	}
	/**
	 * Enables or disables an output mode for this scan profile.
	 * This sets the scan data to be delivered via Keyboard or Intent
	 * or both Keyboard and Intent.
	 *
	 * @param output is an output mode to be set.
	 * The output can be KEYBOARD or INTENT.
	 *
	 * @param enabled enables (<b>true</b>) the specified output or disables
	 *        (<b>false</b>) the specified output.
	 */
	public void enableOutputMode(int output, boolean enabled) {
		Log.d(TAG, "enableOutputMode: " + output + " - " + enabled);
		try {
			if(mService != null) {
				mService.enableOutputMode(mProfileName, output, enabled);
				if(enabled) {
					mOutputMode |= output;
				} else {
					mOutputMode &= ~output;
				}
			}
		} catch(RemoteException e) {
			Log.e(TAG, "enable output mode failed", e);
		}
	}

	/**
	 * Retrieves the output mode type for this scan profile.
	 * This can be either KEYBOARD, INTENT or KEYBOARD|INTENT.
	 *
	 * @return An integer value in binary form representing
	 * one of these output modes:
	 * KEYBOARD
	 * INTENT
	 */
	public int getEnabledOutputMode() {
		 Log.d(TAG, "getEnabledOutputMode - " + mOutputMode);
		 return mOutputMode;
	}
	
	/**
	 * Builds the cached state from the bundle the service supplies. "output_format",
	 * "all_code_map" and "params_map" must be present, or a null dereference throws here.
	 */
	public ScanProfile(IZebraBCRService service, Bundle bundle) {
		mService = service;
		mProfileName = bundle.getString("name", null);
		mProfileEnabled = bundle.getInt("profile_enabled", 0) != 0;
		mDecoderEnabled = bundle.getInt("decoder_enabled", 1) != 0;

		mOutputFormat =  bundle.getString("output_format");
		splitOutputFormat();

		// default value.
		mEnabledScanButtons =  bundle.getInt("enabled_button", ScanProfile.LEFT_SCAN_BUTTON | ScanProfile.RIGHT_SCAN_BUTTON);
		mOutputMode = bundle.getInt("output_mode", ScanProfile.OUTPUT_MODE_KEYBOARD);

		// Only a NumberFormatException is caught. A non-numeric key stops the parameter loop, and
		// the entries already copied are kept.
		try {
            Bundle codeTypes = bundle.getBundle("all_code_map");
			Set<String> keys = codeTypes.keySet();
			String key;
			for(Iterator<String> it = keys.iterator(); it.hasNext(); ) {
				key = it.next();
				mAllCode.put(key, codeTypes.getInt(key));
			}
			Bundle params = bundle.getBundle("params_map");
			keys = params.keySet();
			for(Iterator<String> it = keys.iterator(); it.hasNext(); ) {
				key = it.next();
				// Bundle keys are strings, so parameter numbers arrive as decimal text and are
				// parsed back to int.
				mParams.put(Integer.parseInt(key), params.getInt(key));
			}	
		} catch (NumberFormatException e) {
			Log.e(TAG,e.getMessage(), e);
		}
	}

	/**
	 * Splits mOutputFormat into mPrefix, mSuffix and mEnabledFormats.
	 */
	private void splitOutputFormat() {
		// Needs at least five comma-separated fields, else indexing throws
		// ArrayIndexOutOfBoundsException. The default ",,0,0,0" splits into "", "", "0", "0", "0".
		// A prefix or suffix that contains a comma shifts every later field.
		String[] formats = mOutputFormat.split(",");
		mPrefix = formats[0];
		mSuffix = formats[1];

		// Only the exact text "1" sets a flag. Anything else leaves it cleared.
		if("1".equals(formats[2])) {
			mEnabledFormats |= ScanProfile.FORMAT_HEX;
		}
		if("1".equals(formats[3])) {
			mEnabledFormats |= ScanProfile.FORMAT_TAB;
		}
		if("1".equals(formats[4])) {
			mEnabledFormats |= ScanProfile.FORMAT_ENTER;
		}

        Log.d(TAG,"output format string:"+mOutputFormat);
	}

	//-------------------------Parcelable---------------------
	public ScanProfile(Parcel in) {
		// Fields must be read in the same order and with the same types that writeToParcel writes
		// them.
		mProfileName = in.readString();
		mProfileEnabled = in.readByte() != 0;
		mDecoderEnabled = in.readByte() != 0;
		mOutputFormat = in.readString();
		splitOutputFormat();
		mEnabledScanButtons = in.readInt();
		mOutputMode = in.readInt();
		// The values are Integer and String, which the boot class loader can resolve.
		mAllCode = in.readHashMap(HashMap.class.getClassLoader());
		mParams = in.readHashMap(HashMap.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are written as one byte each, 1 or 0, to match readByte in ScanProfile(Parcel).
		dest.writeString(mProfileName);
		dest.writeByte((byte)(mProfileEnabled ? 1 : 0));
		dest.writeByte((byte)(mDecoderEnabled ? 1 : 0));
		dest.writeString(mOutputFormat);
		dest.writeInt(mEnabledScanButtons);
		dest.writeInt(mOutputMode);
		dest.writeMap(mAllCode);
		dest.writeMap(mParams);
	}
	public static final Parcelable.Creator<ScanProfile> CREATOR = new Parcelable.Creator<ScanProfile>(){
		@Override
		public ScanProfile createFromParcel(Parcel in) {
			return new ScanProfile(in);
		}
		@Override
		public ScanProfile[] newArray(int size) {
			return new ScanProfile[size];
		}
	};
	//---------------------------------------------------------------
	private File mFile;
}
