/*
 * Persists named panel layouts in a private SharedPreferences file, one string entry per panel
 * parameter. Each entry's key joins the Base64 form of the layout name, an underscore and the
 * parameter's id, and its value is the Java-serialized parameter, also Base64-encoded. Every
 * public call first rebuilds the whole name-to-id-to-parameter map from all stored entries. It
 * then reads from that map or writes back the entries for one name, so nothing is kept in memory
 * between calls.
 */
package me.jalnerel.screenmirror.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.jalnerel.screenmirror.api.JalnerelOpenAPI;

public class LayoutsConfigurationStore {
    /**
     * Name of the preference file; getConfigMapFromPreference splits every key in it, so all keys
     * here are expected to have the encodedName_id shape.
     */
    private static final String LAYOUT_CONF_PREFERENCE_NAME = "LAYOUT_CONF_PREFERENCE_NAME_NEW";
    private static final String KEY_SPLIT = "_";
    private final SharedPreferences preferences;


    public LayoutsConfigurationStore(Context context) {
        preferences = context.getSharedPreferences(LAYOUT_CONF_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the nested map keyed first by encoded name, then by id: for a name that encodes to
     * E, the stored key E_3 ends up as configs[E][3]. An entry whose bytes cannot be read back as
     * a parameter is logged and skipped, and the other entries are still loaded.
     */
    private Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> getConfigMapFromPreference() {
        Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> configs = new HashMap<>();
        Map<String, ?> result = preferences.getAll();
        for (Map.Entry<String, ?> e : result.entrySet()) {
            String key = e.getKey();
            // Only the first two underscore-separated pieces are used; Base64.DEFAULT output
            // contains no underscore, so the encoded name never splits early.
            String name = key.split(KEY_SPLIT)[0];
            String localId = key.split(KEY_SPLIT)[1];
            byte[] bytes = Base64.decode((String) e.getValue(), Base64.DEFAULT);
            ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bai);
                JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter panelsLayoutParameter = (JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter) ois.readObject();

                Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter> config;
                // Groups parameters under their encoded name, creating the inner map when the
                // first id for that name is seen.
                if (configs.containsKey(name)) {
                    config = configs.get(name);
                } else {
                    config = new HashMap<>();
                    configs.put(name, config);
                }
                config.put(localId, panelsLayoutParameter);
            } catch (ClassNotFoundException | IOException ex) {
                ex.printStackTrace();
            }
        }

        return configs;
    }

    /**
     * Reverses convertNameToKey; trim drops the line break that Base64.DEFAULT appends, and the
     * bytes are read with the platform default charset, matching name.getBytes().
     */
    private String convertKeyToName(String key) {
        return new String(Base64.decode(key, Base64.DEFAULT)).trim();
    }

    /**
     * Encoding the name keeps arbitrary layout names inside the name_id key shape; trim removes
     * the trailing newline Base64.DEFAULT adds, which would otherwise sit inside every key.
     */
    private String convertNameToKey(String name) {
        return Base64.encodeToString(name.getBytes(), Base64.DEFAULT).trim();
    }

    /**
     * Looks up by encoded name because the rebuilt map is keyed that way; an unknown name gets a
     * fresh empty map, never null.
     */
    public Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter> getConfiguration(String name) {
        Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> configs = getConfigMapFromPreference();
        String key = convertNameToKey(name);
        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        return new HashMap<>();
    }

    /**
     * Decodes each stored key back to its display name; the order follows the HashMap key set, so
     * it is not defined.
     */
    public List<String> getConfigNameList() {
        Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> configs = getConfigMapFromPreference();
        List<String> list = new LinkedList<>();
        Set<String> keys = configs.keySet();
        for (String key : keys) {
            String name = convertKeyToName(key);
            list.add(name);
        }
        return list;
    }

    /**
     * Writes the entries stored under name's encoded key, so map must contain that key, as
     * saveConfigWithName ensures. Each entry goes through its own editor and apply, so writes are
     * queued asynchronously one by one, and an IOException stops the loop after the entries
     * already written.
     */
    private void saveMap(String name, Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> map) {
        try {
            String nameKey = convertNameToKey(name);
            Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter> config = map.get(nameKey);
            Set<Map.Entry<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> set = config.entrySet();
            for (Map.Entry<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter> e : set) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream ous = new ObjectOutputStream(baos);
                ous.writeObject(e.getValue());
                ous.flush();
                String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                // Example: a name encoding to E and the id 3 give the key E_3, the form that
                // getConfigMapFromPreference splits apart.
                String key = nameKey + KEY_SPLIT + e.getKey();
                preferences.edit().putString(key, base64).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a copy of config into the rebuilt map under the encoded name, which saveMap then reads
     * back by the same key.
     */
    public void saveConfigWithName(String name, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter> config) {
        Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> configs = getConfigMapFromPreference();
        String nameKey = convertNameToKey(name);
        configs.put(nameKey, new HashMap<>(config));
        saveMap(name, configs);
    }

    /**
     * Deletes the one stored entry for this name and id.
     */
    public void removeConfiguration(String name, String id) {
        Map<String, Map<String, JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter>> configs = getConfigMapFromPreference();
        String keyName = convertNameToKey(name);
        // Entries are stored under the encoded name and the raw id, as in saveMap
        preferences.edit().remove(keyName + KEY_SPLIT + id).apply();
        if (configs.get(keyName) != null) {
            configs.get(keyName).remove(id);
        }
    }
}
