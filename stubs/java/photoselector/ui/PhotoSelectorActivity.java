// Stand-in for the host's photo picker screen, which the host app provides: a plain activity. The
// host's screen answers with the extra "selectPhotosJson", a JSON array of the chosen files' paths.
package photoselector.ui;

import android.app.Activity;

public class PhotoSelectorActivity extends Activity {
}
