/**
 * Two package-visible string fields set to fixed greeting and farewell text.
 */
class TestClass {
    String greeting = "hello";
    String farewell = "bye";
}
