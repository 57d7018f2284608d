/* Part of the stand-in for the Baidu map/location SDK (not served by any registry): reads the places
   file (classpath /baidu/places.json) that the search and location replacements answer from. */
package baidu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places of /baidu/places.json: cities, each with named places (district, street, address,
 * coordinates). A point counts as inside the file's area when a place lies within
 * {@link #RANGE_METERS} of it.
 */
public final class Places {

    /** Farther than this from every place, a point is in no known city. */
    public static final double RANGE_METERS = 50000;

    /** One named place. */
    public static final class Place {
        public final String uid;
        public final String city;
        public final String district;
        public final String street;
        public final String name;
        /** Street address, e.g. "红军街64号". */
        public final String address;
        public final double lat;
        public final double lng;

        Place(String uid, String city, String district, String street, String name, String address,
              double lat, double lng) {
            this.uid = uid;
            this.city = city;
            this.district = district;
            this.street = street;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static List<Place> all;

    private Places() {
    }

    /** Every place, in file order. */
    public static synchronized List<Place> all() {
        if (all == null) {
            all = Collections.unmodifiableList(load());
        }
        return all;
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<>();
        InputStream in = Places.class.getResourceAsStream("/baidu/places.json");
        if (in == null) {
            throw new IllegalStateException("classpath resource /baidu/places.json is missing");
        }
        String text;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /baidu/places.json", e);
        }
        JSONArray cities = JSON.parseObject(text).getJSONArray("cities");
        for (int c = 0; c < cities.size(); c++) {
            JSONObject city = cities.getJSONObject(c);
            JSONArray places = city.getJSONArray("places");
            for (int p = 0; p < places.size(); p++) {
                JSONObject o = places.getJSONObject(p);
                list.add(new Place("place_" + (c + 1) + "_" + (p + 1), city.getString("city"),
                        o.getString("district"), o.getString("street"), o.getString("name"),
                        o.getString("address"), o.getDoubleValue("lat"), o.getDoubleValue("lng")));
            }
        }
        return list;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The place nearest to the point, or null when none is within {@link #RANGE_METERS}. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return bestD <= RANGE_METERS ? best : null;
    }

    /**
     * The places of the nearest place's city, nearest first, at most {@code max}; empty when the
     * point is in no known city.
     */
    public static List<Place> around(final double lat, final double lng, int max) {
        Place first = nearest(lat, lng);
        List<Place> list = new ArrayList<>();
        if (first == null) {
            return list;
        }
        for (Place p : all()) {
            if (p.city.equals(first.city)) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }

    /**
     * The places of the city named {@code city}: the same name, or one name containing the other
     * ("哈尔滨" finds 哈尔滨市). A null or blank name finds nothing.
     */
    public static List<Place> inCity(String city) {
        List<Place> list = new ArrayList<>();
        if (city == null || city.trim().length() == 0) {
            return list;
        }
        String c = city.trim();
        for (Place p : all()) {
            if (p.city.equals(c) || p.city.contains(c) || c.contains(p.city)) {
                list.add(p);
            }
        }
        return list;
    }
}
