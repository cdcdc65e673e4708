/*
 * Fetches the panel list for an e-mail; the caller passes the whole Authorization header value.
 */
package services;

import java.util.List;

import models.Painel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface PainelService {

    @GET("api/paineis")
    Call<List<Painel>> paineis(@Query("email") String email, @Header("Authorization") String authorization);
}
