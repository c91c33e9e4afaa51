/*
 * Declares Retrofit calls that each take a full or relative address through @Url and return the
 * response body as a String. Requests carry a query map, a form map, multipart parts or a prepared
 * RequestBody.
 */
package api

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    /**
     * Each map entry becomes a query parameter, with its value written through toString().
     */
    @GET
    fun getWithQuery(@Url url: String, @QueryMap query: HashMap<String, Any>): Call<String>

    @FormUrlEncoded
    @POST
    fun postForm(@Url url: String, @FieldMap form: HashMap<String, Any>): Call<String>

    @DELETE
    fun deleteWithQuery(@Url url: String, @QueryMap query: HashMap<String, Any>): Call<String>

    @Multipart
    @POST
    fun uploadFiles(
        @Url url: String,
        @PartMap fields: HashMap<String, String>,
        @Part files: List<MultipartBody.Part>
    ): Call<String>

    @Multipart
    @POST
    fun uploadFile(
        @Url url: String,
        @PartMap fields: HashMap<String, String>,
        @Part file: MultipartBody.Part
    ): Call<String>

    /**
     * The RequestBody is sent as given, with its own content type.
     */
    @PUT
    fun putBody(@Url url: String, @Body raw: RequestBody): Call<String>

    @FormUrlEncoded
    @PUT
    fun putForm(@Url url: String, @FieldMap form: HashMap<String, Any>): Call<String>

    @POST
    fun postBody(@Url url: String, @Body raw: RequestBody): Call<String>
}
