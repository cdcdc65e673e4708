package services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {

    /**
     * Answers {"token": "..."} for a known e-mail and password, 401 otherwise.
     */
    @FormUrlEncoded
    @POST("api/login")
    Call<JsonObject> login(@Field("email") String email, @Field("senha") String senha);
}
