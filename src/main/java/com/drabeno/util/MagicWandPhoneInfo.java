/*
 * Reads device and SIM details through the telephony service and derives a stable per-install
 * identifier. Instance methods query the TelephonyManager taken from the Context given to the
 * constructor. The static getUDID resolves an identifier once per process and keeps it in a static
 * field and in the application's shared preferences. getMd5 hashes that identifier with a fixed
 * prefix. getUDID needs MagicWandApplication's preferences object and context to be available when
 * it is first called.
 */
package com.drabeno.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fendato.magicwand_X.MagicWandApplication;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class MagicWandPhoneInfo {
    private Context cxt;
    private TelephonyManager telephonyManager;
    /**
     * Holds the subscriber ID read by the last getProvidersName call; nothing else in this class
     * reads it.
     */
    private String IMSI;

    public MagicWandPhoneInfo(Context context) {
        this.cxt = context;
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取手机号码
     *
     * @return
     */
    public String getNativePhoneNumber() {
        return telephonyManager.getLine1Number();
    }

    /**
     * 获取手机服务商信息
     *
     * @return
     */
    public String getProvidersName() {
        String ProvidersName = "N/A";
        try {
            // A null subscriber ID makes the startsWith call below throw; the catch logs it and
            // "N/A" is returned, as it is for any prefix outside the four listed codes.
            IMSI = telephonyManager.getSubscriberId();
            System.out.println(IMSI);
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ProvidersName;
    }

    public String getIMEI() {
        TelephonyManager tm = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Each property becomes its own newline-prefixed "name = value" line, so the result starts
     * with a line break and null values show as the text "null".
     */
    public String getPhoneInfo() {
        TelephonyManager tm = (TelephonyManager) cxt
                .getSystemService(Context.TELEPHONY_SERVICE);

        String DeviceId = "\nDeviceId(IMEI) = " + tm.getDeviceId();
        String DeviceSoftwareVersion = "\nDeviceSoftwareVersion = "
                + tm.getDeviceSoftwareVersion();
        String Line1Number = "\nLine1Number = " + tm.getLine1Number();
        String NetworkCountryIso = "\nNetworkCountryIso = "
                + tm.getNetworkCountryIso();
        String NetworkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
        String NetworkOperatorName = "\nNetworkOperatorName = "
                + tm.getNetworkOperatorName();
        String NetworkType = "\nNetworkType = " + tm.getNetworkType();
        String PhoneType = "\nPhoneType = " + tm.getPhoneType();
        String SimCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
        String SimOperator = "\nSimOperator = " + tm.getSimOperator();
        String SimOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
        String SimSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
        String SimState = "\nSimState = " + tm.getSimState();
        String SubscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
        String VoiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
        return DeviceId + DeviceSoftwareVersion + Line1Number
                + NetworkCountryIso + NetworkOperator + NetworkOperatorName
                + NetworkType + PhoneType + SimCountryIso + SimOperator
                + SimOperatorName + SimSerialNumber + SimState + SubscriberId
                + VoiceMailNumber;
    }

    /**
     * Preference key under which getUDID stores the derived identifier between launches.
     */
    protected static final String PREFS_DEVICE_ID = "gank_device_id";
    protected static String uuid;

    public static String getUDID() {
        // Lookup order is the cached static value, then the stored preference, then a value
        // derived from ANDROID_ID, then the device ID, and finally a random UUID; an empty cached
        // string counts as unset.
        if (uuid == null || "".equals(uuid)) {
            String id = MagicWandApplication.sp.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                // Use the ids previously computed and stored in the
                // prefs file
                uuid = id;
            } else {
                final String androidId = Settings.Secure.getString(MagicWandApplication.getContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // A null ANDROID_ID or the one literal value listed here is skipped, so such
                    // devices fall through to the device ID.
                    if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                        // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same ANDROID_ID
                        // always yields the same identifier string.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();

                    } else {
                        final String deviceId = ((TelephonyManager) MagicWandApplication.getContext().getSystemService(
                                Context.TELEPHONY_SERVICE)).getDeviceId();
                        // Only the random fallback differs between runs, and it stays fixed
                        // afterwards because it is written to preferences below.
                        uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                                .getBytes("utf8")).toString() : UUID.randomUUID().toString();

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Write the value out to the prefs file
                MagicWandApplication.sp.edit().putString(PREFS_DEVICE_ID,
                        uuid).commit();
            }
        }

        return uuid;
    }

    /**
     * @Description: 通过固定规则获得md5值
     */
    public static String getMd5() {
        // The hash input is the fixed prefix joined with getUDID's result, so the value changes
        // only when that identifier changes.
        return StringUtil.MD5("Fendato" + MagicWandPhoneInfo.getUDID());
    }

}
