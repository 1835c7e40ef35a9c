package flow;

import kotlin.coroutines.Continuation;

/**
 * 事件通道：向共享事件流发送事件。
 */
public interface Channel extends FlowSource {
    /** 非挂起式发送：即刻尝试入队。 */
    boolean offer(MathUtils event);
    /** 挂起式发送。 */
    Object send(MathUtils event, Continuation continuation);
}
