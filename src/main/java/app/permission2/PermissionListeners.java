package app.permission2;

/**
 * Listener types of PermissionRequest.
 */
public final class PermissionListeners {

    /**
     * Receives the outcome of a PermissionRequest, with the request code it was made with.
     */
    public interface ResultListener {
        void onGranted(int requestCode);

        void onDenied(int requestCode);

        void onCanceled(int requestCode);
    }

    private PermissionListeners() {
    }
}
