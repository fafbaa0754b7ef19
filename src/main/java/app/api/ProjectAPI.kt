/*
 * Sends one project photo to the server as a multipart POST and folds the outcome into Result. The
 * Retrofit interface declares the request, and upload builds its parts from a file and a string
 * map, calls it, and maps a 2xx response to Success with its possibly null body and anything else
 * to Failure.
 */
package app.api

import app.network.ApiResponse
import app.network.Result
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

/**
 * Project photo uploads: one multipart POST per photo to project/upload/{token}, the picture in
 * the "file" part and each parameter in a text part. Outcomes are folded into Result like
 * MemberService does.
 */
class ProjectAPI(private val service: Service) {

    interface Service {
        @Multipart
        @POST("project/upload/{token}")
        suspend fun upload(
            @Path("token") token: String,
            @Part file: MultipartBody.Part,
            @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        ): Response<ApiResponse<Unit?>>
    }

    suspend fun upload(token: String, file: File, params: Map<String, String>): Result<ApiResponse<Unit?>?> {
        return try {
            val text = MediaType.parse("text/plain")
            // Each map entry becomes a text/plain part named by its key through @PartMap.
            val parts = params.mapValues { RequestBody.create(text, it.value) }
            val filePart = MultipartBody.Part.createFormData(
                "file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file)
            )
            val response = service.upload(token, filePart, parts)
            if (response.isSuccessful) {
                Result.Success(response.body())
            } else {
                // Non-2xx: the HTTP status message, not the body, becomes the failure text.
                Result.Failure(response.message())
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation still ends the caller instead of turning
            // into a Failure.
            throw e
        } catch (e: Exception) {
            Result.Failure(e.message ?: "An error occurred")
        }
    }
}
