/*
 * Sends MathUtils events into one MutableSharedFlow with no replay and a 16-slot buffer. Both
 * offer and send emit into it, and getFlow exposes it to collectors.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/** 基于共享流的事件通道实现。 */
final class ChannelImpl implements Channel {

    private final MutableSharedFlow flow;

    public ChannelImpl() {
        MutableSharedFlow sharedFlow = SharedFlowKt.MutableSharedFlow(0, 16, BufferOverflow.DROP_OLDEST); // 容量 16 + DROP_OLDEST：丢旧留新，保最新状态
        this.flow = sharedFlow;
    }

    @Override
    public boolean offer(MathUtils event) {
        // With DROP_OLDEST overflow, tryEmit does not fail for lack of space: a full buffer
        // discards its oldest event rather than returning false.
        return getFlow().tryEmit(event);
    }

    @Override
    public Object send(MathUtils event, Continuation continuation) {
        Object result = getFlow().emit(event, continuation);
        // emit either suspends, returning the COROUTINE_SUSPENDED marker, which is passed back, or
        // completes at once, which is reported as Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public MutableSharedFlow getFlow() {
        return this.flow;
    }
}
