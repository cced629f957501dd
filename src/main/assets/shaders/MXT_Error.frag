out vec4 fragColor;

// Magenta marks a material whose shader variant could not be built.
void main() {
    fragColor = vec4(1.0, 0.0, 1.0, 1.0);
}
