/*
 * Reads and replaces a panel's data on the portal, both at one path keyed by the panel id, each
 * call carrying its own Authorization header.
 */
package services;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ShareService {

    /**
     * The panel's data: the JSON last uploaded to it.
     */
    @GET("api/paineis/{id}/dados")
    Call<ResponseBody> importar(@Header("Authorization") String authorization, @Path("id") long id);

    /**
     * Uploads the file as a single multipart part and hands back the raw response body.
     */
    @Multipart
    @POST("api/paineis/{id}/dados")
    Call<ResponseBody> exportar_(@Header("Authorization") String authorization, @Path("id") long id, @Part MultipartBody.Part file);
}
