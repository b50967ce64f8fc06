precision mediump float;

uniform sampler2D u_Texture;
// xyz: direction of the light in view space; w: light intensity.
uniform vec4 u_LightingParameters;
// ambient, diffuse, specular, shininess.
uniform vec4 u_MaterialParameters;
// RGBA on a 0 to 255 scale; an alpha of 0 leaves the texture colour as it is.
uniform vec4 u_ObjColor;

varying vec3 v_ViewPosition;
varying vec3 v_ViewNormal;
varying vec2 v_TexCoord;

void main() {
    vec4 base = texture2D(u_Texture, vec2(v_TexCoord.x, 1.0 - v_TexCoord.y));
    if (u_ObjColor.a > 0.0) {
        base.rgb *= u_ObjColor.rgb / 255.0;
    }
    vec3 normal = normalize(v_ViewNormal);
    vec3 light = normalize(u_LightingParameters.xyz);
    vec3 toEye = normalize(-v_ViewPosition);
    // Half-Lambert, scaled to at most half the diffuse factor, so faces turned away keep some light.
    float diffuse = u_MaterialParameters.y * 0.25 * (dot(normal, light) + 1.0);
    float specular = u_MaterialParameters.z
            * pow(max(dot(reflect(-light, normal), toEye), 0.0), u_MaterialParameters.w);
    vec3 lit = base.rgb * (u_MaterialParameters.x + diffuse) + specular;
    gl_FragColor = vec4(clamp(lit * u_LightingParameters.w, 0.0, 1.0), base.a);
}
