package com.jalmetro.library.poe;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * PoE Custom Bundle helper. Parses the poe-cust.xml file into a bundle.
 * Holds the PoE/Power management feature bundle key names.
 */
public class PoeCustomBundle {
    private static final String TAG = "PoeCustomBundle";
    private static final boolean DBG = true;
    private static final String SDCARD_POE_CUST_PATH = "/sdcard/Download/poe-cust.xml";

    //xml key name
    private static final String[] POE_FEATURE_SETTING_KEY_NAME_LIST = {
            "usb_port1",
            "usb_port2",
            "usb_port3",
            "usb_port4",
            "usb_port5",
            "usb_port6",
            "bt",
            "wifi",
            "gpio_output",
            "hdmi_ouput",
            "brightness_setting",
            "volume_ratio",
            "brightness_restrict_on",
            "volume_restrict_on"
    };

    /**
     * Positions line up with POE_FEATURE_SETTING_KEY_NAME_LIST, so "usb_port1" pairs with
     * "usb_port1_power". The last four settings have no power key. Their empty entries are skipped
     * by the isEmpty check when the row is read.
     */
    private static final String[] POE_FEATURE_POWER_KEY_NAME_LIST = {
            "usb_port1_power",
            "usb_port2_power",
            "usb_port3_power",
            "usb_port4_power",
            "usb_port5_power",
            "usb_port6_power",
            "bt_power",
            "wifi_power",
            "gpio_output_power",
            "hdmi_ouput_power",
            "",
            "",
            "",
            ""
    };

    private static final String[] POE_PLATFORM_POWER_KEY_NAME_LIST = {
            "poe_capacity",
            "max_user_power",
            "platform_idle_power",
            "poe_safeguard_power"
    };

    public static Bundle createPoeBundle() {
        return createPoeBundle(SDCARD_POE_CUST_PATH);
    }

    public static Bundle createPoeBundle(String custFile) {
        Log.d(TAG,"createPoeBundle with custFile :"+custFile);
        Bundle bPoeCustom = null;
        File file = new File(custFile);
        // A missing file returns null. A file that exists but fails to parse returns an empty
        // bundle, so callers can tell the two cases apart.
        if(file.exists() == false) {
            Log.e(TAG, "abort createPoeBundle, not exist file:" + custFile);
            return bPoeCustom;
        }
        bPoeCustom = new Bundle();
        FileReader confreader = null;
        try {
            confreader = new FileReader(file);
            XmlPullParser confparser = Xml.newPullParser();
            confparser.setInput(confreader);
            // The root element must be 'poecustoms'. Any other root throws, the exception is
            // logged at the catch below, and the bundle comes back empty.
            beginDocument(confparser, "poecustoms");
            loadPoeCustomToBundle(bPoeCustom, confparser);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: '" + custFile + "'", e);
        } catch (Exception e) {
            Log.e(TAG, "createPoeBundle: Exception while parsing '" + custFile + "'", e);
        } finally {
            try {
                if (confreader != null) confreader.close();
            } catch (IOException e) {
            }
        }
        return bPoeCustom;
    }

    /**
     * Loads the PoE custom settings from an xml file in the assets dir to a bundle
     * @param assetManager the asset manager to open the file with
     * @param assetKey the asset file name
     * @return the PoE custom bundle
     */
    public static Bundle createPoeBundleFromAsset(AssetManager assetManager, String assetKey) {
        Log.d(TAG,"createPoeBundleFromAsset :"+assetKey);
        // Unlike the file variant, this never returns null. If the asset fails to open or parse,
        // the result is an empty bundle.
        Bundle bPoeCustom = new Bundle();
        InputStream ins = null;
        try {
            XmlPullParser confparser = Xml.newPullParser();
            ins = assetManager.open(assetKey);
            confparser.setInput(ins, StandardCharsets.UTF_8.name());
            beginDocument(confparser, "poecustoms");
            loadPoeCustomToBundle(bPoeCustom, confparser);
        } catch (IOException e) {
            Log.e(TAG, "open asset " + assetKey + " exception", e);
        } catch (Exception e) {
            Log.e(TAG, "createPoeBundleFromAsset: Exception while parsing '" + assetKey + "'", e);
        } finally {
            try {
                if (ins != null) ins.close();
            } catch (IOException e) {
            }
        }
        return bPoeCustom;
    }

    /**
     * Skips elements until the first 'poecustom' row is found and loaded, or the end of the document is reached.
     */
    private static void loadPoeCustomToBundle(Bundle bPoeCustom, XmlPullParser confparser) {
        if (confparser != null) {
            try {
                nextElement(confparser);
                // stop after the first 'poecustom' row has been loaded
                while (confparser.getEventType() != XmlPullParser.END_DOCUMENT
                        && !loadPoeCustomWithXmlRow(bPoeCustom, confparser)) {
                    nextElement(confparser);
                }
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Got XmlPullParserException while loading PoE custom." + e);
            } catch (IOException e) {
                Log.e(TAG, "Got IOException while loading PoE custom." + e);
            }
        }
    }

    /**
     * Reads a single 'poecustom' row from the XML configuration file, and inserts its attributes into the given
     * {@code bPoeCustom}. Returns {@code true} if the current element was a 'poecustom' row.
     */
    private static boolean loadPoeCustomWithXmlRow(Bundle bPoeCustom, XmlPullParser confparser) {
        if (!"poecustom".equals(confparser.getName())) return false;
        if (DBG) Log.d(TAG, "loadPoeCustomWithXmlRow, start");
        String xmlKey = "";
        String xmlValue = "";
        // Each setting's attribute name is also its bundle key, read as an int: usb_port1="1"
        // gives putInt("usb_port1", 1). A missing or empty attribute leaves the key absent, so
        // readers need a default. "1.5" fails Integer.parseInt and is only logged.
        for (int i = 0; i < POE_FEATURE_SETTING_KEY_NAME_LIST.length ; i++) {
            xmlKey = POE_FEATURE_SETTING_KEY_NAME_LIST[i];
            if (TextUtils.isEmpty(xmlKey)) continue;
            xmlValue = confparser.getAttributeValue(null, xmlKey);
            if (TextUtils.isEmpty(xmlValue)) continue;
            try {
                bPoeCustom.putInt(xmlKey, Integer.parseInt(xmlValue));
            } catch (NumberFormatException e) {
                Log.e(TAG, "xmlKey=" + xmlValue + ", value format error, should be int");
            }
        }
        xmlKey = "";
        xmlValue = "";
        // Power values are floats: poe_capacity="25.5" gives putFloat("poe_capacity", 25.5f). An
        // unparsable value is logged and its key stays absent.
        for (int i = 0; i < POE_PLATFORM_POWER_KEY_NAME_LIST.length ; i++) {
            xmlKey = POE_PLATFORM_POWER_KEY_NAME_LIST[i];
            if (TextUtils.isEmpty(xmlKey)) continue;
            xmlValue = confparser.getAttributeValue(null, xmlKey);
            if (TextUtils.isEmpty(xmlValue)) continue;
            try {
                bPoeCustom.putFloat(xmlKey, Float.parseFloat(xmlValue));
            } catch (NumberFormatException e) {
                Log.e(TAG, "xmlKey=" + xmlValue + ", value format error, should be float");
            }
        }
        for (int i = 0; i < POE_FEATURE_POWER_KEY_NAME_LIST.length ; i++) {
            xmlKey = POE_FEATURE_POWER_KEY_NAME_LIST[i];
            if (TextUtils.isEmpty(xmlKey)) continue;
            xmlValue = confparser.getAttributeValue(null, xmlKey);
            if (TextUtils.isEmpty(xmlValue)) continue;
            try {
                bPoeCustom.putFloat(xmlKey, Float.parseFloat(xmlValue));
            } catch (NumberFormatException e) {
                Log.e(TAG, "xmlKey=" + xmlValue + ", value format error, should be float");
            }
        }
        if (DBG) Log.d(TAG, "loadPoeCustomWithXmlRow, end");
        // Returns true whenever the element is a 'poecustom' row, even if none of its attributes
        // matched a known key. That still ends the search.
        return true;
    }

    /**
     * Moves the parser to the first start tag and checks that it has the given name.
     * Throws if no start tag is found or the name differs.
     */
    public static final void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException, IOException {
        int type;
        // Skips text and other non-start events. The loop also ends at END_DOCUMENT, so an empty
        // document cannot loop forever.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        // The document had no element at all.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(firstElementName)) {
            throw (new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName));
        }
    }

    /**
     * Moves the parser to the next start tag, or to the end of the document.
     */
    public static final void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type;
        // Leaves the parser on a START_TAG or at END_DOCUMENT. Callers check getEventType to tell
        // which.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
    }
}
