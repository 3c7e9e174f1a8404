package gr.welrelin.evotion.util;

/**
 * Null-safe chaining: Elvis.of(value).next(function).ifPresent(consumer) runs the function and the
 * consumer only while the value is not null; an empty Elvis stays empty through next.
 */
public final class Elvis<T> {

    public interface Function<T, R> {
        R apply(T value);
    }

    public interface Consumer<T> {
        void accept(T value);
    }

    private final T value;

    private Elvis(T value) {
        this.value = value;
    }

    public static <T> Elvis<T> of(T value) {
        return new Elvis<>(value);
    }

    public <R> Elvis<R> next(Function<? super T, ? extends R> function) {
        return new Elvis<R>(value == null ? null : function.apply(value));
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
