// Stand-in for the AMap search SDK's PoiItemDetail: a plain stand-in written from the app's calls
// (the app only names it in OnPoiSearchListener; the stand-in search runs no detail searches).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
