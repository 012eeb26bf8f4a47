/*
 * Turns a network or parsing throwable into a Chinese message for the user. The message names the
 * error category and then gives the exception's class name and message in brackets. Because it is
 * an interface, another mapping can be supplied, and DEFAULT_PARSER holds the built-in one.
 */
package cn.dravanix.merchant.service.exception

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

import javax.net.ssl.SSLHandshakeException

import org.json.JSONException

import retrofit2.HttpException

/**
 * ClassName       HttpExceptionParser
 * Description     http异常解析
 */
interface HttpExceptionParser {
    fun parse(throwable: Throwable): String

    companion object {
        val DEFAULT_PARSER = object : HttpExceptionParser {
            // Branches are checked in order and the first match wins, so ConnectException, which
            // is a SocketException, lands in the first group. An unmatched throwable gets the
            // unknown-error text with its message only and no class name. A null message prints as
            // "null".
            override fun parse(throwable: Throwable): String =
                if (throwable is ConnectException ||
                    throwable is SocketException ||
                    throwable is HttpException ||
                    throwable is UnknownHostException
                ) {
                    "网络连接异常[${throwable.javaClass.name}][${throwable.message}]"
                } else if (throwable is SSLHandshakeException) {
                    "网络已断开[${throwable.javaClass.name}][${throwable.message}]"
                } else if (throwable is JSONException ||
                    throwable is ParseException
                ) {
                    "解析报文失败[${throwable.javaClass.name}][${throwable.message}]"
                } else if (throwable is SocketTimeoutException) {
                    "连接超时[${throwable.javaClass.name}][${throwable.message}]"
                } else if (throwable is IllegalStateException) {
                    "请卸载APP，重新安装应用！[${throwable.javaClass.name}][${throwable.message}]"
                } else {
                    "未知错误[${throwable.message}]"
                }
        }
    }
}
