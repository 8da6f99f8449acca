// Stand-in for TedBottomPicker (gun0912.tedbottompicker): an image picker, written from this app's
// calls (Builder(Context), setOnImageSelectedListener, setTitle, setPeekHeight, create(),
// show(FragmentManager)). It lists the jpg/jpeg/png files under the public Pictures and DCIM
// folders, newest first, and hands the tapped one back as a file Uri.
package gun0912.tedbottompicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Walks the Pictures and DCIM folders anew on each show and lists file names in an AlertDialog,
 * whereas the library reads images from MediaStore into a thumbnail grid in a bottom sheet.
 */
public class TedBottomPicker {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    private final Builder builder;

    private TedBottomPicker(Builder builder) {
        this.builder = builder;
    }

    /** Opens the picker over the builder's context; the FragmentManager the callers pass is not needed. */
    public void show(FragmentManager fragmentManager) {
        final List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) names[i] = files.get(i).getName();

        AlertDialog.Builder b = new AlertDialog.Builder(builder.context).setTitle(builder.title);
        if (names.length == 0) {
            b.setMessage("No images found");
        } else {
            b.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (builder.listener != null) builder.listener.onImageSelected(Uri.fromFile(files.get(which)));
                }
            });
        }
        AlertDialog dialog = b.show();
        // Here the peek height becomes a fixed dialog height at the bottom, and only when images
        // exist; the library's sheet opens at that height and can be dragged taller.
        if (builder.peekHeight > 0 && names.length > 0) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, builder.peekHeight);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                String n = f.getName().toLowerCase();
                if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")) out.add(f);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private OnImageSelectedListener listener;
        private String title;
        private int peekHeight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Height in pixels of the sheet when it opens. */
        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        public TedBottomPicker create() {
            return new TedBottomPicker(this);
        }
    }
}
