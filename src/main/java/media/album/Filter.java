package media.album;

public interface Filter<T> {
    boolean accept(T value);
}
