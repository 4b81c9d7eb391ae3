/*
 * Supplies small 3D value types and two helpers for casting a ray onto a plane. Point has mutable
 * fields while Vector, Ray and Plane hold final ones, though a Ray or Plane still exposes its
 * Point, whose coordinates can change.
 */
package com.draletor.DraleTor.map.sdk.domain.overlayData;

/**
 * Points, vectors, rays and planes in 3D world space, for picking on the ground plane.
 */
public final class Geometry {

    private Geometry() {
    }

    public static class Point {
        public float x;
        public float y;
        public float z;

        public Point(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static class Vector {
        public final float x;
        public final float y;
        public final float z;

        public Vector(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static class Ray {
        public final Point origin;
        public final Vector direction;

        public Ray(Point origin, Vector direction) {
            this.origin = origin;
            this.direction = direction;
        }
    }

    public static class Plane {
        public final Point point;
        public final Vector normal;

        public Plane(Point point, Vector normal) {
            this.point = point;
            this.normal = normal;
        }
    }

    /**
     * The vector from b to a.
     */
    public static Vector subtract(Point a, Point b) {
        return new Vector(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Where the ray's line meets the plane.
     */
    public static Point intersect(Ray ray, Plane plane) {
        Vector toPlane = subtract(plane.point, ray.origin);
        // Solves (origin + t * direction - point) · normal = 0 for t. Example: origin (0, 0, 5),
        // direction (0, 0, -1), plane through (0, 0, 0) with normal (0, 0, 1) gives t = -5 / -1 =
        // 5 and the point (0, 0, 0). A direction parallel to the plane makes the divisor 0, so t
        // becomes infinite or NaN under float rules.
        float t = dot(toPlane, plane.normal) / dot(ray.direction, plane.normal);
        return new Point(ray.origin.x + ray.direction.x * t, ray.origin.y + ray.direction.y * t,
                ray.origin.z + ray.direction.z * t);
    }

    private static float dot(Vector a, Vector b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
