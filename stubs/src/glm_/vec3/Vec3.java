// Stand-in for kotlin-graphics glm's Vec3 (glm_.vec3): the library is not served on any reachable registry. Written
// in Java so that callers can use both property syntax (v.y = ...) and the Java setter (setY) as they do.
package glm_.vec3;

/** A mutable 3-component float vector; operators return new vectors. */
public class Vec3 {
    private float x, y, z;

    public Vec3() { }
    public Vec3(Vec3 v) { this(v.x, v.y, v.z); }
    public Vec3(Number s) { this(s.floatValue(), s.floatValue(), s.floatValue()); }
    public Vec3(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public Vec3(Number x, Number y, Number z) { this(x.floatValue(), y.floatValue(), z.floatValue()); }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getZ() { return z; }
    public void setX(float v) { x = v; }
    public void setY(float v) { y = v; }
    public void setZ(float v) { z = v; }

    public float get(int i) {
        switch (i) {
            case 0: return x;
            case 1: return y;
            case 2: return z;
            default: throw new IndexOutOfBoundsException(String.valueOf(i));
        }
    }

    public void set(int i, Number v) {
        switch (i) {
            case 0: x = v.floatValue(); break;
            case 1: y = v.floatValue(); break;
            case 2: z = v.floatValue(); break;
            default: throw new IndexOutOfBoundsException(String.valueOf(i));
        }
    }

    public Vec3 plus(Vec3 b) { return new Vec3(x + b.x, y + b.y, z + b.z); }
    public Vec3 plus(Number s) { float f = s.floatValue(); return new Vec3(x + f, y + f, z + f); }
    public Vec3 minus(Vec3 b) { return new Vec3(x - b.x, y - b.y, z - b.z); }
    public Vec3 times(Vec3 b) { return new Vec3(x * b.x, y * b.y, z * b.z); }
    public Vec3 times(Number s) { float f = s.floatValue(); return new Vec3(x * f, y * f, z * f); }
    public Vec3 div(Number s) { float f = s.floatValue(); return new Vec3(x / f, y / f, z / f); }
    public Vec3 div(Vec3 b) { return new Vec3(x / b.x, y / b.y, z / b.z); }
    public Vec3 unaryMinus() { return new Vec3(-x, -y, -z); }

    public float dot(Vec3 b) { return x * b.x + y * b.y + z * b.z; }
    public Vec3 cross(Vec3 b) { return new Vec3(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x); }
    public float length() { return (float) Math.sqrt(dot(this)); }
    public Vec3 normalize() { return div(length()); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Vec3)) return false;
        Vec3 v = (Vec3) o;
        return x == v.x && y == v.y && z == v.z;
    }
    @Override public int hashCode() { return 31 * (31 * Float.hashCode(x) + Float.hashCode(y)) + Float.hashCode(z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
