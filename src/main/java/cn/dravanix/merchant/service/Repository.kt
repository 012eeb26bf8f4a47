/*
 * Wraps three remote API calls (device, CSR logs, upgrade check) as cold flows that each emit a
 * single Result when collected. Each flow calls the default API from ApiClient, logs the response,
 * and turns the response code into success or a failure carrying the server message. Any thrown
 * exception becomes a failure whose message comes from HttpExceptionParserHolder. The work runs on
 * Dispatchers.Default, and callers share one instance from getInstance.
 */
package cn.dravanix.merchant.service

import cn.dravanix.merchant.service.entity.ApkInfo
import cn.dravanix.merchant.service.entity.CheckInfo
import cn.dravanix.merchant.service.exception.HttpExceptionParserHolder

import com.blankj.utilcode.util.LogUtils
import com.ezviz.utils.JsonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@Suppress("BlockingMethodInNonBlockingContext")
class Repository {

    companion object {
        /**
         * Volatile makes the assignment visible to other threads, so the unlocked first read sees
         * a fully published instance.
         */
        @Volatile
        private var instance: Repository? = null
        fun getInstance() =
            instance ?: synchronized(this) {
                // Checked again under the lock so that two threads passing the first null check
                // together create only one Repository.
                instance
                    ?: Repository()
                        .also { instance = it }
            }
    }

    // device
    suspend fun getDevice() = flow {
        LogUtils.d("getDevice")
        val result = ApiClient.getDefaultApi().getDevice()
        LogUtils.d("result=${JsonUtils.toJson(result)}")
        // the device service reports success with code 1
        if (1 == result.code) {
            // Success carries the whole response object, unlike upgradeCheck, which unwraps its
            // data.
            emit(Result.success(result))
        } else {
            emit(Result.failure(Throwable(result.msg)))
        }
    }
        .catch { e ->
            LogUtils.i("Exception : $e")
            // Errors thrown upstream, such as network failures, reach the collector as a failed
            // Result instead of ending the flow with an exception.
            emit(Result.failure(Throwable(HttpExceptionParserHolder.parse(e))))
        }
        .flowOn(Dispatchers.Default)

    // log
    suspend fun getCsrLogs(storeId: String?, start: Long, end: Long, page: Int, size: Int) = flow {
        LogUtils.d("getCsrLogs")
        val result = ApiClient.getDefaultApi().getCsrLogs(storeId, start, end, page, size)
        LogUtils.d("result=${JsonUtils.toJson(result)}")
        // the log service reports success with code 1
        if (1 == result.code) {
            emit(Result.success(result))
        } else {
            emit(Result.failure(Throwable(result.msg)))
        }
    }
        .catch { e ->
            LogUtils.i("Exception : $e")
            emit(Result.failure(Throwable(HttpExceptionParserHolder.parse(e))))
        }
        .flowOn(Dispatchers.Default)

    // appVersion
    suspend fun upgradeCheck(checkInfo: CheckInfo) = flow {
        LogUtils.i("upgradeCheck $checkInfo")
        val result = ApiClient.getDefaultApi().upgradeCheck(checkInfo)
        LogUtils.i("upgradeCheck $result")
        // the upgrade service reports success with code 0
        if (0 == result.code) {
            // A missing payload becomes a default ApkInfo, so success always holds a non-null
            // value.
            emit(Result.success(result.data?:ApkInfo()))
        } else {
            emit(Result.failure(Throwable(result.msg)))
        }
    }
        .catch { e ->
            LogUtils.i("Exception : $e")
            emit(Result.failure(Throwable(HttpExceptionParserHolder.parse(e))))
        }
        .flowOn(Dispatchers.Default)
}
