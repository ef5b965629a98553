package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ChannelTask(private val scope: CryptoRegistry) {
    suspend operator fun invoke() {
        // The shared counter must already be positive; each pass through the loop consumes one
        // unit and the loop ends when it reaches zero.
        check(((scope.parserMap as ActiveCounter).a as AtomicInteger).get() > 0)

        while (true) {
            CloseUtils.B((scope.serializers as ChannelSet).a)

            val b1 = scope.registrations as ChannelForwarder
            val c1 = scope.parsers as BufferedChannel<Any?>

            // Receive the next element from the channel, suspending until one is available.
            var x: Any? = null
            val g = BufferedChannel.g
            var s = g.get(c1) as ChannelSegment<Any?>
            while (true) {
                // Checked before claiming a cell so a closed channel throws its close cause
                // instead of waiting forever.
                if (c1.r(BufferedChannel.b.get(c1), true)) {
                    throw c1.n()
                }
                // Claims a unique receive index; with k cells per segment, index i lives in
                // segment i / k at cell i % k (k = 32, i = 70 gives segment 2, cell 6).
                val i = BufferedChannel.c.getAndIncrement(c1)
                val k = ChannelSymbols.b
                val l = i / k
                val i2 = (i % k).toInt()
                // A null segment lookup means that segment is gone, so the loop retries with a
                // fresh index.
                val s2 = if (s.c != l) c1.l(l, s) ?: continue else s
                when (val o = c1.A(s2, i2, i, null)) {
                    ChannelSymbols.m -> error("unexpected")
                    ChannelSymbols.o -> {
                        // The cell was skipped; below the p() bound the segment slot is released
                        // before retrying.
                        if (i < c1.p()) s2.a()
                        s = s2
                        continue
                    }
                    ChannelSymbols.n -> {
                        // Nothing ready yet: park this coroutine in the cell until an element arrives.
                        x = suspendCoroutineUninterceptedOrReturn<Any?> { uCont ->
                            val cont = CloseUtils.F(SequenceBuilder.m(uCont))
                            try {
                                // The cell is tried again with the continuation, so an element
                                // arriving between the first try and parking is not lost.
                                val o3 = c1.A(s2, i2, i, cont)
                                when (o3) {
                                    // Stored in the cell: the continuation waits there and resumes
                                    // when a sender fills it.
                                    ChannelSymbols.m -> cont.a(s2, i2)
                                    ChannelSymbols.o -> {
                                        if (i < c1.p()) s2.a()
                                        var s3 = g.get(c1) as ChannelSegment<Any?>
                                        while (true) {
                                            // This retry path mirrors the outer loop but hands
                                            // results or the close cause straight to the parked
                                            // continuation.
                                            if (c1.r(BufferedChannel.b.get(c1), true)) {
                                                cont.resumeWith(Result.failure(c1.n()))
                                                break
                                            }
                                            val i3 = BufferedChannel.c.getAndIncrement(c1)
                                            val k3 = ChannelSymbols.b
                                            val l3 = i3 / k3
                                            val i4 = (i3 % k3).toInt()
                                            val s4 = if (s3.c != l3) {
                                                c1.l(l3, s3) ?: continue
                                            } else {
                                                s3
                                            }
                                            val result3 = c1.A(s4, i4, i3, cont)
                                            if (result3 === ChannelSymbols.m) {
                                                cont.a(s4, i4)
                                                break
                                            } else if (result3 === ChannelSymbols.o) {
                                                if (i3 < c1.p()) {
                                                    s4.a()
                                                }
                                                s3 = s4
                                            } else if (result3 === ChannelSymbols.n) {
                                                error("unexpected")
                                            } else {
                                                s4.a()
                                                cont.y(result3, null)
                                                break
                                            }

                                        }
                                    }
                                    else -> {
                                        s2.a()
                                        cont.y(o3, null)
                                    }
                                }
                            } catch (e5: Throwable) {
                                // On failure the continuation is released before rethrowing so it
                                // is not left registered.
                                cont.x()
                                throw e5
                            }
                            cont.q()
                        }
                    }
                    else -> {
                        s2.a()
                        x = o
                    }
                }
                break
            }
            // Each received element goes to the forwarder before the counter is decremented.
            b1(x)
            if (((scope.parserMap as ActiveCounter).a as AtomicInteger).decrementAndGet() == 0) {
                return
            }
        }
    }
}
