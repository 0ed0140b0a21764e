package com.torronia.mymodelsqlite;

import android.location.Location;

/**
 * Cap et point d'arrivée sur un grand cercle, pour la simulation de déplacement sur la carte.
 */
public class mymodel_gps_fct {

    public static String TAG = "mm_gps_fct";

    // rayon moyen de la terre en km (la distance de CalculateDestinationLocation est en km)
    public static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Cap initial en degrés (0 = nord, 90 = est, de 0 à 360) pour aller de start à end.
     */
    public static Double CalculateBearing(Location start, Location end) {
        double lat1 = Math.toRadians(start.getLatitude());
        double lat2 = Math.toRadians(end.getLatitude());
        double dLng = Math.toRadians(end.getLongitude() - start.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        double bearing = Math.toDegrees(Math.atan2(y, x));
        return (bearing + 360.0) % 360.0;
    }

    /**
     * Point atteint en partant de start, au cap bearing (degrés), après dist km.
     */
    public static Location CalculateDestinationLocation(Location start, Double bearing, double dist) {
        double angular = dist / EARTH_RADIUS_KM;
        double brng = Math.toRadians(bearing);
        double lat1 = Math.toRadians(start.getLatitude());
        double lng1 = Math.toRadians(start.getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular) + Math.cos(lat1) * Math.sin(angular) * Math.cos(brng));
        double lng2 = lng1 + Math.atan2(Math.sin(brng) * Math.sin(angular) * Math.cos(lat1), Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        // longitude ramenée entre -180 et 180
        double lng2_deg = (Math.toDegrees(lng2) + 540.0) % 360.0 - 180.0;
        Location destination = new Location(start.getProvider());
        destination.setLatitude(Math.toDegrees(lat2));
        destination.setLongitude(lng2_deg);
        return destination;
    }
}
