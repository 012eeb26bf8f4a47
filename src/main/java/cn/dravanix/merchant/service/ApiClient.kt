/*
 * Builds the Retrofit client for the merchant server's REST calls. The OkHttp client and its token
 * interceptor are made once and shared. The DefaultApi proxy is cached together with the base URL
 * it was built for, and it is built again when that URL changes. Callers should call getDefaultApi
 * on each use rather than keep the result, so a changed base URL takes effect.
 */
package cn.dravanix.merchant.service

import cn.dravanix.merchant.service.entity.ApkInfoResult
import cn.dravanix.merchant.service.entity.CheckInfo
import cn.dravanix.merchant.service.entity.CsrLogsResult
import cn.dravanix.merchant.service.entity.DevicesResult
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The merchant server's API. Every request carries the "token" header the store screen saved. */
interface DefaultApi {
    @GET("devices")
    suspend fun getDevice(): DevicesResult<List<Map<String, Any>>>

    @GET("csrLogs")
    suspend fun getCsrLogs(
        @Query("storeId") storeId: String?,
        @Query("start") start: Long,
        @Query("end") end: Long,
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): CsrLogsResult

    @POST("upgradeCheck")
    suspend fun upgradeCheck(@Body checkInfo: CheckInfo): ApkInfoResult
}

object ApiClient {
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = CacheDoubleStaticUtils.getString("token")
            val request = chain.request()
            chain.proceed(if (token == null) request else request.newBuilder().header("token", token).build())
        }
        .build()

    private var api: Pair<String, DefaultApi>? = null

    /** Built again whenever the "baseUrl" that JS set through Tplink.setBaseUrl changes. */
    @Synchronized
    fun getDefaultApi(): DefaultApi {
        // Retrofit requires a base URL that ends with a slash. A stored URL with or without one
        // trailing slash gives the same string, so both forms match the same cached entry.
        val url = CacheDoubleStaticUtils.getString("baseUrl").orEmpty().removeSuffix("/") + "/"
        api?.let { if (it.first == url) return it.second }
        return Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DefaultApi::class.java)
            .also { api = url to it }
    }
}
