// Stand-in for kotlin-graphics glm's gtxIntersect (glm_.gtx): the library is not served on any reachable registry.
// Written in Java with the nested DefaultImpls class that the app's glmhelper forwards to; the formulas are GLM's.
package glm_.gtx;

import glm_.vec2.Vec2;
import glm_.vec3.Vec3;

public interface gtxIntersect {
    Float intersectRayPlane(Vec3 orig, Vec3 dir, Vec3 planeOrig, Vec3 planeNormal);
    Float intersectRayTriangle(Vec3 orig, Vec3 dir, Vec3 vert0, Vec3 vert1, Vec3 vert2, Vec2 baryPosition);
    Float intersectRaySphere(Vec3 rayStarting, Vec3 rayNormalizedDirection, Vec3 sphereCenter, float sphereRadiusSquared);
    boolean intersectRaySphere(Vec3 rayStarting, Vec3 rayNormalizedDirection, Vec3 sphereCenter, float sphereRadius, Vec3 intersectionPosition, Vec3 intersectionNormal);
    boolean intersectLineSphere(Vec3 point0, Vec3 point1, Vec3 sphereCenter, float sphereRadius, Vec3 intersectionPoint1, Vec3 intersectionPoint2, Vec3 intersectionNormal1, Vec3 intersectionNormal2);
    boolean intersectLineTriangle(Vec3 orig, Vec3 dir, Vec3 vert0, Vec3 vert1, Vec3 vert2, Vec3 position);

    final class DefaultImpls {
        private DefaultImpls() { }

        private static void copy(Vec3 to, Vec3 from) {
            to.setX(from.getX());
            to.setY(from.getY());
            to.setZ(from.getZ());
        }

        /** Distance along dir to the plane, for rays running against its normal; else null. */
        public static Float intersectRayPlane(gtxIntersect self, Vec3 orig, Vec3 dir, Vec3 planeOrig, Vec3 planeNormal) {
            float d = dir.dot(planeNormal);
            if (d < -Float.MIN_VALUE) return planeOrig.minus(orig).dot(planeNormal) / d;
            return null;
        }

        /** Moller-Trumbore: the distance along dir, with the barycentric coordinates written into baryPosition; null on a miss. */
        public static Float intersectRayTriangle(gtxIntersect self, Vec3 orig, Vec3 dir, Vec3 vert0, Vec3 vert1, Vec3 vert2, Vec2 baryPosition) {
            Vec3 edge1 = vert1.minus(vert0);
            Vec3 edge2 = vert2.minus(vert0);
            Vec3 p = dir.cross(edge2);
            float det = edge1.dot(p);
            Vec3 t = orig.minus(vert0);
            Vec3 q = t.cross(edge1);
            float u = t.dot(p);
            float v = dir.dot(q);
            if (det > Float.MIN_VALUE) {
                if (u < 0f || u > det || v < 0f || u + v > det) return null;
            } else if (det < -Float.MIN_VALUE) {
                if (u > 0f || u < det || v > 0f || u + v < det) return null;
            } else {
                return null;
            }
            baryPosition.setX(u);
            baryPosition.setY(v);
            baryPosition.timesAssign(1f / det);
            return edge2.dot(q) / det;
        }

        /** Distance along the ray to the sphere whose squared radius is given; null on a miss. */
        public static Float intersectRaySphere(gtxIntersect self, Vec3 rayStarting, Vec3 rayNormalizedDirection, Vec3 sphereCenter, float sphereRadiusSquared) {
            Vec3 diff = sphereCenter.minus(rayStarting);
            float t0 = diff.dot(rayNormalizedDirection);
            float dSquared = diff.dot(diff) - t0 * t0;
            if (dSquared > sphereRadiusSquared) return null;
            float t1 = (float) Math.sqrt(sphereRadiusSquared - dSquared);
            float distance = t0 > t1 + Float.MIN_VALUE ? t0 - t1 : t0 + t1;
            return distance > Float.MIN_VALUE ? distance : null;
        }

        /** The nearest hit of the ray on the sphere and its normal. */
        public static boolean intersectRaySphere(gtxIntersect self, Vec3 rayStarting, Vec3 rayNormalizedDirection, Vec3 sphereCenter, float sphereRadius, Vec3 intersectionPosition, Vec3 intersectionNormal) {
            Float distance = intersectRaySphere(self, rayStarting, rayNormalizedDirection, sphereCenter, sphereRadius * sphereRadius);
            if (distance == null) return false;
            Vec3 position = rayStarting.plus(rayNormalizedDirection.times(distance));
            copy(intersectionPosition, position);
            copy(intersectionNormal, position.minus(sphereCenter).div(sphereRadius));
            return true;
        }

        /** Both points where the line through point0 and point1 crosses the sphere, with their normals. */
        public static boolean intersectLineSphere(gtxIntersect self, Vec3 point0, Vec3 point1, Vec3 sphereCenter, float sphereRadius, Vec3 intersectionPoint1, Vec3 intersectionPoint2, Vec3 intersectionNormal1, Vec3 intersectionNormal2) {
            Vec3 dir = point1.minus(point0).normalize();
            Vec3 diff = sphereCenter.minus(point0);
            float t0 = diff.dot(dir);
            float dSquared = diff.dot(diff) - t0 * t0;
            if (dSquared > sphereRadius * sphereRadius) return false;
            float t1 = (float) Math.sqrt(sphereRadius * sphereRadius - dSquared);
            if (t0 < t1 + Float.MIN_VALUE) t1 = -t1;
            Vec3 p1 = point0.plus(dir.times(t0 - t1));
            Vec3 p2 = point0.plus(dir.times(t0 + t1));
            copy(intersectionPoint1, p1);
            copy(intersectionNormal1, p1.minus(sphereCenter).div(sphereRadius));
            copy(intersectionPoint2, p2);
            copy(intersectionNormal2, p2.minus(sphereCenter).div(sphereRadius));
            return true;
        }

        /** The line's hit on the triangle: position receives (distance, u, v). */
        public static boolean intersectLineTriangle(gtxIntersect self, Vec3 orig, Vec3 dir, Vec3 vert0, Vec3 vert1, Vec3 vert2, Vec3 position) {
            Vec3 edge1 = vert1.minus(vert0);
            Vec3 edge2 = vert2.minus(vert0);
            Vec3 p = dir.cross(edge2);
            float det = edge1.dot(p);
            if (det > -Float.MIN_VALUE && det < Float.MIN_VALUE) return false;
            float inv = 1f / det;
            Vec3 t = orig.minus(vert0);
            float u = t.dot(p) * inv;
            if (u < 0f || u > 1f) return false;
            Vec3 q = t.cross(edge1);
            float v = dir.dot(q) * inv;
            if (v < 0f || u + v > 1f) return false;
            position.setX(edge2.dot(q) * inv);
            position.setY(u);
            position.setZ(v);
            return true;
        }
    }
}
