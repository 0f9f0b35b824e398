/*
 * Callback contract for per-stream events: header blocks, data and resets, each keyed by stream
 * id. The Boolean results are returned to the caller.
 */
package http2

import java.io.IOException
import okio.BufferedSource

/**
 * 流事件监听器
 */
interface StreamListener {
    /** 收到请求头 */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean
    /** 收到响应头 */
    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean
    /** 收到数据 */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean
    /** 流重置 */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    /**
     * One shared, stateless instance that accepts every header block and ignores resets.
     */
    companion object {
        @JvmField
        val DefaultListener: StreamListener = DefaultStreamListener()

        private class DefaultStreamListener : StreamListener {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>) = true
            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean) = true
            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // Consumes exactly length payload bytes so the source stays aligned for the next
                // read. okio's skip throws EOFException if the source runs out first.
                source.skip(length.toLong())
                return true
            }
            override fun onReset(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
