/*
 * Declares Retrofit calls for moving files: a multipart upload to the app's own endpoint that
 * returns a Flow, a multipart POST to a URL given on each call, and a streamed APK download. Both
 * suspend methods return Response, so an HTTP error comes back as an unsuccessful response for the
 * caller to check instead of a thrown exception.
 */
package me.torvarex.app.api

import kotlinx.coroutines.flow.Flow

import me.torvarex.app.network.entity.ApiResponse
import me.torvarex.app.network.entity.UploadFileRetBean

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface UploadDownloadApiService {
    @Multipart
    @POST("nxcloud-app-user/c/app-c/v1/fileUploadApi/uploadFile")
    fun uploadFile(
        @Part file: MultipartBody.Part,
    ): Flow<ApiResponse<UploadFileRetBean?>>

    /**
     * Retrofit writes parts in parameter order, so every PartMap field precedes the file part.
     */
    @Multipart
    @POST
    suspend fun uploadFileOSS(
        @Url dynamicUploadUrl: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part,
    ): Response<Unit>

    @Streaming
    @GET
    suspend fun downloadApkFile(@Url url: String): Response<ResponseBody>
}
