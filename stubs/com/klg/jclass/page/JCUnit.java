// Stand-in for the page-layout library's JCUnit (com.klg.jclass.page): lengths with a unit; the
// layout works in points (1/72 inch).
package com.klg.jclass.page;

public final class JCUnit {
    static final int POINTS = 0;
    public static final int INCHES = 1;

    private JCUnit() {
    }

    public static Measure[] doublesToMeasures(int unit, double[] values) {
        Measure[] measures = new Measure[values.length];
        for (int i = 0; i < values.length; i++) {
            measures[i] = new Measure(unit, values[i]);
        }
        return measures;
    }

    static double pointsPer(int unit) {
        return unit == INCHES ? 72 : 1;
    }

    /** A length with a unit. */
    public static class Measure {
        final double points;

        public Measure(int unit, double value) {
            points = value * pointsPer(unit);
        }

        public double getAs(int unit) {
            return points / pointsPer(unit);
        }
    }
}
