/*
 * Exposes FlowCollector.emit as a plain three-argument function, called with an explicit
 * Continuation.
 */
package app.flow2

import flow.FlowCollector
import kotlin.coroutines.Continuation

object FlowEmitters {

    // emit 的挂起函数引用，以显式传入 Continuation 的三参数函数形式使用
    val emitFunction: Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?> =
        FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>

}
