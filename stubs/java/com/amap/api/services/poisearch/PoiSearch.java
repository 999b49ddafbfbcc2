// Stand-in for AMap's place search (not served): filters a small built-in list of places by keyword
// and type; places in the query's city come first. Answers on the main looper like the SDK.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {
    private static final int SUCCESS = 1000;

    /** name, type, address, city, latitude, longitude, the city's region code */
    private static final String[][] PLACES = {
            {"天安门广场", "风景名胜", "北京市东城区东长安街", "北京市", "39.903182", "116.397755", "110000"},
            {"北京西站", "交通设施服务", "北京市丰台区莲花池东路118号", "北京市", "39.894914", "116.322062", "110000"},
            {"北京首都国际机场", "交通设施服务", "北京市顺义区首都机场路", "北京市", "40.079904", "116.603112", "110000"},
            {"清华大学", "学校", "北京市海淀区双清路30号", "北京市", "40.000254", "116.326423", "110000"},
            {"王府井步行街", "步行街", "北京市东城区王府井大街", "北京市", "39.914930", "116.410788", "110000"},
            {"中国国家博物馆", "博物馆", "北京市东城区东长安街16号", "北京市", "39.905070", "116.401242", "110000"},
            {"外滩", "风景名胜", "上海市黄浦区中山东一路", "上海市", "31.240018", "121.490026", "310000"},
            {"上海虹桥站", "交通设施服务", "上海市闵行区申贵路1500号", "上海市", "31.194176", "121.320276", "310000"},
            {"南京路步行街", "步行街", "上海市黄浦区南京东路", "上海市", "31.235339", "121.479307", "310000"},
            {"上海博物馆", "博物馆", "上海市黄浦区人民大道201号", "上海市", "31.228230", "121.475500", "310000"},
            {"复旦大学", "学校", "上海市杨浦区邯郸路220号", "上海市", "31.298969", "121.501015", "310000"},
            {"人民广场地铁站", "地铁", "上海市黄浦区人民大道", "上海市", "31.232782", "121.475151", "310000"},
            {"广州塔", "标志性建筑物", "广州市海珠区阅江西路222号", "广州市", "23.106540", "113.324520", "440100"},
            {"广州南站", "交通设施服务", "广州市番禺区石壁街道南站北路", "广州市", "22.988539", "113.269012", "440100"},
            {"北京路步行街", "步行街", "广州市越秀区北京路", "广州市", "23.124770", "113.269050", "440100"},
            {"深圳北站", "交通设施服务", "深圳市龙华区致远中路28号", "深圳市", "22.609425", "114.029040", "440300"},
            {"世界之窗", "风景名胜", "深圳市南山区深南大道9037号", "深圳市", "22.536320", "113.973520", "440300"},
            {"深圳会展中心", "会展中心", "深圳市福田区福华三路111号", "深圳市", "22.533760", "114.055380", "440300"},
            {"西湖风景名胜区", "风景名胜", "杭州市西湖区龙井路1号", "杭州市", "30.243100", "120.150000", "330100"},
            {"杭州东站", "交通设施服务", "杭州市上城区天城路1号", "杭州市", "30.290700", "120.212500", "330100"},
            {"春熙路", "特色商业街", "成都市锦江区春熙路", "成都市", "30.657100", "104.080700", "510100"},
            {"成都东站", "交通设施服务", "成都市成华区邛崃山路333号", "成都市", "30.629000", "104.142700", "510100"},
    };

    /** The place nearest to a point: {name, type, address, city, latitude, longitude, region code}. */
    public static String[] nearest(double latitude, double longitude) {
        // nearest is a helper of this stub with no counterpart in AMap's PoiSearch; it compares
        // squared differences in degrees, not distances in metres.
        String[] best = PLACES[0];
        double bestD = Double.MAX_VALUE;
        for (String[] p : PLACES) {
            double d = Math.pow(Double.parseDouble(p[4]) - latitude, 2) + Math.pow(Double.parseDouble(p[5]) - longitude, 2);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) return false;
            Query q = (Query) o;
            return keyword.equals(q.keyword) && type.equals(q.type) && city.equals(q.city)
                    && pageSize == q.pageSize && pageNum == q.pageNum;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{keyword, type, city, pageSize, pageNum});
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Matching runs synchronously on the calling thread and only the callback is posted, with code
     * 1000 even when no place matches, whereas AMap sends the query to its server in the
     * background.
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(mQuery, search(mQuery));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query q) {
        List<String> types = Arrays.asList(q.type.split("\\|"));
        String city = q.city.endsWith("市") ? q.city.substring(0, q.city.length() - 1) : q.city;
        List<PoiItem> inCity = new ArrayList<>();
        List<PoiItem> elsewhere = new ArrayList<>();
        for (int i = 0; i < PLACES.length; i++) {
            String[] p = PLACES[i];
            if (!p[0].contains(q.keyword) && !p[2].contains(q.keyword)) continue;
            if (!TextUtils.isEmpty(q.type) && !types.contains(p[1])) continue;
            PoiItem item = new PoiItem("P" + i, new LatLonPoint(Double.parseDouble(p[4]), Double.parseDouble(p[5])), p[0], p[2]);
            (!city.isEmpty() && p[3].startsWith(city) ? inCity : elsewhere).add(item);
        }
        inCity.addAll(elsewhere);
        int from = Math.min(inCity.size(), Math.max(0, q.pageNum - 1) * q.pageSize);
        return new ArrayList<>(inCity.subList(from, Math.min(inCity.size(), from + q.pageSize)));
    }
}
