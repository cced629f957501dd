/*
 * Implements the glm ray and line intersection interface for Java callers by forwarding each
 * method to the default bodies in gtxIntersect.DefaultImpls. A Java class that implements a Kotlin
 * interface has to supply every method itself, so each override here only delegates. The class
 * holds no state, so one instance can serve any number of calls. Results and output Vec3 and Vec2
 * arguments come straight from the library code.
 */
package com.branotor.cloud.rendering;

import glm_.gtx.gtxIntersect;
import glm_.vec2.Vec2;
import glm_.vec3.Vec3;

public final class glmhelper implements gtxIntersect {
    @Override
    public Float intersectRayPlane(Vec3 rayOrgn, Vec3 rayDir, Vec3 positionOnPlane, Vec3 planeNormal){
        // Passing this as the first argument lets the default body call other members of the
        // interface on this instance, so every method can still reach the rest.
        return gtxIntersect.DefaultImpls.intersectRayPlane(this, rayOrgn, rayDir, positionOnPlane, planeNormal);
    }

    @Override
    public Float intersectRaySphere(Vec3 ray_origin, Vec3 ray_dir, Vec3 sphere_center, float sphere_radius){
        return gtxIntersect.DefaultImpls.intersectRaySphere(this, ray_origin, ray_dir, sphere_center, sphere_radius);
    }

    @Override
    public boolean intersectRaySphere(Vec3 rayOrigin, Vec3 rayDir, Vec3 sphereCenter, float sphereRadius, Vec3 intersectionPosition3D, Vec3 normalForIntersectionPos){
        return gtxIntersect.DefaultImpls.intersectRaySphere(this, rayOrigin, rayDir, sphereCenter, sphereRadius, intersectionPosition3D, normalForIntersectionPos);
    }

    @Override
    public boolean intersectLineSphere(Vec3 point0, Vec3 point1, Vec3 sphereCenter, float sphereRadius, Vec3 intersectionPosition1, Vec3 intersectionPosition2, Vec3 normal1, Vec3 normal2){
        return gtxIntersect.DefaultImpls.intersectLineSphere(this, point0, point1, sphereCenter, sphereRadius, intersectionPosition1, intersectionPosition2, normal1, normal2);
    }

    @Override
    public boolean intersectLineTriangle(Vec3 point0, Vec3 point1, Vec3 vertex0, Vec3 vertex1, Vec3 vertex2, Vec3 intersectionPosition){
        return gtxIntersect.DefaultImpls.intersectLineTriangle(this, point0, point1, vertex0, vertex1, vertex2, intersectionPosition);
    }

    @Override
    public Float intersectRayTriangle(Vec3 orig, Vec3 dir, Vec3 vertex0, Vec3 vertex1, Vec3 vertex2, Vec2 baryPosition){
        return gtxIntersect.DefaultImpls.intersectRayTriangle(this, orig, dir, vertex0, vertex1, vertex2, baryPosition);
    }
}
