// Stands in for the beat-detection server (app.api.ApiService) on loopback: finds the beats of the uploaded audio.
package stubs.beatserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt

class BeatServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val results = ConcurrentHashMap<String, String>()
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/beats/uuid") { reply(it, 0, UUID.randomUUID().toString()) }
        server.createContext("/beats/upload") { upload(it) }
        server.createContext("/beats/data") { ex ->
            val name = ex.requestURI.rawQuery?.substringAfter("name=", "")
            val data = name?.let { results[it] }
            if (data == null) reply(ex, 409, "") else reply(ex, 0, data)
        }
        server.start()
    }

    private fun upload(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        val parts = if (boundary.isNullOrEmpty()) emptyMap() else parts(ex.requestBody.readBytes(), boundary)
        val audio = parts["imageFile"]
        if (audio == null || parts["decrypt"] == null || parts["pkgName"] == null || parts["sign"] == null) {
            reply(ex, 404, "")
            return
        }
        val durationMs = durationMs(audio)
        if (durationMs <= 0) {
            reply(ex, 502, "")
            return
        }
        val name = UUID.randomUUID().toString()
        results[name] = beats(durationMs, tempo(audio, durationMs))
        reply(ex, 0, name)
    }

    private fun reply(ex: HttpExchange, code: Int, data: String) {
        val body = """{"success":${code == 0},"code":$code,"data":"${data.replace("\"", "\\\"")}","message":"","currentTime":${System.currentTimeMillis()}}"""
            .toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)

    companion object {
        /** Form fields of a multipart body by name (ISO-8859-1 keeps the bytes one to one). */
        fun parts(body: ByteArray, boundary: String): Map<String, ByteArray> {
            val text = String(body, Charsets.ISO_8859_1)
            return text.split("--$boundary").mapNotNull { part ->
                val head = part.substringBefore("\r\n\r\n", "")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
                name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }.toMap()
        }

        /** Duration of a PCM WAV (fmt byte rate, data size) or an MP4 (mvhd timescale, duration). */
        fun durationMs(a: ByteArray): Long {
            val b = ByteBuffer.wrap(a)
            if (a.size > 44 && String(a, 0, 4, Charsets.ISO_8859_1) == "RIFF") {
                b.order(ByteOrder.LITTLE_ENDIAN)
                val byteRate = b.getInt(28)
                val data = chunk(a, "data") ?: return 0
                return if (byteRate > 0) b.getInt(data - 4).toLong() * 1000 / byteRate else 0
            }
            val mvhd = String(a, Charsets.ISO_8859_1).indexOf("mvhd")
            if (mvhd < 0 || mvhd + 24 > a.size) return 0
            return if (a[mvhd + 4].toInt() == 1) b.getLong(mvhd + 28) * 1000 / b.getInt(mvhd + 24)
            else (b.getInt(mvhd + 20).toLong() and 0xffffffffL) * 1000 / b.getInt(mvhd + 16)
        }

        private fun chunk(a: ByteArray, id: String): Int? {
            val i = String(a, Charsets.ISO_8859_1).indexOf(id, 12)
            return if (i < 0) null else i + 8
        }

        /**
         * Beats a minute: for 16-bit PCM WAV the lag (0.33 to 1 s) at which the 10 ms energy
         * envelope repeats best; for other audio the tempo near 120 that fits whole bars of 4.
         */
        fun tempo(a: ByteArray, durationMs: Long): Double {
            val data = chunk(a, "data")
            if (String(a, 0, 4, Charsets.ISO_8859_1) == "RIFF" && data != null) {
                val b = ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN)
                val rate = b.getInt(24)
                val channels = b.getShort(22).toInt()
                val step = rate / 100 * channels
                val env = DoubleArray((a.size - data) / 2 / step) { w ->
                    var e = 0.0
                    for (i in 0 until step) e += Math.abs(b.getShort(data + (w * step + i) * 2).toDouble())
                    e
                }
                val flux = DoubleArray(env.size) { if (it == 0) 0.0 else maxOf(0.0, env[it] - env[it - 1]) }
                val lag = (33..100).filter { it < flux.size }.maxByOrNull { l ->
                    (l until flux.size).sumOf { flux[it] * flux[it - l] }
                }
                if (lag != null && flux.any { it > 0 }) return 6000.0 / lag
            }
            val bars = maxOf(1, (durationMs / 2000.0).roundToInt())
            return bars * 4 * 60000.0 / durationMs
        }

        /** The beat data the app parses: beat and downbeat (every 4th beat) times in seconds. */
        fun beats(durationMs: Long, bpm: Double): String {
            val period = 60.0 / bpm
            val times = generateSequence(0.0) { it + period }.takeWhile { it * 1000 < durationMs }.toList()
            fun list(t: List<Double>) = t.joinToString(",", "[", "]") { String.format(java.util.Locale.US, "%.3f", it) }
            return """{"bpm":${String.format(java.util.Locale.US, "%.1f", bpm)},"beats":${list(times)},"downbeats":${list(times.filterIndexed { i, _ -> i % 4 == 0 })}}"""
        }
    }
}
