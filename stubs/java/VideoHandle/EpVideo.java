// Stand-in for EpMedia's EpVideo (VideoHandle): only the member this app calls. PreviewActivity
// builds one but hands it nowhere, so it keeps nothing.
package VideoHandle;

public class EpVideo {

    public EpVideo(String videoPath) {
    }
}
