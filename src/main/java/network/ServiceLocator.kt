/*
 * Builds a Retrofit client with Gson conversion for the address in baseUrl; each call builds a new
 * client, so a change to baseUrl applies from the next call on.
 */
package network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceLocator {
    /**
     * Base address of the beat-detection server, a setting: the system property
     * `tapslide.beatServer`, else a server on this machine.
     */
    @JvmStatic
    var baseUrl: String = System.getProperty("tapslide.beatServer", "http://127.0.0.1:8790/")

    @JvmStatic
    fun getNetWorkService(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
