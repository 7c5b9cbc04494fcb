// Stand-in for the host's photo picker screen: picks images through the system picker, copies each
// into the cache folder and answers with the extra "selectPhotosJson", a JSON array of their paths.
package photoselector.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra("is_selector_more", false));
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = getIntent().getIntExtra("MaxSelctNum", 1);
        ClipData clip = data.getClipData();
        int count = clip != null ? clip.getItemCount() : 1;
        JSONArray paths = new JSONArray();
        for (int i = 0; i < count && paths.length() < max; i++) {
            Uri uri = clip != null ? clip.getItemAt(i).getUri() : data.getData();
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + i);
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                paths.put(file.getAbsolutePath());
            } catch (IOException e) {
                file.delete();
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("selectPhotosJson", paths.toString()));
        finish();
    }
}
