// Stand-in for the AMap POI search (com.amap.api.services.poisearch.PoiSearch), written from the app's calls.
// The search server can't be had: this small working replacement searches the places in places.json
// (next to this class) and answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean limitDiscount;
        private boolean limitGroupbuy;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLimitDiscount(boolean limitDiscount) {
            this.limitDiscount = limitDiscount;
        }

        public void setLimitGroupbuy(boolean limitGroupbuy) {
            this.limitGroupbuy = limitGroupbuy;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return keyword.equals(q.keyword) && category.equals(q.category) && city.equals(q.city)
                    && pageSize == q.pageSize && pageNum == q.pageNum
                    && limitDiscount == q.limitDiscount && limitGroupbuy == q.limitGroupbuy;
        }

        @Override
        public int hashCode() {
            return ((keyword.hashCode() * 31 + category.hashCode()) * 31 + city.hashCode()) * 31 + pageSize * 7 + pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private static class Place {
        final PoiItem item;
        final String city;

        Place(PoiItem item, String city) {
            this.item = item;
            this.city = city;
        }
    }

    private static List<Place> places;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The search runs here on the calling thread before anything is posted, so only the listener
     * call is deferred to the main thread, and the result code is always 0; the AMap SDK runs the
     * search itself off the caller's thread.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final PoiResult result = new PoiResult(query, search(query, bound));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(result, 0);
                }
            }
        });
    }

    /** Places matching keyword and category; with a bound those within its radius, else those in the query's city. */
    private static ArrayList<PoiItem> search(Query q, final SearchBound b) {
        List<PoiItem> found = new ArrayList<PoiItem>();
        // The places carry no discount or group-buy offers, so a query limited to them finds nothing.
        if (!q.limitDiscount && !q.limitGroupbuy) {
            for (Place p : places()) {
                String text = p.item.getTitle() + " " + p.item.getSnippet();
                if (!text.contains(q.keyword) || !text.contains(q.category)) {
                    continue;
                }
                if (b != null ? distance(b.center, p.item.getLatLonPoint()) <= b.radius
                        : q.city.isEmpty() || q.city.startsWith(p.city) || p.city.startsWith(q.city)) {
                    found.add(p.item);
                }
            }
        }
        if (b != null && b.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem x, PoiItem y) {
                    return Double.compare(distance(b.center, x.getLatLonPoint()), distance(b.center, y.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(found.size(), Math.max(0, q.pageNum) * q.pageSize);
        return new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + q.pageSize)));
    }

    /** Haversine distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            try {
                InputStream in = PoiSearch.class.getResourceAsStream("places.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                JSONArray arr = new JSONArray(out.toString("UTF-8"));
                List<Place> list = new ArrayList<Place>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    list.add(new Place(new PoiItem(String.valueOf(i + 1), new LatLonPoint(o.getDouble("lat"), o.getDouble("lon")),
                            o.getString("title"), o.getString("snippet")), o.getString("city")));
                }
                places = list;
            } catch (Exception e) {
                throw new IllegalStateException("places.json unreadable", e);
            }
        }
        return places;
    }
}
