/*
 * Supplies the list of streaming media entries; getList ignores its context and always returns a
 * new, empty ArrayList.
 */
package me.jalnerel.screenmirror.conf;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.jalnerel.screenmirror.model.StreamingMedia;

public class StreamingMediaConfiguration {
    public static List<StreamingMedia> getList(Context context){
        return new ArrayList<>();
    }
}
