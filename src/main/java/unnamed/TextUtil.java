package unnamed;

/** A name of the text helpers. */
public final class TextUtil extends TextRenderer {}
