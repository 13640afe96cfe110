/*
 * Stand-in for AMapNaviPath of the AMap navigation SDK (not served by any registry). The app only
 * names the type (an unused field of GPSNaviActivity), so it is empty.
 */
package com.amap.api.navi.model;

public class AMapNaviPath {
}
