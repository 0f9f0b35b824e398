package http2

import java.io.IOException

/**
 * 流重置异常
 */
class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
