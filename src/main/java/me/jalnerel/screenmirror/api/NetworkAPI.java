/*
 * Declares Retrofit calls: one downloads a response body from an absolute URL, the other fetches
 * update info from a relative path, sending language and version as request headers.
 */
package me.jalnerel.screenmirror.api;

import me.jalnerel.screenmirror.model.Update;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface NetworkAPI {

    @GET
    Call<ResponseBody> downloadApk(@Url String url);

    @GET("api/v1/version/asm")
    Call<Update> getUpdateJSON(@Header("nano-language") String language,
                               @Header("nano-version") String version,
                               @Header("nano-version-code") String versionCode);

}
