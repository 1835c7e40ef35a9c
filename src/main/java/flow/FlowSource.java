/*
 * Exposes one SharedFlow; ChannelImpl returns its mutable flow through it.
 */
package flow;

import kotlinx.coroutines.flow.SharedFlow;

public interface FlowSource {
    /** Shared 事件流。 */
    SharedFlow getFlow();
}
