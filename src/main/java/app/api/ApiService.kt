/*
 * Declares the beat-detection server's three calls as Retrofit suspend functions. Each answers a
 * BeatsResponse or null: one fetches a uuid, one posts a multipart audio upload, and one fetches
 * beat data by the name query parameter.
 */
package app.api

import com.obsavel.videoeditor.mvvm.model.bean.BeatsResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The beat-detection server: a label (uuid) for signing uploads, the upload of an audio file
 * (answers the name of its beat data) and the beat data itself (JSON of beats and downbeats in
 * seconds).
 */
interface ApiService {
    @GET("beats/uuid")
    suspend fun getUuid(): BeatsResponse?

    @POST("beats/upload")
    suspend fun uploadMeter(@Body body: MultipartBody): BeatsResponse?

    @GET("beats/data")
    suspend fun downloadFile(@Query("name") name: String): BeatsResponse?
}
