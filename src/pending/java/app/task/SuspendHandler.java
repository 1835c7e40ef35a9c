/*
 * PointerListener with one extra call taking a scope, block and ResumeHandle, returning Object.
 */
package app.task;

import app.coroutine.ResumeHandle;
import app.function.Block;
import app.pointer.PointerListener;

import subcompose.SubcomposeScope;

public interface SuspendHandler extends PointerListener {
    Object processSuspend(SubcomposeScope pass, Block block, ResumeHandle continuation);
}
