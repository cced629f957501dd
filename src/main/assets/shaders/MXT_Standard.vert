in vec3 a_Position;
in vec3 a_Normal;
in vec4 a_Tangent;
in vec2 a_UV;
in vec2 a_UV2;

uniform mat4 u_VPMatrix;
uniform mat4 u_ModelMatrix;
uniform mat4 u_NormalMatrix;
uniform mat4 u_TangentMatrix;
uniform vec4 u_MainUVTransform;
uniform vec4 u_DetailUVTransform;
uniform float u_DetailUseUV2;

out vec3 v_WorldPos;
out vec3 v_Normal;
out vec4 v_Tangent;
out vec2 v_UV;
out vec2 v_DetailUV;

void main() {
    vec4 world = u_ModelMatrix * vec4(a_Position, 1.0);
    v_WorldPos = world.xyz;
    v_Normal = normalize((u_NormalMatrix * vec4(a_Normal, 0.0)).xyz);
    v_Tangent = vec4(normalize((u_TangentMatrix * vec4(a_Tangent.xyz, 0.0)).xyz), a_Tangent.w);
    v_UV = a_UV * u_MainUVTransform.xy + u_MainUVTransform.zw;
    v_DetailUV = mix(a_UV, a_UV2, u_DetailUseUV2) * u_DetailUVTransform.xy + u_DetailUVTransform.zw;
    gl_Position = u_VPMatrix * world;
}
