/*
 * Names a set of cities and gives bounding boxes for some of them, each as four doubles: a corner
 * with the larger latitude and smaller longitude, then the opposite corner. getCenter averages the
 * two corners. In this code the enum and the arrays are not linked: Shiraz, Karaj and Tabriz have
 * no array.
 */
package com.garmeria.common;

public class CityConstants {

    public enum City {
        Tehran, Mashhad, Shiraz, Karaj, Tabriz, Qazvin, Amol, Yasouj, Esfahan, Kashan, Orumiyeh, Qom, Yazd, Shahrood,

    }

    public final static double[] MASHHAD = new double[]{36.53, 59.34, 36.1, 59.8};
    public final static double[] TEHRAN = new double[]{35.83, 51.06, 35.52, 51.64};
    public final static double[] QAZVIN = new double[]{36.33, 49.97, 36.24, 50.04};
    public final static double[] ESFAHAN = new double[]{32.814739, 51.593569, 32.494865, 51.747096};
    public final static double[] YAZD = new double[]{31.944739, 54.303569, 31.834865, 54.407096};
    public final static double[] Qom = new double[]{34.754739, 50.823569, 34.584865, 51.847096};
    public final static double[] Shahrood = new double[]{36.437786, 54.930758, 36.396301, 55.0199009};
    public final static double[] ORUMIYEH = new double[]{37.589865, 44.478696, 37.509839, 45.778669};
    public final static double[] AMOL = new double[]{36.494856, 52.316122, 36.436045, 52.400236};
    public final static double[] Yasouj = new double[]{30.697711, 51.5255355, 30.636435, 51.648273};
    public final static double[] Kashan = new double[]{34.022786, 51.379215, 33.929402, 51.514554};

    /**
     * Needs at least four elements; TEHRAN gives ((35.83+35.52)/2, (51.06+51.64)/2) = (35.675,
     * 51.35).
     */
    public static double[] getCenter(double[] cityCoordinates) {

        return new double[]{(cityCoordinates[0] + cityCoordinates[2]) / 2, (cityCoordinates[1] + cityCoordinates[3]) / 2};
    }
}
