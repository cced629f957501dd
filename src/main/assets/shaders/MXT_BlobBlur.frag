precision mediump float;
uniform sampler2D _MainTex;
uniform vec2 _Offset;
varying vec2 v_UV;

// Five-tap separable blur along _Offset.
void main() {
    gl_FragColor = texture2D(_MainTex, v_UV) * 0.2270270270
        + (texture2D(_MainTex, v_UV + _Offset * 1.3846153846) + texture2D(_MainTex, v_UV - _Offset * 1.3846153846)) * 0.3162162162
        + (texture2D(_MainTex, v_UV + _Offset * 3.2307692308) + texture2D(_MainTex, v_UV - _Offset * 3.2307692308)) * 0.0702702703;
}
