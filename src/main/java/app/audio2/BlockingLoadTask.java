/*
 * Runnable that calls BlockingManager.loadSettingsFrom with the manager captured at construction,
 * so the load can be posted to another thread.
 */
package app.audio2;

import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;

public final class BlockingLoadTask implements Runnable {
    public final BlockingManager manager;

    public BlockingLoadTask(BlockingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        BlockingManager.loadSettingsFrom(this.manager);
    }
}
