precision mediump float;
uniform vec4 _Color;
uniform sampler2D _MainTex;
varying vec2 v_UV;

void main() {
    gl_FragColor = vec4(_Color.rgb, _Color.a * texture2D(_MainTex, v_UV).a);
}
