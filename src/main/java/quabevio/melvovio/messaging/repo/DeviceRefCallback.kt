/*
 * Bridges a Callback invocation into MessagesRepoGetOrCreateDevice1.emitDeviceRef, forwarding the
 * held producer scope and reference.
 */
package quabevio.melvovio.messaging.repo

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import unnamed.Callback

internal class DeviceRefCallback(
    val producerScope: ProducerScope<Any?>,
    val deviceRef: Ref.ObjectRef<Any?>
) : Callback {
    override fun invoke(p1: Any?) {
        // p1 is cast to Boolean, so any other value, including null, throws ClassCastException
        // here.
        MessagesRepoGetOrCreateDevice1.emitDeviceRef(
            producerScope,
            deviceRef,
            p1 as Boolean
        )
    }
}
