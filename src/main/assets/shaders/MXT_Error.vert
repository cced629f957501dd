in vec3 a_Position;
uniform mat4 u_VPMatrix;
uniform mat4 u_ModelMatrix;
uniform mat4 u_NormalMatrix;
uniform mat4 u_TangentMatrix;

void main() {
    gl_Position = u_VPMatrix * u_ModelMatrix * vec4(a_Position, 1.0);
}
