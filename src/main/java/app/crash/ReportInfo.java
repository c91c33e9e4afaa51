package app.crash;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The heading of a report: its title, then one "key: value" line per entry, in the order put.
 */
public final class ReportInfo {

    private final String title;
    private final Map<String, String> entries = new LinkedHashMap<>();

    public ReportInfo(String title) {
        this.title = title;
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(title).append('\n');
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            builder.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        return builder.toString();
    }
}
