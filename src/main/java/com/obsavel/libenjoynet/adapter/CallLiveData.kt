/*
 * Wraps a Retrofit call as LiveData that enqueues it once, on first activation, and posts the
 * response body, or null on failure.
 */
package com.obsavel.libenjoynet.adapter

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.atomic.AtomicBoolean

class CallLiveData : LiveData<Any?>() {
  private val started = AtomicBoolean();

  /**
   * Must be set before the first observer activates, or onActive throws.
   */
  lateinit var call: Call<Any>

  override fun onActive() {
    super.onActive()
    if (started.compareAndSet(false, true)) {
      call.enqueue(object : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
          postValue(response.body())
        }

        override fun onFailure(call: Call<Any>, throwable: Throwable) {
          postValue(null)
        }
      })
    }
  }
}
