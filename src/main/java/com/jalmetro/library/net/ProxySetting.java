/*
 * Holds one network interface's proxy configuration as an immutable value of one of three kinds:
 * none, a static host and port with an exclusion list, or a PAC file URL. The public constructors
 * and static builders check their input and throw IllegalArgumentException on bad values. Static
 * settings go through validateStaticProxy and its two precompiled patterns. The Parcel and Bundle
 * constructors restore values written by writeToParcel or fillInBundle without any checks, so each
 * write side and its read side must keep the same order and keys. Builders without an interface
 * argument use eth0.
 */
package com.jalmetro.library.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxySetting implements Parcelable {
    private static final String TAG = "ProxySetting";
    private static final String DEFAULT_ETH_IFACE = "eth0";
    /**
     * Characters allowed in one hostname piece: ASCII letters, digits and underscore.
     */
    private static final String HC = "a-zA-Z0-9\\_";   // meaning 0-9a-zA-Z and _
    /**
     * Accepts the empty string, or dot-separated labels whose pieces may be joined by single
     * hyphens; e.g. "proxy-1.corp.lan" matches, while "-proxy", "a--b" and "a..b" do not.
     */
    private static final String HOSTNAME_REGEXP = "^$|^[" + HC + "]+(\\-["
    + HC + "]+)*(\\.[" + HC + "]+(\\-[" + HC + "]+)*)*$";
    /**
     * One exclusion entry: empty, or a hostname of the same shape, optionally preceded by "*"
     * and/or a dot, so "*.local", ".local" and "local" all match, while " local" with a space does
     * not.
     */
    private static final String EXCLUSION_REGEXP = "$|^(\\*)?\\.?[" + HC + "]+(\\-["
    + HC + "]+)*(\\.[" + HC + "]+(\\-[" + HC + "]+)*)*$";
    private static final Pattern HOSTNAME_PATTERN;
    private static final Pattern EXCLUSION_PATTERN;

    public enum ProxyType {
        NONE(0),
        STATIC(1),
        PAC(2);

        private final int mType;
        private ProxyType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        /**
         * Unknown integers map to NONE rather than throwing, so any parceled code still yields a
         * type.
         */
        public static ProxyType fromInteger(int x) {
            switch(x) {
                case 0:
                    return NONE;
                case 1:
                    return STATIC;
                case 2:
                    return PAC;
            }
            return NONE;
        }
    }

    /**
     * When built by the checking constructors, no field is null; fields unused by the chosen type
     * hold "", e.g. mHost for PAC.
     */
    public final String mIface;
    public final ProxyType mProxyType;
    public final String mHost;
    public final String mPort;
    public final String mExclusionList;
    public final String mPacFileUrl;


    /**
     * Builds a NONE setting; iface must be non-empty, and null counts as empty.
     */
    public ProxySetting(String iface)
    {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            throw new IllegalArgumentException("empty iface");
        }

        mIface = iface;
        mProxyType = ProxyType.NONE;
        mPacFileUrl = "";
        mHost = "";
        mPort = "";
        mExclusionList = "";
    }

    public static ProxySetting buildPacProxyWithIface(String iface, String url) {
        return new ProxySetting(iface, url);
    }

    public static ProxySetting buildPacProxy(String url) {
        return new ProxySetting(DEFAULT_ETH_IFACE, url);
    }

    public static ProxySetting buildDirectProxyWithIface(
            String iface, String host, String port, String exclusionList) {
        return new ProxySetting(iface, host, port, exclusionList);
    }

    public static ProxySetting buildDirectProxyWithIface(String iface, String host, String port) {
        return new ProxySetting(iface, host, port, "");
    }

    public static ProxySetting buildDirectProxy(String host, String port) {
        return new ProxySetting(DEFAULT_ETH_IFACE, host, port, "");
    }

    public ProxySetting()
    {
        this(DEFAULT_ETH_IFACE);
    }

    /**
     * Only emptiness of the URL is rejected, and only after the interface check; its format is not
     * examined.
     */
    public ProxySetting(String iface, String pacFileUrl)
    {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            throw new IllegalArgumentException("empty iface");
        }

        mIface = iface;
        mHost = "";
        mPort = "";
        mExclusionList = "";
        if (!TextUtils.isEmpty(pacFileUrl)) {
            mPacFileUrl = pacFileUrl;
            mProxyType = ProxyType.PAC;
        } else {
            throw new IllegalArgumentException("empty PAC URL");
        }
    }

    /**
     * The interface is checked first, then host, exclusion list and port together, and the first
     * failure message becomes the exception text. host, port and exclusionList must be non-null.
     * Empty host and port together pass, giving a STATIC setting with no host.
     */
    public ProxySetting(String iface, String host, String port, String exclusionList)
    {
        if (TextUtils.isEmpty(iface)) {
            log("empty iface");
            throw new IllegalArgumentException("empty iface");
        }

        String retString = validateStaticProxy(host, port, exclusionList);
        if (retString != null) {
            log("static proxy error: " + retString);
            throw new IllegalArgumentException(retString);
        }

        mIface = iface;
        mProxyType = ProxyType.STATIC;
        mHost = host;
        mPort = port;
        mExclusionList = exclusionList;
        mPacFileUrl = "";
    }

    public static final Creator<ProxySetting> CREATOR = new Creator<ProxySetting>() {
        public ProxySetting createFromParcel(Parcel in) {
            return new ProxySetting(in);
        }
        public ProxySetting[] newArray(int size) {
            return new ProxySetting[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, with no validation.
     */
    public ProxySetting(Parcel in) {
        mIface = in.readString();
        mProxyType = ProxyType.fromInteger(in.readInt());
        mHost = in.readString();
        mPort = in.readString();
        mExclusionList = in.readString();
        mPacFileUrl = in.readString();
    }

    /**
     * Missing keys become "", so iface can end up empty here, unlike in the checking constructors;
     * the type text is matched case-insensitively, and unknown text gives NONE.
     */
    public ProxySetting(Bundle bundle) {
        mIface = bundle.getString("iface", "");

        String type = bundle.getString("proxy_type", "");

        if (type.equalsIgnoreCase("none")) {
            mProxyType = ProxyType.NONE;
        } else if (type.equalsIgnoreCase("static")) {
            mProxyType = ProxyType.STATIC;
        } else if (type.equalsIgnoreCase("pac")) {
            mProxyType = ProxyType.PAC;
        } else {
            mProxyType = ProxyType.NONE;
        }

        mPacFileUrl = bundle.getString("proxyPacUrl", "");
        mHost = bundle.getString("proxy_host", "");
        mPort = bundle.getString("proxy_port", "");
        mExclusionList = bundle.getString("proxy_exclusion_list", "");
    }

    /**
     * Writes the type as lowercase text and uses the same keys the Bundle constructor reads.
     */
    public void fillInBundle(Bundle m) {
        m.putString("iface", mIface);

        if (mProxyType == ProxyType.NONE) {
            m.putString("proxy_type", "none");
        } else if (mProxyType == ProxyType.STATIC) {
            m.putString("proxy_type", "static");
        } else if (mProxyType == ProxyType.PAC) {
            m.putString("proxy_type", "pac");
        } else {
            m.putString("proxy_type", "none");
        }

        m.putString("proxyPacUrl", mPacFileUrl);
        m.putString("proxy_host", mHost);
        m.putString("proxy_port", mPort);
        m.putString("proxy_exclusion_list", mExclusionList);
    }

    /* Implement the Parcelable interface methods */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mIface);
        // The type travels as its integer code, which fromInteger maps back.
        out.writeInt(mProxyType.getType());
        out.writeString(mHost);
        out.writeString(mPort);
        out.writeString(mExclusionList);
        out.writeString(mPacFileUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Only the type feeds the hash, e.g. STATIC gives 1 * 31 = 31. This stays consistent with
        // equals, which also requires equal types, though every setting of one type shares a hash.
        int primeNum = 31;
        return ((mProxyType.getType()) * primeNum);
    }

    @Override
    public boolean equals(Object obj) {
        ProxySetting s;

        try {
            // A null obj casts without error and is caught by the check below; any other class
            // throws ClassCastException and yields false.
            s = (ProxySetting) obj;
        } catch (ClassCastException e) {
            return false;
        }

        if (obj == null)
            return false;

        // Text fields compare case-insensitively, so "ETH0" equals "eth0"; the type must be
        // identical.
        return mIface.equalsIgnoreCase(s.mIface) &&
            mProxyType == s.mProxyType &&
            mHost.equalsIgnoreCase(s.mHost) &&
            mPort.equalsIgnoreCase(s.mPort) &&
            mExclusionList.equalsIgnoreCase(s.mExclusionList) &&
            mPacFileUrl.equalsIgnoreCase(s.mPacFileUrl);
    }

    @Override
    public String toString() {
        return "ProxySetting: iface:"
            + mIface
            + ",proxy-type:"
            + mProxyType
            + ", Host:" + mHost
            + ", port:" + mPort
            + ",ExclusionList:" + mExclusionList
            + ",PacFileUrl:" + mPacFileUrl;
    }

    static {
        HOSTNAME_PATTERN = Pattern.compile(HOSTNAME_REGEXP);
        EXCLUSION_PATTERN = Pattern.compile(EXCLUSION_REGEXP);
    }

    /**
     * Checks run in a fixed order, and the first failure wins: host shape, then each
     * comma-separated exclusion entry, then port presence and range. An empty list splits to one
     * empty entry, which matches; entries may not contain spaces, so "a, b" fails.
     */
    private static String validateStaticProxy(String host, String port, String exclList) {
        Log.d(TAG, "validateStaticProxy");
        Matcher matcher = HOSTNAME_PATTERN.matcher(host);
        String[] exclListArray = exclList.split(",");

        if (!matcher.matches()) {
            return "invalid host";
        }

        for (String excl : exclListArray) {
            Matcher m = EXCLUSION_PATTERN.matcher(excl);
            if (!m.matches()) {
                return "invalid exclusion list";
            }
        }

        // A host needs a port and a port needs a host; both empty is allowed.
        if ((host.length() > 0) && (port.length() == 0)) {
            return "empty port";
        }

        if (port.length() > 0) {
            if (host.length() == 0) {
                return "empty host, but port is not empty";
            }
            int portVal = -1;

            try {
                portVal = Integer.parseInt(port);
            } catch (NumberFormatException ex) {
                return "port format error";
            }

            // The port must be 1 to 65535: "8080" passes, "0" and "70000" give "port error", and
            // "80a" gives "port format error" at the parse above.
            if ((portVal <= 0) || (portVal > 0xFFFF)) {
                return "port error";
            }
        }

        // Null means every check passed.
        return null;
    }

    private static void log(String s) {
        Log.w(TAG, s);
    }
}
