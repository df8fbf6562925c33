package app.audio2;

/**
 * Host of PermissionDialogFragment: its Retry button asks for the permissions again, its Cancel
 * button finishes the host.
 */
public interface LifecycleListener {
    void onRequestPermissions();
    void onFinishRequested();
}
