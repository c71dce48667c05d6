/* Stand-in of the editor SDK's player/export statistics (written from callers: serializeToMap). */
package com.kwai.video.editorsdk2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EditorStats {
    private final Map<String, Object> values = new LinkedHashMap<>();

    EditorStats put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> serializeToMap() {
        return new LinkedHashMap<>(values);
    }
}
