attribute vec3 a_Position;
attribute vec2 a_UV;
uniform mat4 u_ModelMatrix;
uniform mat4 u_VPMatrix;
varying vec2 v_UV;

void main() {
    v_UV = a_UV;
    gl_Position = u_VPMatrix * u_ModelMatrix * vec4(a_Position, 1.0);
}
