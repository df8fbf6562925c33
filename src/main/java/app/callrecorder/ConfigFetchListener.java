/*
 * Adapts a Play Services task completion callback to RemoteConfigLoader. It captures the loader
 * and the Context at construction and hands both, with the finished task, to
 * RemoteConfigLoader.applyFetchResult when the task completes.
 */
package app.callrecorder;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ConfigFetchListener implements OnCompleteListener
{
    public final RemoteConfigLoader loader;
    public final Context context;

    public ConfigFetchListener(RemoteConfigLoader loader, Context context)
    {
        this.loader = loader;
        this.context = context;
    }

    public final void onComplete(Task task)
    {
        RemoteConfigLoader.applyFetchResult(loader, context, task);
    }
}
