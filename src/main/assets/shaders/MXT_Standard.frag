// Standard material: metallic/gloss shading under one directional light plus the environment
// cube map. Each #define in front of this text (one per material tag) switches a map on.
in vec3 v_WorldPos;
in vec3 v_Normal;
in vec4 v_Tangent;
in vec2 v_UV;
in vec2 v_DetailUV;

uniform vec4 _Color;
uniform float _Metallic;
uniform float _Glossiness;
uniform float _BumpScale;
uniform float _OcclusionStrength;
uniform float _AOSecondTileset;
uniform float _MSecondTileset;
uniform vec4 _EmissionColor;
uniform float _Cutoff;
uniform float _DetailAlpha;
uniform float _DetailBumpScale;
uniform sampler2D _MainTex;
uniform sampler2D _BumpMap;
uniform sampler2D _OcclusionMap;
uniform sampler2D _MetallicGlossMap;
uniform sampler2D _DetailAlbedoMap;
uniform sampler2D _DetailNormalMap;
uniform sampler2D _EmissionMap;
uniform samplerCube u_EnvironmentMap;
uniform vec4 u_RevealerSettings;
uniform vec3 u_lightColor;
uniform vec3 u_lightDirection;
uniform float u_lightDiffuseIntensity;
uniform float u_lightSpecularIntensity;
uniform vec3 u_CameraPos;

out vec4 fragColor;

vec3 tangentNormal(sampler2D map, vec2 uv, float scale) {
    vec3 n = texture(map, uv).xyz * 2.0 - 1.0;
    return normalize(vec3(n.xy * scale, n.z));
}

void main() {
    // Fragments above the revealer height are not drawn yet.
    if (v_WorldPos.y > u_RevealerSettings.x) discard;

    vec4 albedo = _Color;
#ifdef _ALBEDO_MAP
    albedo *= texture(_MainTex, v_UV);
#endif
#ifdef _DETAIL_ALBEDO
#ifdef _DETAILBLEND_MULTIPLY
    albedo.rgb *= mix(vec3(1.0), texture(_DetailAlbedoMap, v_DetailUV).rgb * 2.0, _DetailAlpha);
#else
    albedo.rgb = mix(albedo.rgb, texture(_DetailAlbedoMap, v_DetailUV).rgb, _DetailAlpha);
#endif
#endif
#ifdef _ALPHA_TEST
    if (albedo.a < _Cutoff) discard;
#endif

    vec3 n = normalize(v_Normal);
#if defined(_NORMAL_MAP) || defined(_DETAIL_NORMAL)
    vec3 t = normalize(v_Tangent.xyz);
    mat3 tbn = mat3(t, cross(n, t) * v_Tangent.w, n);
#ifdef _NORMAL_MAP
    n = normalize(tbn * tangentNormal(_BumpMap, v_UV, _BumpScale));
#else
    n = normalize(tbn * tangentNormal(_DetailNormalMap, v_DetailUV, _DetailBumpScale));
#endif
#endif

    float metallic = _Metallic;
    float gloss = _Glossiness;
#ifdef _METALLIC_GLOSS_MAP
    vec4 mg = texture(_MetallicGlossMap, mix(v_UV, v_DetailUV, _MSecondTileset));
    metallic = mg.r;
    gloss = mg.a * _Glossiness;
#endif
    float occlusion = 1.0;
#ifdef _OCCLUSION_MAP
    occlusion = mix(1.0, texture(_OcclusionMap, mix(v_UV, v_DetailUV, _AOSecondTileset)).g, _OcclusionStrength);
#endif

    vec3 l = normalize(-u_lightDirection);
    vec3 v = normalize(u_CameraPos - v_WorldPos);
    vec3 h = normalize(l + v);
    vec3 diffuseColor = albedo.rgb * (1.0 - metallic);
    vec3 specularColor = mix(vec3(0.04), albedo.rgb, metallic);
    float power = exp2(10.0 * gloss + 1.0);
    vec3 direct = u_lightColor * max(dot(n, l), 0.0)
        * (diffuseColor * u_lightDiffuseIntensity + specularColor * pow(max(dot(n, h), 0.0), power) * u_lightSpecularIntensity);
    vec3 env = textureLod(u_EnvironmentMap, reflect(-v, n), (1.0 - gloss) * 6.0).rgb;
    vec3 color = (direct + diffuseColor * 0.3 + env * specularColor) * occlusion + _EmissionColor.rgb;
#ifdef _EMISSION_MAP
    color += texture(_EmissionMap, v_UV).rgb * _EmissionColor.rgb;
#endif

#if defined(_ALPHA_BLEND) || defined(_ALPHA_PREMULTIPLY)
    fragColor = vec4(color, albedo.a);
#else
    fragColor = vec4(color, 1.0);
#endif
}
