/*
 * Integer ids for the data-binding variable names used in this app's layouts. Each value matches a
 * key in the name lookup of DataBinderMapperImpl.
 */
package me.jalnerel.screenmirror;

public class BR {
    public static final int _all = 0;
    public static final int activity = 1;
    public static final int fragment = 2;
    public static final int hasCanvas = 3;
    public static final int isLoadingCanvas = 4;
    public static final int steamingBtmText = 5;
    public static final int versionName = 6;
    public static final int viewModel = 7;
    public static final int viewmodel = 8;
}
