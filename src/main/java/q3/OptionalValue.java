package q3;

/** A value that may be absent. */
public final class OptionalValue {
    private final String value;

    public OptionalValue(String value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public String get() {
        return value;
    }
}
