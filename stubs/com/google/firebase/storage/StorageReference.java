// Stand-in for the Firebase Cloud Storage client (firebase-storage), which is not served here:
// an object path in the bucket, kept as the file <app files dir>/firebase-storage/<path>.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private static final String FOLDER = "firebase-storage";

    /** Segments joined by '/', without leading, trailing or doubled slashes; "" for the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.equals(".") || segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + childPath);
            }
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(joined.toString());
    }

    /** Copies the file (a file: or content: Uri) to this path; fails with the IOException when it cannot. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            if (path.isEmpty()) {
                throw new IOException("Cannot upload to the root of the bucket");
            }
            File target = file();
            File folder = target.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            try (InputStream in = open(uri)) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** The file: Uri of what was uploaded here; fails when nothing was. */
    public Task<Uri> getDownloadUrl() {
        try {
            File file = file();
            if (path.isEmpty() || !file.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            return Tasks.forResult(Uri.fromFile(file));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File file() throws IOException {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IOException("No application to keep the storage in");
        }
        return new File(new File(app.getFilesDir(), FOLDER), path);
    }

    private static InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    @Override
    public String toString() {
        return "gs://" + FOLDER + "/" + path;
    }
}
