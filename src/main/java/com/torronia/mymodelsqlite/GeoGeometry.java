package com.torronia.mymodelsqlite;

/**
 * Calculs de géométrie sur la sphère terrestre.
 */
public class GeoGeometry {

    public static String TAG = "mm_geogeometry";

    // rayon moyen de la terre en mètres
    public static final double EARTH_RADIUS_M = 6371000.0;

    /**
     * Distance en mètres entre deux points (formule de haversine).
     */
    public static Double distance(Double lat1, Double lng1, Double lat2, Double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_M * c;
    }
}
