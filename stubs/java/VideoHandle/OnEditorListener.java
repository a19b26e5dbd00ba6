// Stand-in for EpMedia's OnEditorListener (VideoHandle): only the members this app calls.
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    /**
     * progress runs from 0 to 1.
     */
    void onProgress(float progress);
}
