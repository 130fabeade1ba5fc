/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09, and checks whether a package is
 * installed. WGS-84 to GCJ-02 adds the offsets from transformLat and transformLon, scaled to
 * degrees with a and ee. transform does the same but returns points outside the outOfChina box
 * unchanged. The reverse and BD-09 conversions are one-step approximations, and bd09_To_Gps84
 * chains bd09_To_Gcj02 then gcj_To_Gps84. Methods take latitude first, except the List overload.
 */
package com.tortanix.bike.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tortanix.bike.model.GPSBean;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {
    public static double pi = 3.14159265358979324;
    public static double a = 6378245.0;
    public static double ee = 0.00669342162296594323;
    // 百度坐标类型
    public static final String BAIDU_LBS_TYPE = "bd09ll";

    /**
     * GPS 坐标的经纬度数组集合（[经度, 纬度]）转换成 GCJ-02 坐标
     */
    public static GPSBean gps84_To_Gcj02(List<Double> coordinates) {
        // The list order is [lon, lat], so index 1 becomes lat. Null, or any size other than 2,
        // yields GPSBean(0, 0) rather than an exception.
        if (coordinates != null && coordinates.size() == 2) {
            return gps84_To_Gcj02(coordinates.get(1), coordinates.get(0));
        } else {
            return new GPSBean(0, 0);
        }
    }

    /**
     * WGS-84 to GCJ-02
     */
    public static GPSBean gps84_To_Gcj02(double lat, double lon) {
        double gjLat;
        double gjLon;
        // Unlike transform, this overload applies the offset even outside the outOfChina box.
        // Offsets are taken relative to 105 degrees longitude and 35 degrees latitude.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // magic is 1 − ee·sin²(lat), so the dLat divisor is a(1−ee)/magic^1.5 · π/180, the length
        // of one degree of latitude, which turns the distance offset into degrees. The dLon
        // divisor, a/√magic · cos(lat) · π/180, is the length of one degree of longitude at that
        // latitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        gjLat = lat + dLat;
        gjLon = lon + dLon;
        return new GPSBean(gjLat, gjLon);
    }

    /**
     * GCJ-02 to GPS84
     */
    public static GPSBean gcj_To_Gps84(double lat, double lon) {

        GPSBean gps = transform(lat, lon);
        // Inverts in one step: taking the GCJ point as if it were WGS, the shift is transform −
        // input, and the result is 2·input − transform. Outside the box transform returns its
        // input, so a longitude of 2.35 stays 2·2.35 − 2.35 = 2.35.
        double lontitude = lon * 2 - gps.getLon();
        double latitude = lat * 2 - gps.getLat();
        return new GPSBean(latitude, lontitude);
    }

    /**
     * GCJ-02 to BD-09
     */
    public static GPSBean gcj02_To_Bd09(double lat, double lon) {
        // Converts to polar form, nudges the radius by 0.00002·sin(3000·lat in radians) and the
        // angle by 0.000003·cos(3000·lon in radians), then shifts by +0.0065 in lon and +0.006 in
        // lat.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(pi * 3000.0 / 180.0 * lat);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * pi * 3000.0 / 180.0);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new GPSBean(bdLat, bdLon);
    }

    /**
     * BD-09 to GCJ-02
     */
    public static GPSBean bd09_To_Gcj02(double lat, double lon) {
        double gjLon;
        double gcLat;
        // Reverses gcj02_To_Bd09 in the opposite order: the constant shift is removed first, then
        // the perturbations, evaluated at the shifted point rather than the original one, are
        // subtracted, so the inverse is approximate.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(pi * 3000.0 / 180.0 * y);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi * 3000.0 / 180.0);
        gjLon = z * Math.cos(theta);
        gcLat = z * Math.sin(theta);
        return new GPSBean(gcLat, gjLon);
    }

    /**
     * BD-09 to GPS84
     */
    public static GPSBean bd09_To_Gps84(double lat, double lon) {
        GPSBean gcj02 = bd09_To_Gcj02(lat, lon);
        return gcj_To_Gps84(gcj02.getLat(), gcj02.getLon());
    }

    /**
     * WGS-84 to GCJ-02，中国境外的坐标原样返回
     */
    public static GPSBean transform(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new GPSBean(lat, lon);
        }
        double gjLat;
        double gjLon;
        double dLat = transformLat((lon - 105.0), (lat - 35.0));
        double dLon = transformLon((lon - 105.0), (lat - 35.0));
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        gjLat = lat + dLat;
        gjLon = lon + dLon;

        return new GPSBean(gjLat, gjLon);
    }

    public static boolean outOfChina(double lat, double lon) {

        // This is a rectangle, not a border: any lon in [72.004, 137.8347] with lat in [0.8293,
        // 55.8271] counts as inside, the bounds included.
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }

    public static double transformLat(double x, double y) {
        // x and y are degree offsets from 105 lon and 35 lat; the result is a distance offset that
        // the callers scale to degrees.
        double offset = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        offset += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        offset += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        offset += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return offset;
    }

    public static double transformLon(double x, double y) {
        double offset = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        offset += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        offset += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        offset += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return offset;
    }

    public static boolean isAvilible(Context context, String packageName) {
        // Collects the name of every package that getInstalledPackages(0) returns, then tests
        // membership; a null list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }
}
